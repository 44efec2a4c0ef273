/*
 * Builds the order request from the game's pay parameters, the role info and the app's package
 * name, and posts it to the /order path through MSDKRequest. The callback then gets the server's
 * code, msg and data on the main thread. Nothing is returned directly.
 */
package com.mirero.msdk.request;

import android.app.Activity;

import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.bean.MPayParams;
import com.mirero.msdk.interfaces.IMRequestCallback;
import com.mirero.msdk.util.WDLogUtils;

import org.json.JSONObject;

/**
 * Places the order at the MSDK server (/order). Its data holds my_order_no and either partner_data for the
 * channel's pay or, for the web cashier, a Base64 "status" page.
 */
public final class PayProcessor {

    /**
     * Created when the class loads, and the private constructor keeps it the only instance.
     */
    private static final PayProcessor INSTANCE = new PayProcessor();

    private PayProcessor() {
    }

    public static PayProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * Sends whatever the body holds. The order's outcome arrives only through callback, later and
     * on the main thread.
     */
    public void startPay(Activity activity, MPayParams params, GameRoleInfo roleInfo, IMRequestCallback callback) {
        final JSONObject body = new JSONObject();
        try {
            body.put("package", activity.getPackageName());
            body.put("amt", params.getAmt());
            body.put("goods_name", params.getGoodsName());
            body.put("goods_desc", params.getGoodsDesc());
            body.put("goods_id", params.getGoodsId());
            body.put("goods_count", params.getGoodsCount());
            body.put("game_order_no", params.getGameOrderNo());
            body.put("game_ext", params.getGameExt());
            body.put("exchange_gold_rate", params.getExchangeGoldRate());
            body.put("pay_type", params.getPayType());
            body.put("game_sign", params.getGame_sign());
            body.put("role_id", params.getRole_id());
            body.put("role_name", params.getRole_name());
            body.put("role_level", params.getRole_level());
            // The VIP level comes from roleInfo, while every other role and server field comes
            // from params.
            body.put("role_vip", roleInfo.getRole_vip());
            body.put("server_id", params.getServer_id());
            body.put("server_name", params.getServer_name());
        } catch (Exception e) {
            WDLogUtils.e("下单参数错误", e);
        }
        WDLogUtils.d("请求MSDK订单 " + body);
        MSDKRequest.post("/order", body, callback);
    }
}
