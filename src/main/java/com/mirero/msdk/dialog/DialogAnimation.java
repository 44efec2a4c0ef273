package com.mirero.msdk.dialog;

/**
 * The window animation a DialogWindow shows and hides with.
 */
public class DialogAnimation {

    /**
     * Defaults to the platform's dialog animation; package-private.
     */
    int windowAnimations = android.R.style.Animation_Dialog;
}
