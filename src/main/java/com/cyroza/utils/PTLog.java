/*
 * Offers static logging calls that each forward to one shared LogAdapterFactory, a LogPrint
 * created when the class loads. Level methods, json and xml output, trace-id handling and the
 * configuration calls (tag, init, filterLog, isShowPointLog, isShowNetWorkLog) pass their
 * arguments on unchanged and return whatever the adapter returns. The TRACEID_TYPE_ constants are
 * the type strings for the trace-id calls.
 */
package com.cyroza.utils;

import com.cyroza.utils.log.LogAdapterFactory;
import com.cyroza.utils.log.LogPrint;

public class PTLog {
    /**
     * Never reassigned in this class, so all callers, PTDebug included, share this one adapter.
     */
    private static LogAdapterFactory logAdapterFactory = new LogPrint();

    public static void v(String msg) {
        logAdapterFactory.v(msg);
    }
    public static void d(String msg) {
        logAdapterFactory.d(msg);
    }

    public static void i(String msg) {
        logAdapterFactory.i(msg);
    }

    public static void w(String msg) {
        logAdapterFactory.w(msg);
    }

    public static void n(String msg) {
        logAdapterFactory.n(msg);
    }

    public static void e(String msg){
        logAdapterFactory.e(msg);
    }

    public static void e(String msg, Throwable throwable) {
        logAdapterFactory.e(msg, throwable);
    }
    public static void p(String message) { logAdapterFactory.p(message);}

    public static void json(String json) {
        logAdapterFactory.json(json);
    }

    public static void xml(String xml) {
        logAdapterFactory.xml(xml);
    }

    public static void createTraceId(String traceIdType) {
        logAdapterFactory.createTraceId(traceIdType);
    }

    public static void cleanTraceId() {logAdapterFactory.cleanTraceId();}

    public static String getTraceId(String traceIdType) {
        return logAdapterFactory.getTraceId(traceIdType);
    }

    /**
     * Returns the adapter's own result so a caller can log on it directly, as PTDebug does with
     * PTLog.tag(tag).d(msg).
     */
    public static LogAdapterFactory tag(String tag){
        return logAdapterFactory.tag(tag);
    }
    /**
     * 初始化相关log
     */
    public static LogAdapterFactory init(String tag){
        return logAdapterFactory.init( tag);
    }

    /**
     * 过滤某些日志
     */
    public static LogAdapterFactory filterLog(int type){
        return logAdapterFactory.filterLog(type);
    }

    /**
     * 是否展示埋点日志
     */
    public static LogAdapterFactory isShowPointLog(boolean isShow){
        return logAdapterFactory.isShowPointLog(isShow);
    }


    /**
     * 是否展示网络日志
     */
    public static LogAdapterFactory isShowNetWorkLog(boolean isShow){
        return logAdapterFactory.isShowNetWorkLog(isShow);
    }

    /**
     * Values for the traceIdType argument of createTraceId and getTraceId, passed on exactly as
     * written, mixed case in Game_CLIENT_LOG_REPORT included.
     */
    public static final String TRACEID_TYPE_TUTORIAL                  = "TUTORIAL";
    public static final String TRACEID_TYPE_HEARTBEAT                 = "HEARTBEAT";
    public static final String TRACEID_TYPE_INIT                      = "INIT";
    public static final String TRACEID_TYPE_OPEN                      = "OPEN";
    public static final String TRACEID_TYPE_SET_GAME_INFO             = "SET_GAME_INFO";
    public static final String TRACEID_TYPE_Game_CLIENT_LOG_REPORT    = "Game_CLIENT_LOG_REPORT";
}
