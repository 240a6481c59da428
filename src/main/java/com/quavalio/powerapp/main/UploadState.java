package com.quavalio.powerapp.main;

/**
 * Upload progress kept in MainActivity.uploadState. JsUploadResultHandler resets COMPLETE to NONE.
 */
public enum UploadState {
	/**
	 * 업로드 상태 유무
	 */
	NONE, 	
	/**
	 * 업로드시 이미지 누락 방지 uploadState
	 */
	INIT, 	
	/**
	 * 갤러리 이미지 처리
	 */
	GALLY, 	
	/**
	 * 설정 이미지 처리
	 */
	SETTING,
	/**
	 * 파일 업로드
	 */
	FILE_UPLOAD, 	
	/**
	 * 업로드 이미지 처리 완료
	 */
	COMPLETE 	
}
