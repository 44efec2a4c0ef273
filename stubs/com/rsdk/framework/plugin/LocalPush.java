package com.rsdk.framework.plugin;

import android.content.Context;
import android.util.Log;

import com.rsdk.Util.devicehelper.DeviceHelper;
import com.rsdk.framework.controller.PushListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel's push service, which is not in this project: startPush registers this
 * device (its udid is the registration id) and answers with what it registered, the tags and alias
 * set so far included. No message is ever pushed.
 */
public class LocalPush {
    private static final String TAG = "LocalPush";

    private ArrayList<String> mTags = new ArrayList<String>();
    private String mAlias = "";

    public void setTags(ArrayList<String> tags) {
        mTags = tags;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void startPush(Context context, PushListener listener) {
        try {
            JSONObject registration = new JSONObject();
            registration.put("registrationId", DeviceHelper.getUdid(context));
            registration.put("tags", new JSONArray(mTags));
            registration.put("alias", mAlias);
            Log.d(TAG, "registered: " + registration);
            listener.onPushInitSuccess(registration.toString());
        } catch (JSONException e) {
            listener.onPushInitFail(e.getMessage());
        }
    }
}
