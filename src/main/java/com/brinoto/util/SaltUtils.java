/*
 * Builds SHA-512 request hashes, plus the header map and auth JSON sent with API requests.
 * getStaticSalt mixes the device id into a salted hash that getGenericHash and
 * getValidateRecieptHash append to their inputs. initAuth must run before getHeaderParams or
 * getAuth, since both read the auth string it stores and see null until then.
 */
package com.brinoto.util;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.brinoto.application.BaseApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class SaltUtils {

	private static String mSystemRefKey = "";
	private static String auth;



	public static String getSHA512(String salt) {
		return getSha512Hex(salt);
	}

	/**
	 * Hashes the string's default-charset bytes and returns 128 lowercase hex characters; if
	 * SHA-512 is unavailable it returns null.
	 */
	public static String getSha512Hex(final String value) {
		String sha512Hex = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update(value.getBytes());
			final byte[] hash = digest.digest();
			sha512Hex = new String(Hex.encodeHex(hash));
		} catch (NoSuchAlgorithmException e) {
		}
		return sha512Hex;
	}

	public static String getGenericHash(String timestamp)
	{
		return SaltUtils.getSHA512(timestamp+"|"+SaltUtils.getStaticSalt());
	}



	private static String getStaticSalt() {
		String deviceId = Utils.getDeviceId();
		// The result is the device id in plain text followed by a hash of the salt joined with
		// that id, so every hash built on it differs per device.
		return deviceId+"|"+getSHA512("YOUR_STATIC_SALT"+"|"+deviceId);
	}

	public static Map<String,String> getHeaderParams() {
		Map<String, String> map = new HashMap<String, String>();
		String deviceId = Utils.getDeviceId();
		// One timestamp feeds both requestToken and requestTime, so the two always agree.
		long timeStamp = System.currentTimeMillis();
		String versionCode = String.valueOf(Utils.getVersionCode(BaseApplication.getInstance()));
		map.put("apiVersion", "0.1");
		map.put("deviceId", deviceId);
		map.put("requestToken", Utils.getRequestToken(deviceId, "10.100.100.200", timeStamp));
		map.put("ipAddress", "10.100.100.200");
		map.put("requestTime", String.valueOf(timeStamp));
		map.put("appname", BaseApplication.getInstance().getAppname());
		map.put("platform", "android");
		map.put("appVersion", versionCode);
		map.put("locale", Utils.getLocale());
		map.put("lang", Utils.getLocale());
		// An empty token returns the stored auth as is, without an apiHash.
		map.put("auth", getAuth(""));
		return map;
	}

	public static void initAuth(String systemRefKey) {
		mSystemRefKey = systemRefKey;
		JsonObject jsonMap = new JsonObject();
		jsonMap.addProperty("clientHash", BaseApplication.getInstance().getClientHash());
		jsonMap.addProperty("systemRefKey", systemRefKey);
		jsonMap.addProperty("accessToken", BaseApplication.getInstance().getAccessToken());
		jsonMap.addProperty("version", "0.1");
		jsonMap.addProperty("deviceId", Utils.getDeviceId());
		jsonMap.addProperty("model", Build.MODEL);
		jsonMap.addProperty("os", Build.VERSION.SDK_INT);
		jsonMap.addProperty("platform", "android");
		jsonMap.addProperty("appname", BaseApplication.getInstance().getAppname());
		jsonMap.addProperty("locale", Utils.getLocale());
		jsonMap.addProperty("appVersion", Utils.getVersionCode(BaseApplication.getInstance()));
		jsonMap.addProperty("headerVersion", 1);
		auth = jsonMap.toString();
	}


	public static String getAuth(String token) {
		if (TextUtils.isEmpty(token)) {
			return auth;
		} else {
			try {
				// A fresh copy is parsed on each call, so the stored auth never gains apiHash and
				// repeated calls don't stack values; a parse failure returns the stored string.
				JSONObject authObj = new JSONObject(auth);
				authObj.accumulate("apiHash", token);
				return authObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return auth;
	}

	public static String getValidateRecieptHash(String signedData, String timeStamp) {
		String combine = signedData + "|"
				+ timeStamp + "|" + getStaticSalt();
		return getSHA512(combine);
	}


}
