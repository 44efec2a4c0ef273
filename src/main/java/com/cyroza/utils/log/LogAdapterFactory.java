package com.cyroza.utils.log;

/**
 * The logger behind PTLog: levels, a tag, trace ids per type and the filters.
 */
public interface LogAdapterFactory {

    void v(String msg);

    void d(String msg);

    void i(String msg);

    void w(String msg);

    /** Network log, shown only while isShowNetWorkLog is on. */
    void n(String msg);

    void e(String msg);

    void e(String msg, Throwable throwable);

    /** Point (埋点) log, shown only while isShowPointLog is on. */
    void p(String msg);

    /**
     * Pretty-printed when the text parses; otherwise logged as given.
     */
    void json(String json);

    void xml(String xml);

    void createTraceId(String traceIdType);

    /**
     * Drops the ids of every type at once.
     */
    void cleanTraceId();

    /**
     * Never null in LogPrint, where a missing id is created on the spot.
     */
    String getTraceId(String traceIdType);

    /** The tag of the next log call on this thread. */
    LogAdapterFactory tag(String tag);

    /** The tag of every log call without its own. */
    LogAdapterFactory init(String tag);

    /** Drops the logs below this android.util.Log priority. */
    LogAdapterFactory filterLog(int type);

    LogAdapterFactory isShowPointLog(boolean isShow);

    LogAdapterFactory isShowNetWorkLog(boolean isShow);
}
