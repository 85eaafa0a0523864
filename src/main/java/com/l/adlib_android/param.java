package com.l.adlib_android;

/**
 * The fields of a GetAd request. util.getPostHeadDataParams turns them into the request's body.
 */
public class param {
	private int mid;
	private long uid;
	private byte os;
	private String model = "";
	private String sdk = "";
	private byte operator;
	private byte connectionType;
	private byte location;
	private double lat;
	private double lng;
	private int lastPosition;
	// 2 asks for the full ad list
	private byte adType;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public byte getOS() {
		return os;
	}

	public void setOS(byte os) {
		this.os = os;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSdk() {
		return sdk;
	}

	public void setSdk(String sdk) {
		this.sdk = sdk;
	}

	public byte getOperator() {
		return operator;
	}

	public void setOperator(byte operator) {
		this.operator = operator;
	}

	public byte getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(byte connectionType) {
		this.connectionType = connectionType;
	}

	public byte getLocation() {
		return location;
	}

	public void setLocation(byte location) {
		this.location = location;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public byte getAdType() {
		return adType;
	}

	public void setAdType(byte adType) {
		this.adType = adType;
	}
}
