package com.mirero.msdk.dialog;

import android.app.Activity;
import android.webkit.WebView;

import com.mirero.msdk.pay.PayAdapterCallback;

/**
 * The MSDK server's web cashier: its page in a WebView, which reaches the adapter through window.msdk
 * (PayAdapterCallback). Closing the dialog cancels the pay.
 */
public class PayDialog extends DialogWindow {

    public PayDialog(Activity activity, String html, PayAdapterCallback callback) {
        super(activity);
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page calls window.msdk.pay(args); only callback's @JavascriptInterface methods are
        // reachable from it.
        webView.addJavascriptInterface(callback, "msdk");
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        setContentView(webView);
        // Back or a touch outside cancels, and the callback reports that as a failed pay.
        setOnCancelListener(callback);
    }
}
