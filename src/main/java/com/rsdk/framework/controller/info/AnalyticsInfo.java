/*
 * Collects one event's values in a string map under fixed keys. The constants name the keys
 * RSDKPlatform reads back through get, while the other setters write literal keys that only reach
 * the event through toMap. A value set twice keeps the last one.
 */
package com.rsdk.framework.controller.info;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event as the game fills it. Each value set is kept under the name the analytics
 * server reads, and only the values set go out with the event.
 */
public class AnalyticsInfo {
    public static final String GAME_USER_ID = "game_user_id";
    public static final String GAME_USER_NAME = "game_user_name";
    public static final String ZONE_ID = "zone_id";
    public static final String REGIST_TIME = "regist_time";
    public static final String SUB_APP_ID = "sub_app_id";
    public static final String STEP = "step";
    public static final String SUB_STEP = "sub_step";
    public static final String PRICE = "price";
    public static final String CUSTOM_EVENT_NAME = "custom_event_name";
    public static final String CUSTOM_EVENT_TOKEN = "custom_event_token";

    /**
     * Holds only keys a setter was called for. A null passed to a setter is stored as a null
     * entry.
     */
    private final Map<String, String> params = new HashMap<String, String>();

    public void setGameUserID(String gameUserID) {
        params.put(GAME_USER_ID, gameUserID);
    }

    public void setGameUserName(String gameUserName) {
        params.put(GAME_USER_NAME, gameUserName);
    }

    public void setRoleLevel(String roleLevel) {
        params.put("role_level", roleLevel);
    }

    public void setRoleVipLevel(String roleVipLevel) {
        params.put("role_vip_level", roleVipLevel);
    }

    public void setZoneID(String zoneID) {
        params.put(ZONE_ID, zoneID);
    }

    public void setZoneName(String zoneName) {
        params.put("zone_name", zoneName);
    }

    public void setRegistTimestamp(String registTimestamp) {
        params.put(REGIST_TIME, registTimestamp);
    }

    public void setOther(String other) {
        params.put("other", other);
    }

    public void setSubAppId(String subAppId) {
        params.put(SUB_APP_ID, subAppId);
    }

    public void setStep(String step) {
        params.put(STEP, step);
    }

    public void setSubStep(String subStep) {
        params.put(SUB_STEP, subStep);
    }

    public void setOrderID(String orderID) {
        params.put("order_id", orderID);
    }

    public void setPrice(String price) {
        params.put(PRICE, price);
    }

    public void setProductCount(String productCount) {
        params.put("product_count", productCount);
    }

    public void setCoinNum(String coinNum) {
        params.put("coin_num", coinNum);
    }

    public void setProductType(String productType) {
        params.put("product_type", productType);
    }

    public void setCurrency(String currency) {
        params.put("currency", currency);
    }

    public void setCustomEventName(String customEventName) {
        params.put(CUSTOM_EVENT_NAME, customEventName);
    }

    public void setCustomEventToken(String customEventToken) {
        params.put(CUSTOM_EVENT_TOKEN, customEventToken);
    }

    /**
     * The value set under name, or "" when it was not set.
     */
    public String get(String name) {
        // Unset keys and null values both read as "", so callers never get null from here. For
        // example, get(PRICE) before setPrice gives "".
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /**
     * A copy of the values set, for the event's details.
     */
    public Map<String, String> toMap() {
        // A fresh HashMap on each call, so a caller can add keys, as RSDKPlatform adds lang,
        // without changing this info.
        return new HashMap<String, String>(params);
    }
}
