/*
 * Downloads the configured images and the icons of the first ten custom menu items into the app's
 * files directory, showing a loading dialog meanwhile. onPreExecute opens the dialog.
 * doInBackground gathers URLs from AppConfig.settings and CustomMenuManager, records each menu
 * icon's base name in PrefStore, then streams every URL to a .png file. onPostExecute hands off to
 * onDownloadDone, which closes the dialog and sends message 0 to the MainMessageHandler whether or
 * not any download succeeded.
 */
package com.quavalio.powerapp.push.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.quavalio.powerapp.main.MainMessageHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageDownloadTask extends AsyncTask<String, Void, Void>{

	/**
	 * Supplies the dialog's context, the files directory used for save paths and the context for
	 * PrefStore.
	 */
	private Activity activity;
	private LoadingDialog progressDialog;
	/**
	 * Receives the empty message 0 from onDownloadDone once the task ends.
	 */
	private MainMessageHandler handler;

	public ImageDownloadTask(Activity activity, MainMessageHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		
		if ( progressDialog != null ) {
			
			progressDialog.dismiss();
			
		}
		
		// Kept in the field so onDownloadDone can dismiss it after the background work.
		progressDialog = LoadingDialog.show(activity, "", "", true, false, null);
		
	}

	/**
	 * Copies one byte per read() call until read() returns -1 at end of stream, then flushes; the
	 * caller closes both streams.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {

	    int byteData = 0;
	    do {
	      byteData = is.read();
	      if (byteData == -1) break;
	      os.write(byteData);
	    } while (true);
	    os.flush();
	  }
	
	@Override
	protected Void doInBackground(String... params) {

		try {
			
			ArrayList<String> imageUrls = new ArrayList<String>();
			// Images 1 to 12 are added even when null. The loop below skips a null URL.
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_1));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_2));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_3));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_4));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_5));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_6));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_7));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_8));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_9));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_10));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_11));
			imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_12));
			
			PrefStore prefStore = new PrefStore(activity);
			
			if ( AppConfig.settings.get(AppConfig.KEY_IMAGE_13) != null ) {
				imageUrls.add(AppConfig.settings.get(AppConfig.KEY_IMAGE_13));
			}
			
			CustomMenuManager menuManager = CustomMenuManager.getInstance();
			
			CustomMenuItem menuItem = null;
			
			menuItem = menuManager.getItem(0);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_0, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(1);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_1, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(2);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_2, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(3);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_3, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(4);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_4, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(5);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_5, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(6);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_6, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(7);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_7, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(8);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				prefStore.putString(AppConfig.PREF_MENU_ICON_8, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}

			menuItem = menuManager.getItem(9);
			
			if ( menuItem != null ) {
				
				imageUrls.add(menuItem.imageUrl);

				// Slot 9 is the last one read, so items past index 9 get no icon download.
				prefStore.putString(AppConfig.PREF_MENU_ICON_9, menuItem.imageUrl.trim().substring(menuItem.imageUrl.trim().lastIndexOf("/") + 1, menuItem.imageUrl.trim().length() - 4));
			}
			
			OutputStream output = null;


			// Images 1 to 12 come first, then image 13 if set, then the menu icons. An exception
			// outside the inner IOException handler, such as substring failing on a last segment
			// shorter than four characters, ends the whole loop through the outer catch.
			for ( int i = 0; i < imageUrls.size(); i++ ) {
				
				if ( imageUrls.get(i) == null ) continue;
				
				String filename = imageUrls.get(i).trim().substring(imageUrls.get(i).trim().lastIndexOf("/") + 1, imageUrls.get(i).trim().length() - 4);
				
				// A name already containing "powerapp_" anywhere is left as is, so it gets no
				// second prefix.
				if ( filename.indexOf("powerapp_") == -1 ) {
					filename = "powerapp_" + filename;
				}
				
				String savePath = activity.getFilesDir() + "/" + filename + ".png";
				
		         try{
		             	
		             // Bad URLs and connection or read failures are IOExceptions, so the catch
		             // below skips only this URL. An existing file at savePath is replaced only
		             // after the URL opens.
		             InputStream is = new URL(imageUrls.get(i)).openStream();
		             
		             if(is == null) continue;
		             
		             File f = new File(savePath);
		             output = new FileOutputStream(f);
		             
		             try {
		            	 copyStream(is, output);
		             } catch (FileNotFoundException e) {
		            	 // A FileNotFoundException skips only this URL, and so does any other
		            	 // IOException through the catch below.
		            	 continue;
		             } finally {
		            	 // Both streams are closed whether the copy succeeds or throws; a partly
		            	 // written file stays on disk.
		            	 is.close();
		            	 output.close();
		             }
		            	     
		         }catch(IOException e){
		        	 continue;
		         }

			}

		} catch (Exception e) {
			// Any other failure stops the remaining downloads and is only printed, so the task
			// still reaches onPostExecute.
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		onDownloadDone(result);
	}
	
	/**
	 * Runs on the UI thread through onPostExecute; result is always null.
	 */
	protected void onDownloadDone(Void result) {
		
		if ( progressDialog!= null ) {
			
			progressDialog.dismiss();
			
		}
		
		// Sent even after failures, since doInBackground reports none; the receiver cannot tell
		// which files were saved.
		handler.sendEmptyMessage(0);
		
	}

}
