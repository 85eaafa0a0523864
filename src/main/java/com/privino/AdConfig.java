package com.privino;

/**
 * 广告配置
 * 
 *
 */
public class AdConfig {
	/** 与服务器交互播放最大次数 */
	private int maxPlayNum;
	/** 错误代号 */
	private Integer errCode;
	/** 返回服务器的HOST */
	private String hostIp;
	/** this is the rightBg */
	public String rightBg;

	/**
	 * The intervals are kept as the raw strings from the config JSON; no unit or number format is
	 * checked here.
	 */
	private String adShowInternal;
	private String adRequireInternal;
	private String adUploadInternal;

	/**
	 * oldVersion has a setter but no getter.
	 */
	private String oldVersion;
	private String newVersion;
	private String dlPath;

	/**
	 * @return 与服务器交互播放最大次数
	 */
	public int getMaxPlayNum() {
		// Defaults to 5 when the server sends an empty value.
		return maxPlayNum;
	}
	
	 /**
	  * @return newVersion
	  */
	public String getNewVersion() {
		return newVersion;
	}
	
	/**
	 * @param maxPlayNum
	 *            与服务器交互播放最大次数
	 */
	public void setMaxPlayNum(int maxPlayNum) {
		this.maxPlayNum = maxPlayNum;
	}

	/**
	 * 1 stands for an empty "err" from the server.
	 */
	public void setErrCode(Integer errCode) {
		this.errCode = errCode;
	}
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	
	public String getDlPath() {
		return dlPath;
	}
	
	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}
	/**
	 * 与服务器广告轮循显示交互时间间隔
	 * 
	 * @return adShowInternal
	 */
	public String getAdShowInternal() {
		return adShowInternal;
	}

	public void setDlPath(String dlPath) {
		this.dlPath = dlPath;
	}

	 /**
	  * 与服务器上传统计数据时间间隔
	  * 
	  * @return adUploadInternal
	  */
  
	public String getAdUploadInternal() {
		return adUploadInternal;
	}

	/**
	 * @param adShowInternal
	 *            与服务器广告轮循显示交互时间间隔
	 */
	public void setAdShowInternal(String adShowInternal) {
              	this.adShowInternal = adShowInternal;
	}
	
	 /**
	  * @return返回服务器的HOST
	  */
	public String getHostIp() {
		// Defaults to the built-in ads host when the server sends an empty value.
		return hostIp;
	}

	/**
	 * @param adUploadInternal
	 *            与服务器上传统计数据时间间隔
	 */
	public void setAdUploadInternal(String adUploadInternal) {
		this.adUploadInternal = adUploadInternal;
	}

	/**
	 * @return Return RIGHTBG
	 */
	public String getRightBg() {
		return rightBg;
	}

	/**
	 * @param adRequireInternal
	 *            与服务器广告交互时间间隔
	 */
	public void setAdRequireInternal(String adRequireInternal) {
		this.adRequireInternal = adRequireInternal;
	}

	
	/**
	 * @param hostIp
	 *            返回服务器的HOST
	 */
	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	/**
	 * @param rightBg
	 *            the rightBg to set
	 */
	public void setRightBg(String rightBg) {
		this.rightBg = rightBg;
	}
}
