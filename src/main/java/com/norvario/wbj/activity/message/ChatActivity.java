/*
 * Shows one conversation with a single chat account and sends plain text messages to it; the
 * account comes from the launching intent, and without one the page closes at once. Opening,
 * resuming, a message arriving while the page is in front, and a send succeeding or failing all go
 * through refreshMessages. It rereads the whole conversation from the chat client into mList and
 * redraws. MessageAdapter renders that list, putting each message on the right or left by sender
 * and adding a time header when the gap to the previous message exceeds five minutes. The receive
 * listener is registered only between onResume and onPause.
 */
package com.norvario.wbj.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 与一个联系人的单聊：显示会话中的消息，发送文本消息。
 * 传入 "userId"（对方环信账号）和 "userName"（标题上显示的名字）。
 */
public class ChatActivity extends BaseActivity {

	/** 两条消息相隔超过该时间（毫秒）才再显示时间 */
	private static final long TIME_INTERVAL = 5 * 60 * 1000;

	@ViewInject(R.id.title_tv)
	TextView titleTv;
	@ViewInject(R.id.message_list)
	ListView listview;
	@ViewInject(R.id.et_sendmessage)
	EditText sendEdt;

	/** 对方的环信账号 */
	private String toChatUsername;
	private MessageAdapter mAdapter;
	/**
	 * Snapshot the adapter reads directly; refreshMessages empties and refills it on every update.
	 */
	private List<EMMessage> mList = new ArrayList<EMMessage>();

	/** 在前台时收到新消息就重新读取会话 */
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// The delivered messages are ignored and the whole conversation is reread instead; the
			// work moves to the UI thread because it changes the adapter's list and the list view.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshMessages();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		ViewUtils.inject(this);
		setImmersiveBar();
		toChatUsername = getIntent().getStringExtra("userId");
		// Finishing here leaves mAdapter null, which is why onResume checks it before refreshing
		// or registering the listener.
		if (TextUtils.isEmpty(toChatUsername)) {
			showErrorToast("用户不存在");
			finish();
			return;
		}
		String userName = getIntent().getStringExtra("userName");
		// Falls back to the account id when no display name was passed.
		titleTv.setText(TextUtils.isEmpty(userName) ? toChatUsername : userName);
		mAdapter = new MessageAdapter();
		listview.setAdapter(mAdapter);
		refreshMessages();
	}

	/**
	 * 重新读取会话中的消息，滚到最后一条
	 */
	private void refreshMessages() {
		mList.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
		// With no conversation yet the list stays empty and no scrolling happens.
		if (conversation != null) {
			mList.addAll(conversation.getAllMessages());
		}
		mAdapter.notifyDataSetChanged();
		if (mList.size() > 0) {
			// Jumps to the newest entry, e.g. with 12 messages it selects position 11.
			listview.setSelection(mList.size() - 1);
		}
	}

	@OnClick(R.id.btn_send)
	public void sendOnClick(View v) {
		String content = sendEdt.getText().toString();
		// Only the emptiness test uses the trimmed text; the message is sent as typed, so "  hi "
		// keeps its spaces.
		if (TextUtils.isEmpty(content.trim())) {
			showInfoToast("不能发送空消息");
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// The status callback is attached before sendMessage is called, so it is in place when
		// this send completes.
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorToast("发送失败：" + error);
						refreshMessages();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		EMClient.getInstance().chatManager().sendMessage(message);
		// Cleared right after the message is queued, before the send result arrives.
		sendEdt.setText("");
	}

	/**
	 * 对方的个人信息（可设置备注）
	 */
	@OnClick(R.id.title_right_tv02)
	public void detailOnClick(View v) {
		// The detail page receives the account under the key "username", not "userId".
		startActivity(new Intent(mContext, ChatDetailActivity.class).putExtra("username", toChatUsername));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// Rereading on every resume picks up messages that arrived while paused, since the
			// listener is not registered then.
			refreshMessages();
			EMClient.getInstance().chatManager().addMessageListener(messageListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the listener is active only while the page
		// is in front.
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}

	private class MessageAdapter extends BaseAdapter {
		private static final int TYPE_SENT = 0;
		private static final int TYPE_RECEIVED = 1;
		/**
		 * Formats time headers as month-day hour:minute.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/** 自己发出的消息靠右显示，对方的靠左 */
		@Override
		public int getItemViewType(int position) {
			String me = EMClient.getInstance().getCurrentUser();
			// Compares the sender with the logged-in account; a null current user makes every row
			// a received one.
			return me != null && me.equals(getItem(position).getFrom()) ? TYPE_SENT : TYPE_RECEIVED;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The layout is chosen only when inflating; recycled rows come from the pool of
				// the same view type.
				int layout = getItemViewType(position) == TYPE_SENT ? R.layout.ease_row_sent_message
						: R.layout.ease_row_received_message;
				convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = getItem(position);
			EMMessageBody body = message.getBody();
			// Messages whose body is not text show an empty bubble.
			holder.contentTv.setText(body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : "");
			// 第一条消息，或与上一条相隔较久时显示时间
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_INTERVAL) {
				// The gap is measured from the previous message, not from the last shown header:
				// messages at 10:00, 10:03 and 10:09 show a header on the first and third only,
				// since 3 minutes is under and 6 minutes over the 300000 ms limit.
				holder.timeTv.setVisibility(View.VISIBLE);
				holder.timeTv.setText(format.format(new Date(message.getMsgTime())));
			} else {
				holder.timeTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Both fields are filled by ViewUtils.inject(holder, convertView) in getView.
	 */
	private class ViewHolder {
		@ViewInject(R.id.timestamp)
		TextView timeTv;
		@ViewInject(R.id.tv_chatcontent)
		TextView contentTv;
	}
}
