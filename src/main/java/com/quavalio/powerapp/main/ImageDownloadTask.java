package com.quavalio.powerapp.main;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.quavalio.powerapp.push.util.MediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads params[0] to Download/<yyyyMMdd_HHmmss>[_n].jpeg on external storage, then asks the media
 * scanner to index the file.
 */
class ImageDownloadTask extends AsyncTask<String, Void, Void> {
	final MainActivity mainActivity;
	
	private final String downloadDir = "/Download";	
	private String fileName;
	private String filePath;

    ImageDownloadTask(MainActivity mainActivity) {
    	this.mainActivity = mainActivity;
	}

    protected Void downloadImage(String... params) {
		// 외부저장소 
		String externalPath = Environment.getExternalStorageDirectory().toString();

		File path = new File(externalPath + downloadDir);
		if (!path.exists()) {
			path.mkdirs();
		}

		// 현재 시각으로 fileName을 설정
		// Names have one-second resolution; a second download in the same second gets a number
		// appended (the tasks run one after another).
		fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date());
		String fileUrl = params[0];
		
		File fileCacheItem = new File(externalPath + downloadDir + "/" + fileName);
		if(!fileCacheItem.exists()) {
			
		}
		// 외부저장소에 저장될 파일의 절대경로
		filePath = externalPath + downloadDir + "/" + fileName + ".jpeg";
		for (int i = 1; new File(filePath).exists(); i++) {
			filePath = externalPath + downloadDir + "/" + fileName + "_" + i + ".jpeg";
		}

		try {
			URL imgUrl = new URL(fileUrl);
			// 서버와 접속하는 클라이언트 객체 생성
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			// getContentLength returns -1 when the length is unknown, hence the 8192-byte
			// fallback.
			int len = conn.getContentLength();
			// 길이를 알 수 없으면 고정 크기 버퍼를 사용
			byte[] tmpByte = new byte[len > 0 ? len : 8192];
			// 입력 스트림을 구한다
			InputStream is = conn.getInputStream();
			File file = new File(filePath);
			// 파일 출력 스트림
			FileOutputStream fos = new FileOutputStream(file);
			int read;

			for (;;) {
				read = is.read(tmpByte);
				// read returns -1 at end of stream. A zero read also ends the loop.
				if (read <= 0) {
					break;
				}
				fos.write(tmpByte, 0, read); // 파일에 기록
			}
			// 스트림 및 접속 해제
			is.close();
			fos.close();
			conn.disconnect();
		} catch (Exception e) {
			// The partial file is removed; onDownloadFinished then reports the failure.
			e.printStackTrace();
			new File(filePath).delete();
			filePath = null;
		}
		return null;
	}

    protected void onDownloadFinished(Void a) {
		super.onPostExecute(a);
		if (filePath == null) {
			Toast.makeText(mainActivity, "이미지 저장에 실패했습니다.", Toast.LENGTH_LONG).show();
			return;
		}
		// 이미지 다운로드 후 갤러리에 해당 이미지를 갱신시켜줌
        MediaScanner.getInstance(mainActivity).scanFile(filePath);
		Toast.makeText(mainActivity, "이미지 저장이 완료되었습니다.", Toast.LENGTH_LONG).show();
	}

    @Override
    protected Void doInBackground(String... params) {
		return downloadImage(params);
	}

    @Override
    protected void onPostExecute(Void result) {
		onDownloadFinished(result);
	}

}
