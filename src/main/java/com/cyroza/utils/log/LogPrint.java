/*
 * Writes the SDK's logs to android.util.Log. Every level method goes through print, which uses up
 * the per-thread tag set by tag(), drops calls below the filter priority and puts the main tag in
 * front. Network and point logs print at INFO only while their flag is on. json and xml indent
 * their text by two spaces before printing at DEBUG, and print the raw text when it does not
 * parse. Trace ids are kept per type in a concurrent map until cleanTraceId clears them all.
 */
package com.cyroza.utils.log;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogPrint implements LogAdapterFactory {

    private String mainTag = "PTLog";
    /**
     * Set by tag() and removed by the next log call on the same thread, so a tag applies to one
     * call only. Being per-thread, a tag set on one thread never reaches another thread's logs.
     */
    private final ThreadLocal<String> oneTag = new ThreadLocal<>();
    /**
     * Compared with the android.util.Log priority constants. The VERBOSE default lets every level
     * through.
     */
    private volatile int minPriority = Log.VERBOSE;
    private volatile boolean showPointLog = true;
    private volatile boolean showNetWorkLog = true;
    /**
     * Safe to read and write from several threads. An entry stays until createTraceId replaces it
     * or cleanTraceId empties the map.
     */
    private final Map<String, String> traceIds = new ConcurrentHashMap<>();

    @Override
    public void v(String msg) {
        print(Log.VERBOSE, msg, null);
    }

    @Override
    public void d(String msg) {
        print(Log.DEBUG, msg, null);
    }

    @Override
    public void i(String msg) {
        print(Log.INFO, msg, null);
    }

    @Override
    public void w(String msg) {
        print(Log.WARN, msg, null);
    }

    @Override
    public void n(String msg) {
        printIfShown(showNetWorkLog, msg);
    }

    @Override
    public void e(String msg) {
        print(Log.ERROR, msg, null);
    }

    @Override
    public void e(String msg, Throwable throwable) {
        print(Log.ERROR, msg, throwable);
    }

    @Override
    public void p(String msg) {
        printIfShown(showPointLog, msg);
    }

    @Override
    public void json(String json) {
        String text = json;
        try {
            String trimmed = json.trim();
            // Text starting with "[" is parsed as an array and anything else as an object, so "
            // [1,2] " prints as an indented array. Null input fails at trim(), and print then
            // writes "null".
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (JSONException | NullPointerException e) {
            // Not JSON: printed as given.
        }
        print(Log.DEBUG, text, null);
    }

    @Override
    public void xml(String xml) {
        String text = xml;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // If the Transformer rejects this property it throws, and the catch below prints the
            // XML unchanged.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            text = out.toString();
        } catch (Exception e) {
            // Not XML: printed as given.
        }
        print(Log.DEBUG, text, null);
    }

    @Override
    public void createTraceId(String traceIdType) {
        // Gives 32 hex characters (a random UUID without its dashes) and replaces any earlier id
        // of this type.
        traceIds.put(traceIdType, UUID.randomUUID().toString().replace("-", ""));
    }

    @Override
    public void cleanTraceId() {
        traceIds.clear();
    }

    /**
     * The running id of this type; one is created when the type has none since the last
     * cleanTraceId.
     */
    @Override
    public String getTraceId(String traceIdType) {
        String traceId = traceIds.get(traceIdType);
        // When the type has no id, one is made and then read back.
        if (traceId == null) {
            createTraceId(traceIdType);
            traceId = traceIds.get(traceIdType);
        }
        return traceId;
    }

    @Override
    public LogAdapterFactory tag(String tag) {
        oneTag.set(tag);
        return this;
    }

    @Override
    public LogAdapterFactory init(String tag) {
        mainTag = tag;
        return this;
    }

    @Override
    public LogAdapterFactory filterLog(int type) {
        minPriority = type;
        return this;
    }

    @Override
    public LogAdapterFactory isShowPointLog(boolean isShow) {
        showPointLog = isShow;
        return this;
    }

    @Override
    public LogAdapterFactory isShowNetWorkLog(boolean isShow) {
        showNetWorkLog = isShow;
        return this;
    }

    /**
     * A hidden log still clears the pending one-call tag, so the tag does not land on this
     * thread's next log.
     */
    private void printIfShown(boolean show, String msg) {
        if (show) {
            print(Log.INFO, msg, null);
        } else {
            oneTag.remove();
        }
    }

    private void print(int priority, String msg, Throwable throwable) {
        String tag = oneTag.get();
        // The tag is taken and cleared before the priority check, so a filtered-out call still
        // uses it up.
        oneTag.remove();
        if (priority < minPriority) {
            return;
        }
        // With main tag "PTLog" and one-call tag "Pay", the Log tag becomes "PTLog-Pay".
        tag = tag == null ? mainTag : mainTag + "-" + tag;
        // A null msg prints as "null". A throwable adds its stack trace on a new line.
        Log.println(priority, tag, throwable == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(throwable));
    }
}
