/*
 * A plain mutable holder. PushAdapter reads its title, message, image, date, link and two state
 * flags, sets checked when a row is ticked and sets checkYn once a benefit is confirmed.
 */
package com.quavalio.powerapp.sjh446.db;

/**
 * One row of the push history list: the stored push plus its list state (edit tick, benefit
 * availability, personalisation).
 */
public class PushItem {
	/**
	 * Database _id of the stored push; PushAdapter uses it as the item id and for the benefit
	 * update.
	 */
	private int id;
	/**
	 * "Y" once the benefit is confirmed; PushAdapter treats any other value, null included, as not
	 * yet received.
	 */
	private String checkYn;
	/**
	 * Marks a push that carries a benefit; only these rows get a state label and start a
	 * confirmation on tap.
	 */
	private boolean selected;
	private String key;
	private String loadUrl;
	private String pushId;
	private String regDate;
	/**
	 * The edit-mode tick, separate from selected.
	 */
	private boolean checked;
	private boolean personalized;
	private boolean synced;
	private String title;
	private String message;
	private String imgUrl;
	private String ctp;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getCheckYn() { return checkYn; }
	public void setCheckYn(String checkYn) { this.checkYn = checkYn; }

	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }

	public String getLoadUrl() { return loadUrl; }
	public void setLoadUrl(String loadUrl) { this.loadUrl = loadUrl; }

	public String getPushId() { return pushId; }
	public void setPushId(String pushId) { this.pushId = pushId; }

	public String getRegDate() { return regDate; }
	public void setRegDate(String regDate) { this.regDate = regDate; }

	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }

	public void setPersonalized(boolean personalized) { this.personalized = personalized; }

	public void setSynced(boolean synced) { this.synced = synced; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }

	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }

	public void setCtp(String ctp) { this.ctp = ctp; }

	/** The title shown in a shared post is the push title. */
	public String getShareTitle() { return title; }
}
