/*
 * A plain holder with public mutable fields and no logic; callers fill and read the fields
 * directly.
 */
package com.quavalio.powerapp.sjh446.model;

/**
 * The newest stored push as read by AppUtil.getPushInfo: key, texts, link and the row id used
 * as the link task's push type.
 */
public class PushInfo {
	public String deliveryKey;
	public String title;
	public String body;
	public String linkUrl;
	public int pushType;
}
