package com.evlenex.beautygirl.modle;

/**
 * One picture of the server's photoUrl.xml list: its id, file name and download url.
 */
public class PhotoModle {

	private String id;
	private String name;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
