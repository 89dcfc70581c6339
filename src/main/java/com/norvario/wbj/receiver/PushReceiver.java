/*
 * Relays custom push messages to the two home screens by broadcasting each one again under each
 * screen's action. Only the message-received action is handled, and a message without extras is
 * dropped before any broadcast. Both broadcasts use MainActivity's key names, so
 * DriverMainActivity reads the same keys.
 */
package com.norvario.wbj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.norvario.wbj.activity.MainActivity;
import com.norvario.wbj.activity.driver.DriverMainActivity;
import com.norvario.wbj.utils.ExampleUtil;

/**
 * 极光推送自定义消息的广播接收器：把消息转给公司首页（MainActivity）和司机首页（DriverMainActivity）
 * 注册的广播，附加字段（JSON）放在 KEY_EXTRAS 下；两个首页各自只处理自己的 retCode
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			// Extras that are null or only whitespace count as empty, so such messages reach
			// neither screen.
			if (ExampleUtil.isEmpty(extras)) {
				return;
			}
			sendMessage(context, MainActivity.MESSAGE_RECEIVED_ACTION, message, extras);
			sendMessage(context, DriverMainActivity.MESSAGE_RECEIVED_ACTION, message, extras);
		}
	}

	private void sendMessage(Context context, String action, String message, String extras) {
		Intent msgIntent = new Intent(action);
		msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
		msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
		context.sendBroadcast(msgIntent);
	}
}
