/*
 * Shows contact details for everyone the user has a chat conversation with. On every resume,
 * loadData joins the conversation account ids into one comma-separated string and posts it with
 * the user's id and token. ClientHandler then replaces mList with the server result, and the
 * adapter, which reads mList directly, redraws. Views are injected in onCreateView, while context,
 * user and the adapter are set in onActivityCreated, before onResume triggers the first load.
 * Tapping a row opens the detail screen for that row's chat account.
 */
package com.norvario.wbj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.message.ChatDetailActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Info;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.response.ResponseInfo;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 客户（消息页的第二个选项卡）：聊过天的客户的个人信息（头像、名字、备注、公司、电话），
 * 按会话的环信账号向服务器查询；点击打开个人信息，可在那里设置备注。
 */
public class ClientFragment extends Fragment {

	@ViewInject(R.id.contact_list)
	ListView listview;
	@ViewInject(R.id.empty_tv)
	TextView emptyTv;

	private Context context;
	private User user;
	/**
	 * Shared by the adapter and the click handler; a row's position is its index in this list.
	 */
	private List<Info> mList = new ArrayList<Info>();
	private ClientAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_client, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// This user's id and token are sent with each info request.
		user = MyApplication.getInstance().getUser_2();
		mAdapter = new ClientAdapter();
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's position is used directly as the mList index, and that entry's
				// chat account is passed to the detail screen.
				startActivity(new Intent(context, ChatDetailActivity.class)
						.putExtra("username", mList.get(position).getHx_account()));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从个人信息页回来时备注可能改了
		loadData();
	}

	private void loadData() {
		StringBuilder huanxins = new StringBuilder();
		// Conversations with accounts a1 and b2 give "a1,b2": a comma goes before every id except
		// the first.
		for (String username : EMClient.getInstance().chatManager().getAllConversations().keySet()) {
			if (huanxins.length() > 0) {
				huanxins.append(",");
			}
			huanxins.append(username);
		}
		// 没有聊过天就没有客户，不用请求
		if (huanxins.length() == 0) {
			// Clearing here keeps contacts from an earlier load from staying on screen once all
			// conversations are gone.
			mList.clear();
			mAdapter.notifyDataSetChanged();
			emptyTv.setVisibility(View.VISIBLE);
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("huanxins", huanxins.toString());
		map.put("userId", user.getUser_id());
		map.put("token", user.getToken());
		// The reply is handled by ClientHandler; the previous rows stay on screen until it
		// arrives.
		HttpUtil.post(context, ActionURL.USERINFO, map, new ClientHandler());
	}

	private class ClientHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseInfo response = JsonUtil.fromJson(content, ResponseInfo.class);
			// ret 0 means success. Any other value shows the server message and leaves the current
			// list unchanged.
			switch (response.getRet()) {
			case 0:
				mList.clear();
				// A missing result is treated as an empty list, which shows the empty hint.
				if (response.getResult() != null) {
					mList.addAll(response.getResult());
				}
				mAdapter.notifyDataSetChanged();
				emptyTv.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			default:
				BaseActivity.showInfoToast(response.getMessage());
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// On failure the rows from the last success stay, and the hint appears only when there
			// are none.
			emptyTv.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class ClientAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Info getItem(int position) {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.item_client, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Info info = getItem(position);
			// 有备注时备注作标题，名字放在备注栏
			if (!TextUtils.isEmpty(info.getMemo())) {
				holder.name.setText(info.getMemo());
				holder.remark.setText(info.getName());
			} else {
				holder.name.setText(info.getName());
				holder.remark.setText("");
			}
			holder.company.setText(info.getCompanyName());
			holder.phone.setText(info.getMobile());
			if (!TextUtils.isEmpty(info.getImage())) {
				// A path containing "http" is used as is; any other path is appended to the server
				// base URL. If loading fails, the default head icon is shown.
				String image = info.getImage().contains("http") ? info.getImage() : ActionURL.URL + info.getImage();
				Picasso.with(context).load(image).error(R.drawable.head_icon).fit().centerInside().into(holder.head);
			} else {
				// Resetting the icon stops a recycled row from showing the previous contact's
				// avatar.
				holder.head.setImageResource(R.drawable.head_icon);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.img_head)
		ImageView head;
		@ViewInject(R.id.tv_name)
		TextView name;
		@ViewInject(R.id.tv_remark)
		TextView remark;
		@ViewInject(R.id.tv_companyName)
		TextView company;
		@ViewInject(R.id.tv_phone)
		TextView phone;
	}
}
