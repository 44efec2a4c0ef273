package com.mirero.msdk.dialog;

import android.view.Gravity;

/**
 * How a DialogWindow sits on the screen: its share of the screen's width and height, where, and whether
 * back or a touch outside cancels it.
 */
public class DialogConfig {

    /**
     * On a 1080×1920 screen the dialog is 972×1536 pixels.
     */
    float widthScale = 0.9f;
    float heightScale = 0.8f;
    int gravity = Gravity.CENTER;
    boolean cancelable = true;
}
