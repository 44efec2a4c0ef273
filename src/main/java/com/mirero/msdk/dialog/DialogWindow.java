/*
 * A title-less dialog tied to its activity. config sets size, gravity and cancel rules. animation
 * sets the window animation. Each returns the dialog so calls chain.
 */
package com.mirero.msdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * The SDK's dialogs: sized, placed and animated by config and animation, which answer the dialog itself.
 */
public class DialogWindow extends Dialog {

    public DialogWindow(Activity activity) {
        super(activity);
        // Keeps the activity retrievable later through getOwnerActivity.
        setOwnerActivity(activity);
        // Must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public DialogWindow config(DialogConfig config) {
        setCancelable(config.cancelable);
        setCanceledOnTouchOutside(config.cancelable);
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        getWindow().setGravity(config.gravity);
        // On a 1080x1920 screen with the 0.9 and 0.8 defaults, the window is 972x1536, with
        // fractions cut off by the int cast.
        getWindow().setLayout((int) (metrics.widthPixels * config.widthScale), (int) (metrics.heightPixels * config.heightScale));
        return this;
    }

    public DialogWindow animation(DialogAnimation animation) {
        getWindow().setWindowAnimations(animation.windowAnimations);
        return this;
    }
}
