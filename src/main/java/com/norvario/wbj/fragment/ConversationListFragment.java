/*
 * Lists chat conversations newest first and keeps the list current while the screen is visible.
 * onResume rebuilds mList from the chat SDK and registers a listener that posts refresh to the
 * main thread; onPause removes it. Each refresh with at least one conversation also asks the
 * server about the listed accounts and stores the replies in infoMap. getShowName reads infoMap
 * when a row is drawn and when a chat is opened, so names replace account ids once that reply
 * arrives.
 */
package com.norvario.wbj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Info;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.response.ResponseInfo;
import com.norvario.wbj.utils.ChatUtil;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会话列表（消息页的第一个选项卡）：按最后一条消息的时间倒序，显示对方的备注或名字、最后一条消息和时间。
 * 名字按环信账号向服务器查询，点击进入聊天。
 */
public class ConversationListFragment extends Fragment {

	@ViewInject(R.id.list)
	ListView listview;
	@ViewInject(R.id.empty_tv)
	TextView emptyTv;

	private Context context;
	private User user;
	/**
	 * Holds only conversations that have a last message; the adapter and the click handler index
	 * into it by row position.
	 */
	private List<EMConversation> mList = new ArrayList<EMConversation>();
	/** 环信账号 -> 个人信息 */
	private Map<String, Info> infoMap = new HashMap<String, Info>();
	private ConversationAdapter mAdapter;

	/** 在前台时收到新消息就重新读取会话 */
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// The chat SDK calls this off the main thread, so the refresh, which updates views, is
			// posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		user = MyApplication.getInstance().getUser_2();
		mAdapter = new ConversationAdapter();
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name passed is whatever is known at tap time; it is still the account id if
				// the info reply has not arrived.
				String username = mList.get(position).conversationId();
				ChatUtil.toChat(context, username, getShowName(username));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天页回来时会话可能有了新消息
		refresh();
		// Registered after the first refresh and removed in onPause, so listeners do not pile up
		// across resumes.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}

	private void refresh() {
		mList.clear();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			// Skipping conversations without a last message also keeps the comparator and getView
			// from reading a null message.
			if (conversation.getLastMessage() != null) {
				mList.add(conversation);
			}
		}
		Collections.sort(mList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				// The arguments are swapped to sort in descending order: a message at 1000 ms
				// sorts before one at 500 ms.
				return Long.compare(c2.getLastMessage().getMsgTime(), c1.getLastMessage().getMsgTime());
			}
		});
		mAdapter.notifyDataSetChanged();
		emptyTv.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
		// With no conversations no request is sent, so an empty account string is never posted.
		if (mList.size() > 0) {
			loadInfo();
		}
	}

	/**
	 * 按环信账号（逗号分隔）查询会话对方的个人信息
	 */
	private void loadInfo() {
		StringBuilder huanxins = new StringBuilder();
		// The ids follow the sorted order; for example "b2,a1" when b2 has the newest message.
		for (EMConversation conversation : mList) {
			if (huanxins.length() > 0) {
				huanxins.append(",");
			}
			huanxins.append(conversation.conversationId());
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("huanxins", huanxins.toString());
		map.put("userId", user.getUser_id());
		map.put("token", user.getToken());
		HttpUtil.post(context, ActionURL.USERINFO, map, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				ResponseInfo response = JsonUtil.fromJson(content, ResponseInfo.class);
				// A non-zero ret or a missing result leaves infoMap as it was, so names shown
				// earlier stay.
				if (response.getRet() == 0 && response.getResult() != null) {
					for (Info info : response.getResult()) {
						// Keyed by the server's chat account, which must equal the conversation id
						// for getShowName to find it.
						infoMap.put(info.getHx_account(), info);
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// 查不到名字时显示环信账号
			}
		});
	}

	/**
	 * 有备注显示备注，否则显示名字，都没有时显示环信账号
	 */
	private String getShowName(String username) {
		Info info = infoMap.get(username);
		if (info != null) {
			if (!TextUtils.isEmpty(info.getMemo())) {
				return info.getMemo();
			}
			if (!TextUtils.isEmpty(info.getName())) {
				return info.getName();
			}
		}
		return username;
	}

	private class ConversationAdapter extends BaseAdapter {
		/**
		 * Shows month, day, hour and minute, without the year; only getView uses this formatter.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ease_conversation_item, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMConversation conversation = getItem(position);
			EMMessage last = conversation.getLastMessage();
			holder.name.setText(getShowName(conversation.conversationId()));
			// Only text messages show their content; any other body type shows an empty line.
			holder.message.setText(last.getBody() instanceof EMTextMessageBody
					? ((EMTextMessageBody) last.getBody()).getMessage() : "");
			holder.time.setText(format.format(new Date(last.getMsgTime())));
			return convertView;
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.message)
		TextView message;
		@ViewInject(R.id.time)
		TextView time;
	}
}
