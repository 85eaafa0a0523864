/*
 * Turns a plain config string into an encoded form and back, then reads the decoded text as JSON
 * into an AdConfig. The encoded form is a Java-serialised String, stored as one deflated zip entry
 * and then Base64-encoded; encodeConfig builds it and decodeConfig undoes each step in reverse
 * order. parseAdConfig depends on decodeConfig, and all three methods report failure by returning
 * null or a partly filled result rather than throwing.
 */
package com.privino;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * 加密、解密和解析配置
 * 
 *
 */
public class AdConfigCodec {
	/**
	 * 将加密串解析为广告配置实体数据
	 * 
	 * @param encString
	 * @return 解析出的配置；解析中途出错时只含已解析的字段
	 */
	public static AdConfig parseAdConfig(String encString) {
		// A null or malformed result here makes the JSONObject constructor throw, which the catch
		// below swallows.
		String decRecvInfo = decodeConfig(encString);
		AdConfig adConfig = null;
		try {
			// The config is created before any parsing, so the method returns a non-null object
			// even when parsing fails; fields not reached keep their defaults.
			adConfig = new AdConfig();
			JSONObject json = new JSONObject(decRecvInfo);
			// 解析错误码
			String error_code = json.getString("err");
			// An empty "err" becomes 1, and "0" becomes 0. A non-numeric value throws, so no field
			// after this one is set.
			adConfig.setErrCode(Integer.valueOf(Integer.parseInt("".equals(error_code) ? "1" : json.getString("err"))));
			// 解析请求间隔
			adConfig.setAdRequireInternal(json.getString("ad_require_internal"));
			// 解析轮循间隔
			 adConfig.setAdShowInternal(json.getString("ad_show_internal"));
			// 解析上传数据间隔
			adConfig.setAdUploadInternal(json.getString("ad_upload_internal"));
			// 解析最大显示次数
			adConfig.setMaxPlayNum(Integer.parseInt("".equals(json.getString("max_play_num")) ? "5" : json.getString("max_play_num")));
			// 解析返回IP地址
			adConfig.setHostIp("".equals(json.getString("host_ip")) ? "ads.example" : json.getString("host_ip"));
			// 解析背景图地址
			adConfig.setRightBg("".equals(json.getString("right_bg")) ? "http://203.0.113.10/web/images/ad_sdk_bg/right.png" : json.getString("right_bg"));
			// getString throws on a missing key, so a missing key here leaves this field and every
			// field after it unset.
			adConfig.setNewVersion(json.getString("newVerson"));
			adConfig.setOldVersion(json.getString("oldVerson"));
			adConfig.setDlPath(json.getString("dlPath"));
			} catch (Exception e) {
		    }
		return adConfig;
	}

	/**
	 * 加密参数串数据
	 * 
	 * @param source
	 * @return 编码后的字符串，出错时为null
	 */
	public static String encodeConfig(String source) {
		// A null input gives null rather than an encoded empty value.
		if (source == null) {
			return null;
		}
		ByteArrayOutputStream outBuf = null;
		ZipOutputStream out = null;
		try {
			outBuf = new ByteArrayOutputStream();
			out = new ZipOutputStream(outBuf);
			out.setMethod(ZipOutputStream.DEFLATED);
			// decodeConfig reads only the first entry and ignores its name.
			ZipEntry entry = new ZipEntry("0");
			out.putNextEntry(entry);
			// Layout: a String serialised into one deflated zip entry, then passed through
			// Base64 with the default flags; decodeConfig reverses these steps.
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(source);
			out.closeEntry();
			// Base64.DEFAULT inserts line breaks; decodeConfig decodes with the same flag, which
			// accepts them.
			return Base64.encodeToString(outBuf.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if(outBuf != null){
				try {
					outBuf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 解密参数串数据
	 * 
	 * @param encodedConfig
	 * @return 解码后的字符串，出错时为null
	 */
	public static String decodeConfig(String encodedConfig) {
		if (encodedConfig == null) {
			return null;
		}
		ByteArrayInputStream inBuf = null;
		ZipInputStream in = null;
		ObjectInputStream objIn = null;
		try {
			// Invalid Base64 throws IllegalArgumentException, which is caught below and returns
			// null.
			byte[] bytes = Base64.decode(encodedConfig, Base64.DEFAULT);
			inBuf = new ByteArrayInputStream(bytes);
			in = new ZipInputStream(inBuf);
			in.getNextEntry();
			// A plain String is written as a string record with no class descriptor, so it never
			// passes through resolveClass. Any other serialised class is rejected with
			// InvalidClassException, which the catch below turns into null.
			objIn = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in config data");
					}
					return super.resolveClass(desc);
				}
			};
			// A serialised null makes toString throw, which also leads to a null return.
			return objIn.readObject().toString();
		} catch (Exception e) {
			return null;
		} finally {
			// The streams are closed from the outermost wrapper inward, and each close error is
			// ignored.
			if (objIn != null) {
				try {
					objIn.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if(inBuf != null){
				try {
					inBuf.close();
				} catch (IOException e) {
				 }
			}
		}
	}

}
