/*
 * Gathers device identifiers and system details into a string map for the OPEN pingback. The
 * constructor looks up the udid once and stores it, while getTotalSystemInfo builds a new map on
 * each call.
 */
package com.cyroza.engine.controller;

import android.content.Context;

import com.cyroza.utils.DevicesUtils;
import com.rsdk.Util.devicehelper.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

	private Context mContext;
	public String udid;

	public DeviceInfo(Context context) {
		this.mContext = context;
		this.udid = DeviceHelper.getUdid(context);
	}

	/**
	 * The device details the OPEN pingback carries.
	 */
	public Map<String, String> getTotalSystemInfo() {
		Map<String, String> info = new HashMap<>();
		info.put("udid", udid);
		info.put("android_id", getAId());
		info.put("device_id", getDId());
		info.put("mac", getMAddress());
		info.put("imsi", getSubscriberId());
		info.put("serial", getSerial());
		info.put("os_name", "android");
		info.put("os_version", DevicesUtils.getSystemVersion());
		info.put("brand", DevicesUtils.getDeviceBrand());
		info.put("model", DevicesUtils.getSystemModel());
		info.put("screen_resolution", DevicesUtils.getMobilePhoneSize(mContext));
		return info;
	}

	public String getAId() {
		return DeviceHelper.getAndroidId(mContext);
	}

	/**
	 * This getter and the next three return constants rather than reading the device: device_id is
	 * always "0", mac and imsi are empty, and serial is "NO_SERIAL".
	 */
	public String getDId() {
        return  "0";
	}

	public String getMAddress() {
        return  "";
	}

	public String getSubscriberId() {
        return  "";
	}

	public String getSerial() {
        return  "NO_SERIAL";
	}
}
