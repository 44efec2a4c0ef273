package com.rsdk.framework.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.rsdk.framework.controller.ShareListener;
import com.rsdk.framework.controller.info.ShareInfo;

/**
 * Stand-in for the channel's social share service, which is not in this project: it hands the
 * caption, description and link to the system's share sheet (an ACTION_SEND chooser) and answers
 * success, with the link, once the sheet is shown.
 */
public class SystemShare {

    public static void share(Activity activity, ShareInfo shareInfo, ShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getCaption());
        send.putExtra(Intent.EXTRA_TEXT, shareInfo.getDescription() + "\n" + shareInfo.getLink());
        try {
            activity.startActivity(Intent.createChooser(send, shareInfo.getCaption()));
            listener.onShareSuccess(shareInfo.getLink());
        } catch (ActivityNotFoundException e) {
            listener.onShareFail(e.getMessage());
        }
    }
}
