package com.cyroza.engine.controller;

import android.content.Context;

import com.rsdk.Util.devicehelper.DeviceHelper;

public class DeviceInfo {

	private Context mContext;

	public DeviceInfo(Context context) {
		this.mContext = context;
	}

	public String getAId() {
		return DeviceHelper.getAndroidId(mContext);
	}

	public String getDId() {
        // Returns a fixed placeholder rather than reading the device; only getAId reads the
        // device.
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
