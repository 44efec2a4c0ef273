package com.mirero.msdk.baseadapter;

import android.app.Activity;

import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.bean.MOrderInfo;

import org.json.JSONObject;

/**
 * What the pay launch asks of a channel adapter.
 */
public interface IAdapter {

    /** Pays the order through the channel; jsPayArgs are the pay extras or the server's partner_data. */
    void pay(Activity activity, MOrderInfo orderInfo, GameRoleInfo roleInfo, JSONObject jsPayArgs);

    /** Called instead of placing the order when the channel takes over pay (msdk_invade_fs_pay). */
    void customFsPayLogic(Activity activity);
}
