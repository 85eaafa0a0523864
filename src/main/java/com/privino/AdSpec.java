/*
 * Holds the data for a single ad: its type, id, tag, title, link and image URLs, image size and
 * position, duration, text, flag and description. Every numeric field is an Integer, so null marks
 * a value that has not been set.
 */
package com.privino;

public class AdSpec {
	/** 广告类型 */
	private Integer adType;
	/** 广告Id */
	private Integer adId;
	/** 广告Tag */
	private String adTag;
	/** 广告主题 */
	private String adTitle;
	/** 广告链接 */
	private String adLinkUrl;
	/** 广告图片 */
	private String adImageUrl;
	/** 广告图片宽度 */
	private Integer width;
	/** 广告图片高度 */
	private Integer height;
	/** X坐标 */
	private Integer posX;
	/** Y坐标 */
	private Integer posY;
	/** 广告持续时间 */
	private Integer duration;
	/** 广告文字内容*/
	private String adText;
	/** 广告标志*/
	private Integer adFlag; 
	/** 广告说明 */
	private String adDesc;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public AdSpec() {
		super();
	}

	/**
	 * Sets only the size, position and duration. Type, id, tag, title, URLs, text, flag and
	 * description stay null.
	 */
	public AdSpec(Integer width, Integer height, Integer posX, Integer posY, Integer duration) {
		super();
		this.width = width;
		this.height = height;
		this.posX = posX;
		this.posY = posY;
		this.duration = duration;
	}
	/**
	 * Returns null when neither the five-argument constructor nor setWidth has run, so unboxing
	 * the result into an int would throw NullPointerException. The same applies to getHeight,
	 * getPosX, getPosY and getDuration.
	 */
	public Integer getWidth() {
		return width;
	}
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdType(Integer adType) {
		this.adType = adType;
	}

	/**
	 * @param adId 广告Id
	 */
	public void setAdId(Integer adId) {
		this.adId = adId;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public Integer getPosX() {
		return posX;
	}
	public String getAdImageUrl() {
		return adImageUrl;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}
	/**
	 * Stored as given, with no check that it is a valid URL.
	 */
	public void setAdImageUrl(String adImageUrl) {
		this.adImageUrl = adImageUrl;
	}
	public Integer getPosY() {
		return posY;
	}
	public String getAdLinkUrl() {
		return adLinkUrl;
	}

	public void setPosX(Integer posX) {
		this.posX = posX;
	}
	public void setAdLinkUrl(String adLinkUrl) {
		this.adLinkUrl = adLinkUrl;
	}
	public Integer getDuration() {
		return duration;
	}
	public String getAdText() {
		return adText;
	}
	public void setPosY(Integer posY) {
		this.posY = posY;
	}
	public void setAdText(String adText) {
		this.adText = adText;
	}
	public Integer getHeight() {
		return height;
	}
	public String getAdDesc() {
		return adDesc;
	}
	public void setAdDesc(String adDesc) {
		this.adDesc = adDesc;
	}
	public String getAdTag() {
		return adTag;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	/**
	 * Like the other setters, this accepts null and overwrites any earlier value.
	 */
	public void setAdTag(String adTag) {
		this.adTag = adTag;
	}
	public void setHeight(Integer height) {
		this.height = height;
	}

	public void setAdFlag(Integer adFlag) {
		this.adFlag = adFlag;
	}
}
