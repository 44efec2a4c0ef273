/*
 * Stores the game user's info and turns game calls into statistics events. analyticsUser with type
 * 0 sends the game info and starts the heartbeat chain. analyticsBI with type 11 sends a tutorial
 * step and with type 12 sends one heartbeat. Each of these reports is queued through
 * StatisticManager.sendActionInfo and sent under the controller's app ID. When the game has set a
 * non-empty mChannelID that differs from that app ID, a second copy is sent under mChannelID.
 * sendLogReport does not use the queue and posts its report straight away through NetUtils.
 */
package com.cyroza.engine.manager.impl;

import android.text.TextUtils;
import android.util.Log;

import com.cyroza.engine.controller.DataHandle;
import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.pingback.StatisticManager;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.network.NetUtils;
import com.cyroza.network.PTNetworkClientURLConnectionImpl;
import com.cyroza.network.PTRequest;
import com.cyroza.network.PTRequestCallBackListener;
import com.cyroza.utils.PTLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManagerImpl implements AnalyticsManager {

    private static String TAG = "AnalyticsManagerImpl";

    /**
     * Shared by every instance and changed only by setGameChannelID. It stays null until then, so
     * the duplicate-report branches are skipped.
     */
    public static String mChannelID;

    /**
     * 5 * 60 * 1000 = 300000 ms. The heartbeat runnable reads it on each repost, so a new value
     * applies from the next delay.
     */
    public static Long mIntervalMillis = 5 * 60 * 1000L;
    /**
     * Holds the repeating heartbeat runnable so that a later TimerTodo can take it off the main
     * handler by reference.
     */
    public static Runnable mRunnable;

    @Override
    public void analyticsUser(int analyticsType, final GameUserInfo gameUserInfo) {
        // Runs before the type check, so every call updates the stored user info whatever
        // analyticsType is.
        DataHandle.setUserInfo(gameUserInfo.gameUserId, gameUserInfo.userId, gameUserInfo.gameUserName);
        PTLog.cleanTraceId();
        PTLog.createTraceId("SET_GAME_INFO");
        // Any type other than 0 only stores the user info and resets the trace ID.
        if(analyticsType == 0){

            // In this branch the sends wait 800 ms on a Timer thread and are then posted to the
            // main handler, so they run on the main thread. The timer is cancelled inside its own
            // task, so its thread ends after this single run. The other branch sends at once on
            // the caller's thread.
            if (PTController.foreign){
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        PTController.mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendGameInfoToSDK(gameUserInfo);
                                sendHeartbeat(gameUserInfo);
                                // Sends the duplicate only for a distinct game channel. For
                                // example, app ID "100" and mChannelID "200" give a second
                                // SET_GAME_INFO with app_id "200", while mChannelID "100" gives
                                // none.
                                if (!TextUtils.isEmpty(mChannelID)&&!mChannelID.equals(PTController.getInstance().getAppId())){
                                    gameSendGameInfoToSDK(gameUserInfo);
                                }
                            }
                        });
                    }
                }, 800);
            }else{
                Log.e(TAG, "本地渠道id--->"+PTController.getInstance().getAppId()+
                        "游戏传入渠道id--->"+mChannelID);
                sendGameInfoToSDK(gameUserInfo);
                sendHeartbeat(gameUserInfo);
                if (!TextUtils.isEmpty(mChannelID)&&!mChannelID.equals(PTController.getInstance().getAppId())){
                    gameSendGameInfoToSDK(gameUserInfo);
                }
            }
        }
    }

    /**
     * Each call makes a new Timer and a new TimerTodo that captures mChannelID as it is now. The
     * first heartbeat follows 5000 ms later on that Timer's thread.
     */
    private void sendHeartbeat(GameUserInfo gameUserInfo) {
        Log.e(TAG, "mChannelID有值: "+mChannelID);
        Timer timer = new Timer();
        timer.schedule(new TimerTodo(mChannelID,gameUserInfo), 5000);
    }

    @Override
    public void analyticsBI(int analyticsType, GameUserInfo gameUserInfo) {
        // Case 12 sends one heartbeat and leaves the repeating chain in mRunnable as it is. Other
        // type values do nothing.
        switch (analyticsType){
            case 11://新手引导
                PTLog.cleanTraceId();
                PTLog.createTraceId("TUTORIAL");
                sendTutorialToBI(gameUserInfo);
                if (!TextUtils.isEmpty(mChannelID)&&!mChannelID.equals(PTController.getInstance().getAppId())){
                    gameSendTutorialToBI(gameUserInfo);
                }
                break;
            case 12://心跳
                sendHeartbeatToBI(gameUserInfo);
                if (!TextUtils.isEmpty(mChannelID)&&!mChannelID.equals(PTController.getInstance().getAppId())){
                    gameSendHeartbeatToBI(gameUserInfo,mChannelID);
                }
                break;
        }
    }

    /**
     * Builds the SET_GAME_INFO parameters under the controller's app ID. If a lookup throws, the
     * catch keeps the keys already added and the partly filled map is still queued below.
     */
    private void sendGameInfoToSDK(GameUserInfo gameUserInfo) {
        Map<String, String> paramMap = new HashMap<>();
        try {
            paramMap.put("app_id", PTController.getInstance().getAppId());
            paramMap.put("user_id", gameUserInfo.userId);
            paramMap.put("game_user_id", gameUserInfo.gameUserId);
            paramMap.put("game_server_id", gameUserInfo.serverId);
            paramMap.put("regist_time", gameUserInfo.registTime);
            paramMap.put("lang", PTController.getInstance().getAppLanguage());
            paramMap.put("udid", PTController.getInstance().getSystemInfo().udid);
            paramMap.put("udid_android_id_raw", PTController.udidAndroidIdRaw);
            paramMap.put("udid_android_id_turned", PTController.udidAndroidIdTurned);
            paramMap.put("udid_uuid", PTController.udidUuid);
            paramMap.put("udid_adid", PTController.udidAdid);
            paramMap.put("udid_adjust_adid", PTController.getInstance().getAdjustAdidData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PTController.getInstance().getStatisticManager().sendActionInfo(StatisticManager.SET_GAME_INFO, paramMap);

    }

    /**
     * user_id takes gameUserId rather than userId. The timestamp is in seconds, for example
     * 1700000000123 / 1000 = 1700000000, and makeDataString keeps it because the key is already
     * present.
     */
    private void sendTutorialToBI(GameUserInfo gameUserInfo) {
        Log.e(TAG, "新手引导 sendTutorialToBI-->"+PTController.getInstance().getAppId());
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", gameUserInfo.gameUserId);
        paramMap.put("channel", PTController.getInstance().getAppId());
        paramMap.put("step", gameUserInfo.firstexperienceStep);
        paramMap.put("sub_step", gameUserInfo.subStep);
        paramMap.put("zid", gameUserInfo.serverId);
        paramMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        PTController.getInstance().getStatisticManager().sendActionInfo(StatisticManager.TUTORIAL, paramMap);
    }

    /**
     * Sends one heartbeat, then keeps sending one every mIntervalMillis (5 * 60 * 1000 = 300000
     * ms) by reposting itself on the main handler. mRunnable is static, so each new TimerTodo
     * takes the earlier chain off the handler and replaces the reference held there.
     */
    class TimerTodo extends TimerTask {
        /**
         * Captured when the task is built, so a later setGameChannelID does not change this
         * chain's duplicate heartbeats.
         */
        private String channelID;
        private GameUserInfo gameUserInfo;

        public TimerTodo(String channelID, GameUserInfo gameUserInfo) {
            this.channelID = channelID;
            this.gameUserInfo = gameUserInfo;
        }

        @Override
        public void run() {
            PTLog.cleanTraceId();
            PTLog.createTraceId("HEARTBEAT");
            // This first heartbeat runs on the Timer thread. Every later one runs on the main
            // thread from mRunnable.
            sendHeartbeatToBI(gameUserInfo);
            if (!TextUtils.isEmpty(channelID)&&!channelID.equals(PTController.getInstance().getAppId())){
                gameSendHeartbeatToBI(gameUserInfo,channelID);
            }
            if (mRunnable != null) {
                PTController.mainThreadHandler.removeCallbacks(mRunnable);
            }
            // Reposts whatever the static mRunnable holds at that moment rather than a reference
            // to itself.
            mRunnable = new Runnable() {
                @Override
                public void run() {

                    sendHeartbeatToBI(gameUserInfo);
                    if (!TextUtils.isEmpty(channelID)&&!channelID.equals(PTController.getInstance().getAppId())){
                        gameSendHeartbeatToBI(gameUserInfo,channelID);
                    }
                    // 5分钟之后重启
                    PTController.mainThreadHandler.postDelayed(mRunnable, mIntervalMillis);
                }
            };
            // 延迟5分钟之后 启动
            PTController.mainThreadHandler.postDelayed(mRunnable, mIntervalMillis);
        }
    }


    /**
     * Tags the heartbeat with the controller's app ID. It is queued as HEARTBEAT (3), so no system
     * details are added.
     */
    private void sendHeartbeatToBI(GameUserInfo gameUserInfo) {
         HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", gameUserInfo.gameUserId);
        paramMap.put("channel", PTController.getInstance().getAppId());
        paramMap.put("zid", gameUserInfo.serverId);
        paramMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        PTController.getInstance().getStatisticManager().sendActionInfo(StatisticManager.HEARTBEAT, paramMap);
    }

    /**
     * Same parameters as sendGameInfoToSDK, but app_id is mChannelID, so the game's own channel
     * gets its own game-info record.
     */
    private void gameSendGameInfoToSDK(GameUserInfo gameUserInfo) {
        Map<String, String> paramMap = new HashMap<>();
        try {
            paramMap.put("app_id", mChannelID);
            paramMap.put("user_id", gameUserInfo.userId);
            paramMap.put("game_user_id", gameUserInfo.gameUserId);
            paramMap.put("game_server_id", gameUserInfo.serverId);
            paramMap.put("regist_time", gameUserInfo.registTime);
            paramMap.put("lang", PTController.getInstance().getAppLanguage());
            paramMap.put("udid", PTController.getInstance().getSystemInfo().udid);
            paramMap.put("udid_android_id_raw", PTController.udidAndroidIdRaw);
            paramMap.put("udid_android_id_turned", PTController.udidAndroidIdTurned);
            paramMap.put("udid_uuid", PTController.udidUuid);
            paramMap.put("udid_adid", PTController.udidAdid);
            paramMap.put("udid_adjust_adid", PTController.getInstance().getAdjustAdidData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PTController.getInstance().getStatisticManager().sendActionInfo(StatisticManager.SET_GAME_INFO, paramMap);

    }
    /**
     * The tutorial report for the game's channel. It carries user_id, channel, step, zid and
     * timestamp, with channel set to mChannelID.
     */
    private void gameSendTutorialToBI(GameUserInfo gameUserInfo) {
        Log.e(TAG, "游戏新手引导 sendTutorialToBI-->"+mChannelID);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", gameUserInfo.gameUserId);
        paramMap.put("channel", mChannelID);
        paramMap.put("step", gameUserInfo.firstexperienceStep);
        paramMap.put("zid", gameUserInfo.serverId);
        paramMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        PTController.getInstance().getStatisticManager().sendActionInfo(StatisticManager.TUTORIAL, paramMap);
    }
    /**
     * Takes the channel as an argument, so TimerTodo can pass the value it captured instead of the
     * current mChannelID.
     */
    private void gameSendHeartbeatToBI(GameUserInfo gameUserInfo, String channelID) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", gameUserInfo.gameUserId);
        paramMap.put("channel", channelID);
        paramMap.put("zid", gameUserInfo.serverId);
        paramMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        PTController.getInstance().getStatisticManager().sendActionInfo(StatisticManager.HEARTBEAT, paramMap);
    }
    // 日报打点
    public static void sendLogReport(int requestTypeGameLog, Map<String, String> paramMap) {
        // Posts directly with NetUtils instead of queueing in the cache, so the outcome is only
        // logged and the report is not retried. The data string is built without system details.
        PTRequest request = new PTRequest();
        request.setRequestAddress(StatisticManager.makeRequestURL("/v1/user/game_client_log_report"));
        request.addParam("a", StatisticManager.makeDataString(paramMap, false));
        // Only the exact string "0" stops the post. Any other value, null included, lets it go
        // ahead.
        if ("0".equals(PTNetworkClientURLConnectionImpl.log_status)){
            // 日报开关为0，停止打点
            return;
        }
        NetUtils.getInstance().post(request, new PTRequestCallBackListener() {
            @Override
            public void onRequestSuccess(String response) {
                Log.i(TAG, "日报打点成功 onRequestSuccess: "+response);

            }
            @Override
            public void onRequestFail(String errorStr) {
                Log.i(TAG, "日报打点失败 onRequestFail: "+errorStr);
            }
        });

    }

    /**
     * Null or empty input is ignored, so once a channel is set it can be replaced but never
     * cleared.
     */
    public static void setGameChannelID(String channelID) {
        if (!TextUtils.isEmpty(channelID)){
            mChannelID = channelID;
            Log.d(TAG,"-------游戏传的mChannelID  "+mChannelID);
        }

    }
    // 判断数据是否是json
    private static boolean isJson(String content) {
        try {
            // Input holding both "[" and "]" anywhere is parsed as an array, and any other input
            // as an object. Any JSONException gives false.
            if (content.contains("[")&&content.contains("]")){
                new JSONArray(content);
                return true;
            }else{
                new JSONObject(content);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
    }

}
