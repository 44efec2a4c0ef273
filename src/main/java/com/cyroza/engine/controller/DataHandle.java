/*
 * Collects client log events, such as billing results and ad events, into JSON reports and hands
 * them to a background thread for sending. getInstance keeps one DataHandle per application
 * context. Its constructor sets the static context and the static SendMessageWorker that the
 * static trace methods use, so getInstance must run before any trace call. Each trace method
 * builds a LogReportInfo, parseData wraps it with app, device and user details, and sendData posts
 * the result to a HandlerThread whose handler passes it to AnalyticsManagerImpl.sendLogReport.
 * Details set through setUserInfo go into every later report.
 */
package com.cyroza.engine.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyroza.engine.manager.impl.AnalyticsManagerImpl;
import com.cyroza.engine.pingback.StatisticManager;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.utils.DevicesUtils;
import com.rsdk.Util.devicehelper.DeviceHelper;
import com.rsdk.framework.cmd.PlatformUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHandle {

    private static final String TAG = "DataHandle";
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    public static final String LOG_KEY_GOOGLE_PAY = "GooglePay";
    public static final String LOG_KEY_APPLOVIN_ADS = "ApplovinAds";

    public static final String LOG_LEVEL_INFO = "INFO";
    public static final String LOG_LEVEL_ERROR = "ERROR";

    /**
     * Set by setUserInfo and read by every report built afterwards; they are null until then.
     */
    private static String mPlatformUserID;
    private static String mGameUserID;
    private static String mNickname;

    private static final String THREAD_NAME_SEND_WORKER = "DataHandle.sendMessageWorker";

    /**
     * Keyed by application context, so every context of the same app shares one DataHandle; access
     * is guarded by synchronizing on the map itself.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<Context, DataHandle>();
    /**
     * Null until the first getInstance call, which the trace methods depend on, and replaced each
     * time a new DataHandle is constructed.
     */
    public static SendMessageWorker mSendMessageWorker;

    /**
     * Cache for getVersionCode, where 0 means the value has not been read yet.
     */
    private static int mCurrentVersionCode = 0;

    @SuppressLint("NewApi")
    public static DataHandle getInstance(
            final Context messageContext) {
        synchronized (sInstances) {
            DataHandle instance = null;
            // Converting to the application context first means the map is keyed by it rather than
            // by the caller's context.
            Context appContext = messageContext.getApplicationContext();

            if (!sInstances.containsKey(appContext)) {
                instance = new DataHandle(appContext);

                sInstances.put(appContext, instance);
            } else {
                instance = sInstances.get(appContext);
            }
            return instance;
        }
    }

    public static void setUserInfo(String gameUid, String userId, String nickname){
        mGameUserID = gameUid;
        mPlatformUserID = userId;
        mNickname = nickname;
        Log.w(TAG, "setUserID: " + gameUid + "|" + userId + "|" + nickname);
    }

    /**
     * Reads the version code from the package manager once and caches it. If the lookup throws, 0
     * is returned and nothing is cached, so the next call tries again. It needs mContext, which
     * getInstance sets.
     */
    public static int getVersionCode(){
        int versionCode = 0;
        if (mCurrentVersionCode != 0){
            versionCode = mCurrentVersionCode;
        } else {
            try{
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                mCurrentVersionCode = versionCode;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static void traceGooglePay(int billingResponseCode, String billingResponseMsg, String functionName){
        AnalyticsManager.LogReportInfo logReportInfo = new AnalyticsManager.LogReportInfo();
        logReportInfo.setLogKey(LOG_KEY_GOOGLE_PAY);
        // Defaults to ERROR, so every non-zero response code, for instance 7, is reported as an
        // error.
        String logLevel = LOG_LEVEL_ERROR;
        // 0 is the billing OK response code
        if (billingResponseCode == 0){
            logLevel = LOG_LEVEL_INFO;
        }
        logReportInfo.setLogLevel(logLevel);
        JSONObject logMsg = new JSONObject();
        try {
            logMsg.put("billing_response_code", billingResponseCode);
            logMsg.put("billing_response_msg", billingResponseMsg);
            logMsg.put("function_name", functionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logReportInfo.setLogMsg(logMsg);
        // Fails if called before getInstance, because the worker is created only in the
        // constructor.
        mSendMessageWorker.parseData(logReportInfo);
    }

    public static void traceApplovinAds(String applovin_displayName, String applovin_networkName, String functionName){
        AnalyticsManager.LogReportInfo logReportInfo = new AnalyticsManager.LogReportInfo();
        logReportInfo.setLogKey(LOG_KEY_APPLOVIN_ADS);
        logReportInfo.setLogLevel(LOG_LEVEL_INFO);
        JSONObject logMsg = new JSONObject();
        try {
            logMsg.put("applovin_displayName", applovin_displayName);
            logMsg.put("applovin_networkName", applovin_networkName);
            logMsg.put("function_name", functionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logReportInfo.setLogMsg(logMsg);
        mSendMessageWorker.parseData(logReportInfo);
    }

    private DataHandle(final Context context){
        // Stores the context in a static, so a DataHandle built for another application context
        // changes what all earlier instances use.
        mContext = context.getApplicationContext();
        mSendMessageWorker = new SendMessageWorker();
    }

    public class SendMessageWorker {
        private static final int FLUSH_QUEUE = 0;
        private static final int FLUSH_QUEUE_PROCESSING = 1;
        private static final int FLUSH_QUEUE_OLD = 2;
        private static final int EMPTY_FLUSH_QUEUE = 3;
        private static final int SEND_TO_SERVER = 4;
        private static final int SEND_TO_DEBUG = 5;
        private Handler mHandler;

        SendMessageWorker() {
            final HandlerThread thread = new HandlerThread(THREAD_NAME_SEND_WORKER, 1);
            thread.start();
            // The handler is bound to the new thread's looper, so handleMessage and the upload it
            // starts run on that thread, one message at a time in the order they were posted.
            mHandler = new AnalyticsSendMessageHandler(thread.getLooper());
        }

        /**
         * Builds one report object with protocol version 2, device and user fields and the
         * caller's log_msg, wraps it in a one-element JSON array and queues it. If a JSONException
         * stops the build, the array stays empty and the queued data is "[]".
         */
        public void parseData(final AnalyticsManager.LogReportInfo logReportInfo) {
            if(logReportInfo == null){
                Log.e(TAG, "sendData: logReportInfo is null!!");
                return;
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("app_id", PTController.getInstance().getAppId());
                jsonObject.put("log_timestamp", System.currentTimeMillis());
                jsonObject.put("log_level", logReportInfo.getLogLevel());
                jsonObject.put("log_key", logReportInfo.getLogKey());
                jsonObject.put("log_protocol_version", "2");
                jsonObject.put("log_sub_type", "RSDK");
                jsonObject.put("os_name", "android");
                jsonObject.put("os_version", DevicesUtils.getSystemVersion());
                jsonObject.put("device_id", DeviceHelper.getAndroidId(mContext));
                jsonObject.put("brand", DevicesUtils.getDeviceBrand());
                jsonObject.put("model", DevicesUtils.getSystemModel());
                jsonObject.put("network_type", "");
                jsonObject.put("ip", DevicesUtils.getLocalIpAddress(mContext));
                jsonObject.put("trace_id", PlatformUtil.getTrace_id());
                jsonObject.put("pack_version_code", getVersionCode());
                jsonObject.put("platform_user_id", mPlatformUserID);
                // Concatenating with "" turns a null id or nickname into the text "null".
                // platform_user_id is put as it is, and a null value there leaves the key out of
                // the object.
                jsonObject.put("game_user_id", "" + mGameUserID);
                jsonObject.put("nick_name", "" + mNickname);
                jsonObject.put("log_msg", logReportInfo.getLogMsg());
                JSONObject jsonInfoObject = new JSONObject();
                jsonInfoObject.put("device_memory", DevicesUtils.totalSpaceMebi(true));
                jsonInfoObject.put("free_memory", DevicesUtils.getAvailMemory(mContext));
                jsonInfoObject.put("manufacturer", DevicesUtils.getManufacturer());
                jsonInfoObject.put("mobile_operator", "");
                jsonInfoObject.put("running_memory", DevicesUtils.getTotalMemory(mContext));
                jsonInfoObject.put("screen_resolution", DevicesUtils.getMobilePhoneSize(mContext));
                jsonObject.put("device_info", jsonInfoObject);
                jsonObject.put("other_info", new JSONObject());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> dataMap = new HashMap<>();
            // The app id is sent both inside each report and as a top-level field of the request
            // map.
            dataMap.put("app_id", PTController.getInstance().getAppId());
            dataMap.put("data", jsonArray.toString());
            sendData(dataMap);
        }

        private void sendData(final Map<String, String> dataMap) {
            // Message.obtain takes a message from the shared pool; the map rides in obj and is
            // read back in handleMessage.
            Message msgSend = Message.obtain();
            msgSend.what = SEND_TO_SERVER;
            msgSend.obj = dataMap;
            Log.w(TAG, "sendData: 当前时间戳: " + System.currentTimeMillis());
            mHandler.sendMessage(msgSend);
        }

        public class AnalyticsSendMessageHandler extends Handler {
            AnalyticsSendMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Only SEND_TO_SERVER does any work; the other known codes are only logged, and
                // unknown codes fall through silently.
                switch (msg.what) {
                    case FLUSH_QUEUE:
                        Log.d(TAG, "handleMessage: case FLUSH_QUEUE");
                        break;

                    case FLUSH_QUEUE_PROCESSING:
                        Log.d(TAG, "handleMessage: case FLUSH_QUEUE_PROCESSING");
                        break;

                    case FLUSH_QUEUE_OLD:
                        Log.d(TAG, "handleMessage: case FLUSH_QUEUE_OLD");
                        break;

                    case EMPTY_FLUSH_QUEUE:
                        Log.d(TAG, "handleMessage: case EMPTY_FLUSH_QUEUE");
                        break;

                    case SEND_TO_SERVER:
                        Log.d(TAG, "handleMessage: case SEND_TO_SERVER");

                        // The cast matches what sendData puts in obj; a SEND_TO_SERVER message
                        // with a null obj is dropped.
                        Map<String, String> traceMap = (Map<String, String>) msg.obj;
                        if (traceMap != null){
                            Log.w(TAG, "handleMessage: traceMap is not null");
                            AnalyticsManagerImpl.sendLogReport(StatisticManager.GAME_CLIENT_LOG_REPORT, traceMap);
                        }
                        break;

                    case SEND_TO_DEBUG:
                        Log.d(TAG, "handleMessage: case SEND_TO_DEBUG");
                        break;
                }
            }
        }
    }

    /**
     * Negative error codes for billing set-up and network failures, exposed through the public
     * value field.
     */
    public enum DataHandleErrorCode{
        GOOGLE_INIT_FAIL(-99),                  //billing初始化失败
        NETWORK_NOT_AVAILABLE(-98),             //网络不可用对应的错误码
        BILLING_SERVICE_DISCONNECTED(-97);      //billing服务断开连接

        public int value;

        DataHandleErrorCode(int i) {
            this.value = i;
        }
    }

}
