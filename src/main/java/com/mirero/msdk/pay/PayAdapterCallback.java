/*
 * Exposed to the cashier page as window.msdk. pay(args) closes the dialog and, on the UI thread,
 * gives the adapter the cached order and role together with the page's JSON args. Bad args report
 * 12007, and cancelling the dialog reports 13006, both through PayLauncher.notifyPayFailed.
 */
package com.mirero.msdk.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import com.mirero.msdk.baseadapter.IAdapter;
import com.mirero.msdk.dialog.PayDialog;
import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.resource.text.TextResources;
import com.mirero.msdk.util.WDLogUtils;

import org.json.JSONObject;

/**
 * The pay dialog's page as window.msdk: pay(args) hands the cached order and role to the adapter's pay with
 * the page's args; closing the dialog reports a cancel (13006).
 */
public final class PayAdapterCallback implements DialogInterface.OnCancelListener {

    private final IAdapter mAdapter;

    public PayAdapterCallback(IAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * WebView calls JavascriptInterface methods off the UI thread, so the work is posted with
     * runOnUiThread.
     */
    @JavascriptInterface
    public void pay(final String jsPayArgs) {
        final PayDialog dialog = PayLauncher.payDialog;
        final Activity activity = dialog.getOwnerActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismiss does not fire the cancel listener, so a pay started here never reports
                // 13006.
                dialog.dismiss();
                final SaveLocalHelper helper = SaveLocalHelper.getInstance();
                try {
                    // Args that are not a JSON object throw here and are reported as failure
                    // 12007.
                    mAdapter.pay(activity, helper.getUsOrderInfo(), helper.getCsGameRoleInfo(), new JSONObject(jsPayArgs));
                } catch (Exception e) {
                    WDLogUtils.e("收银台支付参数错误", e);
                    PayLauncher.notifyPayFailed(12007, TextResources.getText("m_msg_payment_failed"));
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PayLauncher.notifyPayFailed(13006, "支付取消");
    }
}
