package com.l.adlib_android;

/**
 * The head of an ad as GetAd answers it: which ad, how long and how often to show it, and the uri
 * of its body. def is "def" for the saved default ad; fileName names its cached body.
 */
public class ahead {
	private int adId;
	private int showTime;
	private int turns;
	private int adType;
	private String uri = "";
	private int lastPosition;
	private String def = "";
	private String fileName = "";

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getTurns() {
		return turns;
	}

	public void setTurns(int turns) {
		this.turns = turns;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String toString() {
		return "adid:" + adId + " showtime:" + showTime + " turns:" + turns + " adtype:" + adType
				+ " uri:" + uri + " lastposition:" + lastPosition;
	}
}
