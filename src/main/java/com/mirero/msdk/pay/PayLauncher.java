/*
 * Entry point for a game's pay request. pay validates the params, drops calls that come less than
 * 1200 ms apart, and caches the params and role. It then either hands control to the adapter's
 * custom logic or continues in startPayOrder. startPayOrder either pays at once through the
 * adapter with a locally built order on the WD platform, or reports a start_pay event and asks the
 * server for an order, whose reply PayCallback handles. Failures reach the game through
 * notifyPayFailed.
 */
package com.mirero.msdk.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.mirero.msdk.baseadapter.AdapterRegistry;
import com.mirero.msdk.baseadapter.IAdapter;
import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.bean.MOrderInfo;
import com.mirero.msdk.bean.MPayParams;
import com.mirero.msdk.dialog.DialogAnimation;
import com.mirero.msdk.dialog.DialogConfig;
import com.mirero.msdk.dialog.DialogWindow;
import com.mirero.msdk.dialog.PayDialog;
import com.mirero.msdk.listener.MSDKListener;
import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.request.PayProcessor;
import com.mirero.msdk.resource.text.TextResources;
import com.mirero.msdk.util.EventReporter;
import com.mirero.msdk.util.WDLogUtils;
import com.mirero.msdk.util.WDThirdPluginsUtil;
import com.mirero.msdk.util.WDUtil;

import java.util.HashMap;
import java.util.Map;

public final class PayLauncher {

    /**
     * Static, so only the most recent dialog is tracked across all calls and activities.
     */
    static PayDialog payDialog;

    /**
     * Time of the last accepted call, shared by all callers. It moves only when a call gets
     * through. With calls at 0, 1000 and 1300 ms, the second is dropped and the third is accepted,
     * since 1300 - 0 >= 1200.
     */
    private static long lastPayTime = 0L;

    public static void pay(final Activity activity, final MPayParams params, final GameRoleInfo roleInfo) {
        // 校验支付参数
        final String msg = params.checkParam();
        // Any non-empty text from checkParam is a validation error, reported as 12007 before the
        // throttle, so rejected calls never move lastPayTime.
        if (!TextUtils.isEmpty(msg)) {
            notifyPayFailed(12007, msg);
            return;
        }

        // 短时间内重复调用则忽略
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastPayTime < 1200) {
            WDLogUtils.d("频繁调用支付接口 请稍候重试");
            return;
        }
        lastPayTime = System.currentTimeMillis();

        // 缓存支付参数和角色信息
        SaveLocalHelper.getInstance().setCsFsPayParams(params);
        // Cached on every path, including the hand-off to customFsPayLogic, which receives only
        // the activity.
        SaveLocalHelper.getInstance().setCsGameRoleInfo(roleInfo);

        // 渠道工程接管支付时交由渠道侧发起
        if (SaveLocalHelper.getInstance().isInvadeFsPay()) {
            WDLogUtils.i("当前渠道工程介入聚合支付 后续支付由渠道工程侧发起！！！");
            AdapterRegistry.getAdapter().customFsPayLogic(activity);
            return;
        }

        startPayOrder(activity, params, roleInfo);
    }

    /**
     * 开始执行支付前的下单
     */
    public static void startPayOrder(final Activity activity, final MPayParams params, final GameRoleInfo roleInfo) {
        // On the WD platform no server order is requested. The game's own order number is used,
        // and the pay extras cached in SaveLocalHelper become the adapter's JSON args.
        if (WDUtil.isWDPlatform()) {  // WD平台直接走渠道支付

            final IAdapter adapter = AdapterRegistry.getAdapter();
            if (adapter != null) {

                // 构造原始的支付信息
                final MOrderInfo orderInfo = new MOrderInfo(
                        params.getAmt(),
                        params.getGoodsName(),
                        params.getGoodsDesc(),
                        params.getGoodsId(),
                        params.getGoodsCount(),
                        params.getGameOrderNo(),
                        "", // 订单信息
                        params.getGameExt(),
                        0,
                        params.getExchangeGoldRate(),
                        "",
                        params.getPayType(),
                        params.getGame_sign());

                SaveLocalHelper.getInstance().setUsOrderInfo(orderInfo);
                WDThirdPluginsUtil.getInstance().onPayRequest(activity, orderInfo);

                // 构造完整的角色信息
                roleInfo.setRole_id(params.getRole_id());
                roleInfo.setRole_name(params.getRole_name());
                // Same level rule as in PayCallback: empty gives 0, and any other text must parse
                // as an integer.
                roleInfo.setRole_level(TextUtils.isEmpty(params.getRole_level()) ? 0 : Integer.parseInt(params.getRole_level()));
                roleInfo.setServer_id(params.getServer_id());
                roleInfo.setServer_name(params.getServer_name());
                adapter.pay(
                        activity,
                        orderInfo,
                        roleInfo,
                        WDUtil.getJsonObjectMap(SaveLocalHelper.getInstance().getUsPayExts()));
            } else {
                notifyPayFailed(12007, TextResources
                        .getText("m_msg_payment_failed"));
            }
        } else {  // cs的支付渠道

            // 上报 start_pay 埋点
            final Map<String, Object> eventParamsMap = new HashMap<String, Object>();
            // The amount is converted to cents and rounded, so 9.99 gives 999 whatever the float
            // error of the product.
            eventParamsMap.put("price", (int) Math.round(params.getAmt() * 100));
            eventParamsMap.put("item_id", params.getGoodsId());
            eventParamsMap.put("item_name", params.getGoodsName());
            eventParamsMap.put("item_count", params.getGoodsCount());
            // Optional fields go into the event only when set. Role level and VIP level are
            // skipped when their text is empty or "0".
            if (!TextUtils.isEmpty(params.getRole_id())) eventParamsMap.put("role_id", params.getRole_id());
            if (!(TextUtils.isEmpty("" + params.getRole_level()) || "0".equals("" + params.getRole_level()))) eventParamsMap.put("role_level", "" + params.getRole_level());
            if (!(TextUtils.isEmpty("" + roleInfo.getRole_vip()) || "0".equals("" + roleInfo.getRole_vip()))) eventParamsMap.put("vip_level", "" + roleInfo.getRole_vip());
            if (!TextUtils.isEmpty(params.getServer_id())) eventParamsMap.put("zone_id", params.getServer_id());
            // The event is sent before the order request, so it goes out even when the server
            // later rejects the order.
            EventReporter.report(activity, "start_pay", eventParamsMap);

            // 请求服务器订单
            PayProcessor.getInstance().startPay(activity, params, roleInfo, new PayCallback(params, roleInfo, activity));
        }
    }

    /**
     * Always passes 3 as the first argument to onPayFailed. A missing listener is only logged, and
     * exceptions thrown by the listener are logged rather than passed back to the pay flow.
     */
    static void notifyPayFailed(final int errorCode, final String message) {
        try {
            final MSDKListener msdkListener = SaveLocalHelper.getInstance().getUsListener();
            if (msdkListener != null) {
                msdkListener.onPayFailed(3, errorCode, message);
            } else {
                WDLogUtils.e("afterPaySDKFailed，未设置SDK支付监听器,无法回调支付结果");
            }
        } catch (final Exception e) {
            WDLogUtils.e(e.getMessage(), e);
        }
    }

    // 关闭旧的支付弹窗后弹出新的支付选择框
    static void showPayDialog(final Activity activity, final String html, final IAdapter adapter) {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        // The adapter reaches the dialog wrapped in PayAdapterCallback, and FLAG_DIM_BEHIND dims
        // the content behind the window.
        payDialog = new PayDialog(activity, html, new PayAdapterCallback(adapter));
        final DialogWindow dialog = payDialog.config(new DialogConfig()).animation(new DialogAnimation());
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

}
