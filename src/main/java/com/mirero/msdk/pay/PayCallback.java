/*
 * Handles the server's reply to an order request started by PayLauncher. On success it builds an
 * MOrderInfo around the server's order number, caches it and tells the third-party plugins. It
 * then fills the caller's roleInfo from the pay params and either opens an HTML pay dialog or
 * calls the adapter's pay directly. Failures go to PayLauncher.notifyPayFailed, and any throwable
 * is rethrown unchanged.
 */
package com.mirero.msdk.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.mirero.msdk.baseadapter.AdapterRegistry;
import com.mirero.msdk.baseadapter.IAdapter;
import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.bean.MOrderInfo;
import com.mirero.msdk.bean.MPayParams;
import com.mirero.msdk.interfaces.IMRequestCallback;
import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.resource.text.TextResources;
import com.mirero.msdk.util.WDLogUtils;
import com.mirero.msdk.util.WDThirdPluginsUtil;
import com.mirero.msdk.util.WDUtil;

import org.json.JSONObject;

final class PayCallback implements IMRequestCallback {

    final MPayParams params;
    /**
     * The same object the caller passed in; on success it is changed in place with role and server
     * data from params.
     */
    final GameRoleInfo roleInfo;
    final Activity activity;

    PayCallback(final MPayParams params, final GameRoleInfo roleInfo, final Activity activity) {
        this.params = params;
        this.roleInfo = roleInfo;
        this.activity = activity;
    }

    @Override
    public final void onMSDKRequestCallback(final int code, final String msg,
            final JSONObject data) {
        try {
            // Only code 200 counts as success. Any other code shows msg as a tip and fails
            // with 11004.
            if (code == 200) {  // 服务器请求成功

                final IAdapter adapter = AdapterRegistry.getAdapter();
                if (null != adapter) {

                    // 构造原始的支付信息
                    final MOrderInfo orderInfo = new MOrderInfo(
                            params.getAmt(),
                            params.getGoodsName(),
                            params.getGoodsDesc(),
                            params.getGoodsId(),
                            params.getGoodsCount(),
                            data.optString("my_order_no"),
                            "", // 订单信息
                            params.getGameExt(),
                            0,
                            params.getExchangeGoldRate(),
                            "",
                            params.getPayType(),
                            params.getGame_sign());
                    WDLogUtils.i(orderInfo.toString());
                    WDLogUtils.i(roleInfo.toString());
                    // The cached order carries the server's my_order_no ("" when absent), unlike
                    // the WD path in PayLauncher, which uses the game's own order number.
                    SaveLocalHelper.getInstance().setUsOrderInfo(orderInfo);
                    WDThirdPluginsUtil.getInstance().onPayRequest(activity, orderInfo);

                    // 构造完整的角色信息
                    roleInfo.setRole_id(params.getRole_id());
                    roleInfo.setRole_name(params.getRole_name());
                    // An empty level becomes 0. Any other text must be an integer: "45" gives 45,
                    // and anything else makes parseInt throw, with the error leaving through
                    // sneakyThrow.
                    roleInfo.setRole_level(TextUtils.isEmpty(params.getRole_level()) ? 0 : Integer.parseInt(params.getRole_level()));
                    roleInfo.setServer_id(params.getServer_id());
                    roleInfo.setServer_name(params.getServer_name());

                    // A status field selects the dialog path, and its value is Base64 text decoded
                    // into the HTML that PayDialog shows. Without status, partner_data must be
                    // present, since getJSONObject throws when it is missing.
                    if (data.has("status")) {
                        final String status = data.getString("status");
                        // base64解码后交给支付弹窗展示
                        final String html = new String(Base64.decode(status.getBytes(), Base64.DEFAULT));
                        PayLauncher.showPayDialog(activity, html, adapter);
                    } else {  // 直接走渠道支付
                        adapter.pay(
                                activity,
                                orderInfo,
                                roleInfo,
                                data.getJSONObject("partner_data"));
                    }

                } else {
                    // Without a registered adapter, the pay fails with 12007 and the localised
                    // m_msg_payment_failed text.
                    PayLauncher.notifyPayFailed(12007, TextResources
                            .getText("m_msg_payment_failed"));
                }
            } else {  // 服务器请求失败
                WDUtil.showTip(activity, msg);
                PayLauncher.notifyPayFailed(11004, msg);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, leaves
        // as it is. The declared RuntimeException return only lets callers write throw.
        throw (T) thrown;
    }

}
