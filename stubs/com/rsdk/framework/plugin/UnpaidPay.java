package com.rsdk.framework.plugin;

import android.util.Log;

import com.rsdk.framework.controller.PayListener;
import com.rsdk.framework.controller.info.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel's billing service, which is not in this project: nothing can be bought
 * here, so every payment answers unpaid through onPayFail, naming the product.
 */
public class UnpaidPay {
    private static final String TAG = "UnpaidPay";

    public static void pay(ProductInfo productInfo, PayListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("productId", productInfo.getProductId());
            result.put("productName", productInfo.getProductName());
            result.put("msg", "unpaid: no billing service");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "pay answered unpaid: " + result);
        listener.onPayFail(result.toString());
    }
}
