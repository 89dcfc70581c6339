/*
 * Shows the conversation list by placing a new ConversationListFragment in a child container on
 * first creation and again each time this fragment is unhidden.
 */
package com.norvario.wbj.activity.driver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvario.wbj.R;
import com.norvario.wbj.fragment.ConversationListFragment;

/**
 * 司机首页“消息”：和货主、物流公司的会话列表
 */
public class MessageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a restore, the child manager brings back the existing list, so none is added here.
		if (savedInstanceState == null) {
			showConversations();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 首页切换选项卡只是隐藏和显示，再次显示时重建列表，带上隐藏期间收到的消息
		if (!hidden) {
			showConversations();
		}
	}

	private void showConversations() {
		// replace removes the previous list instance, so the container holds only one.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.contentlayout, new ConversationListFragment())
				.commit();
	}
}
