package com.l.adlib_android;

/**
 * One body (aditem) of an ad: an image (type IMG, base64 content, footer caption) or a text (type
 * TEXT, title and message), its share of the ad's width in percent, the fee uri posted on a tap
 * and the action (tel, sms, video, audio, else a web address) with its data.
 */
public class abody {
	private String type = "";
	private String content = "";
	private String title = "";
	private String message = "";
	private String footerCaption = "";
	private String feeUri = "";
	private String action = "";
	private String actionData = "";
	private int width;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFooterCaption() {
		return footerCaption;
	}

	public void setFooterCaption(String footerCaption) {
		this.footerCaption = footerCaption;
	}

	public String getFeeUri() {
		return feeUri;
	}

	public void setFeeUri(String feeUri) {
		this.feeUri = feeUri;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionData() {
		return actionData;
	}

	public void setActionData(String actionData) {
		this.actionData = actionData;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
