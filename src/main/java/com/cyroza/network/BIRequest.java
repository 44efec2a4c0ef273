/*
 * Base for GET requests to the BI server: the constructor packs the given params into one encoded
 * "a" parameter and installs a response handler that turns the server's JSON code into onSuccess
 * or onFailed. On a connection, HTTP or timeout failure the handler retries against the backup
 * host by rewriting the address and calling connect again, which goes through
 * PTNetworkClientURLConnection. The firstConnect flag limits this to a single retry per request
 * object.
 */
package com.cyroza.network;

import com.cyroza.utils.PTLog;
import com.cyroza.utils.PTMD5Util;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI服务器请求
 *
 */
public abstract class BIRequest extends PTRequest {
    private static final String TAG = "BIRequest";

    // 发送参数的键
    protected String GET_DATA_KEY = "a";


    // 首次链接标志
    private boolean firstConnect = true;



    /**
     * Params are encoded once here, so changes made to the map after construction are not sent.
     */
    public BIRequest(String address, Map<String, String> params) {
        setRequestAddress(address);
        addParam(GET_DATA_KEY, NetworkUtil.makeDataString(params));
        setRequestMethod("GET");
        setResponse(new PTResponse() {

            @Override
            public void onResponse(PTResult result) {

                // SUCCESS means the connection succeeded; the server's own code and message
                // then decide success or failure.
                int type = result.getCode();
                JSONObject json = result.getData();


                // 链接成功，处理服务器返回数据
                if (type == PTResult.SUCCESS) {
                    try {
                        // A response missing "code" or "message" throws JSONException and is
                        // reported as BAD_DATA.
                        int code = json.getInt("code");
                        String msg = json.getString("message");
                        // Only code 0 counts as success: a response with code 0 calls onSuccess,
                        // while code 3 calls onFailed(3, msg).
                        if (code == 0) {
                            onSuccess(code, msg);
                        } else {
                            onFailed(code, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回数据解析失败
                        onFailed(PTResult.BAD_DATA, "");
                    }
                } else {

                    // The flag is cleared before the error type is checked, so even a
                    // non-retryable first failure uses up the single retry.
                    if (PTResult.SUCCESS != type && firstConnect) {

                        // 链接异常情况，尝试备用域名
                        firstConnect = false;
                        // Only CONNECT_FAILED, HTTP_ERROR and TIMEOUT trigger a retry; any other
                        // failure is reported right away.
                        if (result.getCode() == PTResult.CONNECT_FAILED ||
                                result.getCode() == PTResult.HTTP_ERROR ||
                                result.getCode() == PTResult.TIMEOUT) {

                            String backUpUrl = null;
                            String realAddress = getRequestAddress();
                            int start = realAddress.indexOf("/bi-agent");
                            if (start > 0) {

                                backUpUrl = realAddress.substring(start, realAddress.length());
                                backUpUrl = "https://" + NetworkUtil.sDebug_bi_host_address_backup + backUpUrl;
                                PTLog.tag(TAG).d("backup" + backUpUrl);
                                setRequestAddress(backUpUrl);
                                // The retry reuses this same handler, so its outcome comes back
                                // here with firstConnect false, and a second failure goes straight
                                // to onFailed.
                                setRequestMethod("GET");
                                // 使用备用地址重新链接
                                connect();
                            } else {
                                onFailed(type, "Unknown Error");
                            }
                        } else {
                            onFailed(type, "Unknown Error");
                        }

                    } else {
                        onFailed(type, "Unknown Error");
                    }
                }

            }

        });
    }

    /**
     * 获取签名
     */
    private String getSign(TreeMap<String, String> params, String secret) {
        String tempStr = "";
        Iterator<Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Pairs are joined with no separator in the TreeMap's key order and the secret is
            // appended before hashing: {a=1, b=2} with secret s hashes a=1b=2s.
            if (tempStr.equals("")) {
                tempStr = key + "=" + value;
            } else {
                tempStr = tempStr + key + "=" + value;
            }

        }
        tempStr = tempStr + secret;
        return PTMD5Util.md5(tempStr);
    }

    /**
     * HTTP 1.1 方式链接请求
     */
    @Override
    public void connect() {
        new PTNetworkClientURLConnection().connect(this);
    }

    /**
     * 当链接成功时
     */
    protected abstract void onSuccess(int code, String msg);


    /**
     * 当链接失败时
     */
    protected abstract void onFailed(int code, String msg);
}
