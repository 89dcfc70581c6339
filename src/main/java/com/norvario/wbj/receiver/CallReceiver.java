/*
 * Broadcast receiver whose only effect is a debug line written through EMLog while DemoHelper
 * reports a logged-in user; without a login, each broadcast is ignored.
 */
package com.norvario.wbj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.util.EMLog;
import com.norvario.wbj.utils.DemoHelper;

/**
 * 电话监听广播
 *
 */
public class CallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        //拨打电话事件传进来
        if (DemoHelper.getInstance().isLoggedIn()) {
            EMLog.d("CallReceiver", "app received a incoming call");
        }
	}


}
