/*
 * Queues statistics events in a persistent cache and sends them one at a time from a background
 * thread. The sendActionInfo overloads turn an action into a full URL and an encoded data string,
 * offer it to the cache and wake the thread. init must run first, because it creates the cache and
 * starts the thread. Before that, offering fails on the null cache, the catch logs a warning and
 * the event is lost. The thread removes an event on success or on any failure other than a network
 * one, and retries network failures after a delay. release stops the thread and then releases the
 * cache.
 */
package com.cyroza.engine.pingback;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.manager.Manager;
import com.cyroza.network.NetworkUtil;
import com.cyroza.network.PTNetworkClient;
import com.cyroza.network.PTNetworkClientFactory;
import com.cyroza.network.PTRequest;
import com.cyroza.network.PTResponse;
import com.cyroza.utils.PTDebug;
import com.cyroza.utils.PTLog;

import java.util.HashMap;
import java.util.Map;

public final class StatisticManager implements Manager{
    private static final String TAG = "StatisticManager";

    /**
     * These action constants are indexes into requestURLArr and actionTypeInfoFlag, so all three
     * must keep the same order.
     */
    public static final int OPEN = 0;

    public static final int SET_GAME_INFO = 1;

    public static final int TUTORIAL = 2;

    public static final int HEARTBEAT = 3;

    //日报打点接口
    public static final int GAME_CLIENT_LOG_REPORT = 4;

    /**
     * Index 0 is the request path for named events. Indexes 1 and 2 are the parameter keys for the
     * name and the value.
     */
    private static final String[] extraActionStrArr = {"event", "event_name", "event_value"};

    private static final String[] requestURLArr = {
            "/api/pingback/open",
            "/api/pingback/set_game_info",
            "/v1/user/tutorial",
            "/v1/user/heartbeat",
            "/v1/user/game_client_log_report",
    };

    /**
     * Only OPEN (index 0) is true, so only the open pingback carries the full system info.
     */
    private static final boolean[] actionTypeInfoFlag = {true, false, false, false, false};


    private PingBackEventCache pingbackCache;

    /**
     * The monitor that senders notify and the send thread waits on.
     */
    private Object sendActionLock = new Object();

    private boolean firstConnect = true;

    private PTNetworkClient client = PTNetworkClientFactory.newClient();

    private SendActionThread sendActionThread;

    public StatisticManager() {
        client.setAsync(false);
        // The thread is created here but started only in init, after the cache exists.
        sendActionThread = new SendActionThread();
    }

    @Override
    public void init(PTRunConfig config) {
        pingbackCache = new PingBackEventCacheDBImpl(config.getContext());
        sendActionThread.start();
    }

    @Override
    public void release() {
        // Runs the stop on a new thread so the caller is not blocked by the join of up to 5000 ms
        // inside requestStop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendActionThread.requestStop();
            }
        }).start();
    }

    public PingBackEventCache getPingBackCache() {
        return pingbackCache;
    }

    public void sendActionInfo(int actionType) {
        sendActionInfo(actionType, null);
    }

    public void sendActionInfo(int actionType, Map<String, String> paramMap) {
        // Example: HEARTBEAT (3) maps to "/v1/user/heartbeat" with needDetails false. A type
        // outside 0 to 4 throws outside any try.
        sendActionInfo(requestURLArr[actionType], paramMap, actionTypeInfoFlag[actionType]);
    }

    public void sendActionInfo(String requestURL, Map<String, String> paramMap, boolean needDetails) {
        try {
            pingbackCache.offerEvent(new PingBackEvent(StatisticManager.makeRequestURL(requestURL), StatisticManager.makeDataString(paramMap, needDetails)));
        } catch (Exception e) {
            PTDebug.log_warning("sendActionInfo Failed:" + e.getLocalizedMessage());
        }
        // Runs even when offering failed, so the thread is still woken.
        notifySendAction();
    }

    /**
     * A non-null map passed in is changed in place. A null or blank actionValue leaves event_value
     * out, and the URL is the host followed by "event".
     */
    public void sendActionInfo(String actionName, String actionValue, Map<String, String> paramMap) {
        try {
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
            paramMap.put(extraActionStrArr[1], actionName);
            if (actionValue != null && !actionValue.trim().equals("")) {
                paramMap.put(extraActionStrArr[2], actionValue);
            }
            pingbackCache.offerEvent(new PingBackEvent(StatisticManager.makeRequestURL(extraActionStrArr[0]), StatisticManager.makeDataString(paramMap, false)));
        } catch (Exception e) {
            PTDebug.log_warning("sendActionInfo Failed:" + e.getLocalizedMessage());
        }
        notifySendAction();
    }

    public void notifySendAction() {
        synchronized (sendActionLock) {
            sendActionLock.notify();
        }
    }

    public static String makeRequestURL(String path) {
        return NetworkUtil.getStatisticHostAddress() + path;
    }

    /**
     * The defaults fill only keys that are absent, so a caller's own timestamp or channel_id wins.
     * The system details are added last and overwrite any key with the same name. The map passed
     * in is changed in place.
     */
    public static String makeDataString(Map<String, String> paramMap, boolean needDetails) {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        if (!paramMap.containsKey("sdk_version")) {
            paramMap.put("sdk_version", "1.0.19");
        }

        if (!paramMap.containsKey("app_lang")) {
            paramMap.put("app_lang", PTController.getInstance().getAppLanguage());
        }

        if (!paramMap.containsKey("channel_id")) {
            paramMap.put("channel_id", PTController.getInstance().getChannelId());
        }

        if (!paramMap.containsKey("timestamp")) {
            paramMap.put("timestamp", getUTCTime());
        }
        if (needDetails) {
            paramMap.putAll(PTController.getInstance().getSystemInfo().getTotalSystemInfo());
        }
        return NetworkUtil.makeDataString(paramMap);
    }

    private static String getUTCTime() {
        long timeStamp = System.currentTimeMillis();
        // Whole seconds since the epoch, for example 1700000000123 ms gives "1700000000".
        return "" + (timeStamp / 1000);
    }

    private class SendActionThread extends Thread {
        /**
         * 3 * 60 * 5 * 1000 = 900000 ms. It is used until a response or an empty poll sets
         * waitTime.
         */
        private static final long DEFAULT_WAIT_TIME = 3 * 60 * 5 * 1000L;
        /**
         * 3 * 60 * 1000 = 180000 ms between retries of an event that failed for a network reason.
         */
        private static final long DEFAULT_RETRY_INTERVAL = 3 * 60 * 1000L;

        private long waitTime = DEFAULT_WAIT_TIME;
        /**
         * volatile so that the false written by requestStop on another thread is seen by this
         * loop.
         */
        private volatile boolean loop = true;

        @Override
        public void run() {
            while (loop) {
                try {
                    // The event leaves the cache only through removeEvent in the response handler,
                    // so an event kept for a retry is polled again on a later pass.
                    PingBackEvent event = pingbackCache.pollEvent();
                    if (event != null) {
                        PTRequest request = new PTRequest();
                        request.setRequestAddress(event.getRequestURL());
                        request.addParam("a", event.getDataString());
                        PTLog.tag(TAG).w("a---------" + request.getParamMap().get("a"));
                        request.setResponse(new PTResponse() {
                            @Override
                            public void onResponse(PTResult result) {
                                int code = result.getCode();
                                // Success and any code other than NETWORK_UNAVAILABLE or
                                // CONNECT_FAILED drop the event; those two keep it for a retry.
                                // waitTime 0 polls again without waiting.
                                if (code == PTResult.SUCCESS) {
                                    //成功：删除该事件，等待下一个事件。
                                    pingbackCache.removeEvent(event);
                                    waitTime = 0;
                                } else if (code != PTResult.CONNECT_FAILED && code != PTResult.NETWORK_UNAVAILABLE) {
                                    //其他返回码：删除该事件，等待下一事件。
                                    pingbackCache.removeEvent(event);
                                    waitTime = 0;
                                    PTDebug.log_warning("Send Pingback get response : " + code + " from server , remove it from DB.");
                                } else {
                                    //返回码1或2：过一段时间再重发
                                    waitTime = SendActionThread.DEFAULT_RETRY_INTERVAL;
                                }
                            }
                        });
                        client.connect(request);
                    } else {//no event in cache
                        // A negative value means the cache was empty. The finally then waits with
                        // no timeout until notified.
                        waitTime = -1;
                    }
                } finally {
                    synchronized (sendActionLock) {
                        try {
                            // A timed wait also ends early on notifySendAction, so a new event
                            // during a retry pause sends at once and the kept event is tried
                            // again.
                            if (waitTime > 0) {
                                sendActionLock.wait(waitTime);
                            } else if (waitTime < 0 && pingbackCache.pollEvent() == null) {
                                // Looked at again under the lock, so an event offered since the
                                // poll above is not left waiting for the next notify.
                                sendActionLock.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }

        /**
         * Clearing loop and interrupting ends any wait, since the InterruptedException is caught
         * in run and the loop then exits. The join gives the thread up to 5000 ms.
         */
        protected void requestStop() {
            loop = false;
            interrupt();
            try {
                join(5 * 1000);
            } catch (InterruptedException e) {
                PTDebug.log_warning(e);
            } finally {
                // Runs whether or not the join finished in time.
                pingbackCache.release();
            }
        }
    }
}
