/*
 * Lists a company's freight routes, one Line per row. Each row shows the start and stop
 * institutions, heavy and light cargo prices, and evaluation and accepted counts. Row actions open
 * today's dispatches, evaluations or accepted orders, expand a detail panel, edit the route
 * through AddLineActivity, share a link, or delete it after confirmation. A delete sends a request
 * with the user read from MyApplication when the adapter was built. On a ret of 0 the route is
 * removed from the list passed to the constructor, which the caller also holds, and the list
 * redraws.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.order.EvaluateListActivity;
import com.norvario.wbj.activity.route.AcceptedLineActivity;
import com.norvario.wbj.activity.route.AddLineActivity;
import com.norvario.wbj.activity.route.LineListActivity;
import com.norvario.wbj.activity.route.ToDayFaCarActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.Line;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LineListAdapter extends BaseAdapter {
   /**
    * Read again from MyApplication on each share, so the shared title and logo follow the company
    * stored at that moment.
    */
   private Company company;
	public LineListAdapter(Context context, List<Line> list) {
		super();
		this.context = context;
		this.list = list;
		// Read once here, so every delete request uses the id and token of the user stored when
		// the adapter was created.
		user=MyApplication.getInstance().getUser_2();
	}
	private User user;
	private Context context;
	private List<Line> list;
	private boolean isclick=true;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Line getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_line, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Collapsed on every bind so a recycled view does not carry an expanded panel into another
		// row. Scrolling a row out and back in therefore closes it.
		holder.lineLy.setVisibility(View.GONE);
		
		final Line line = list.get(position);
		if (line != null) {
			holder.startCity.setText(line.getStart_name());
			holder.stopCity.setText(line.getStop_name());	
			// Only status 1 enables the icon button. Any other status disables it.
			if (line.getStatus()==1) {
				holder.image.setEnabled(true);
			}else{
				holder.image.setEnabled(false);
			}
		
	      // Contacts may hold several comma-separated names, and only the first is shown. For
	      // "A,B" the label gets "A". A null value takes the else branch, and string concatenation
	      // renders it as "null".
	      String contact1 =line.getStart_institution().getContacts();
			if(!TextUtils.isEmpty(contact1) && contact1.contains(",")){
			  String[] key=contact1.split(",");
			  holder.linkman1.setText("联系人："+key[0]);
			}else{
				holder.linkman1.setText("联系人："+contact1);	
			}
		// Uses the same first-of-comma-list rule as the contacts, for the start institution's
		// phone.
		String phone1 =line.getStart_institution().getContact_phone();
		if(!TextUtils.isEmpty(phone1) && phone1.contains(",")){
			String[] key=phone1.split(",");
			holder.phone1.setText("电话："+key[0]);
		}else{
			holder.phone1.setText("电话："+phone1);	
		}
			holder.address1.setText("地址："+line.getStart_institution().getAddress());
		
			// Applies the contact and phone rules above to the stop institution.
			String contact2=line.getStop_institution().getContacts();
			if(!TextUtils.isEmpty(contact2) && contact2.contains(",")){
			 String[] key=contact2.split(",");
				holder.linkman2.setText("联系人："+key[0]);
			}else{
			
				holder.linkman2.setText("联系人："+contact2);
			}
			
		String phone2 = line.getStop_institution().getContact_phone();
		if(!TextUtils.isEmpty(phone2) && phone2.contains(",")){
			String[] key=phone2.split(",");
			holder.phone2.setText("电话："+key[0]);
		}else{
			holder.phone2.setText("电话："+phone2);
		}

			holder.address2.setText("地址："+line.getStop_institution().getAddress());
			// A zero price is shown as negotiable. Any other value is shown with the unit, so 150
			// gives "重货：150元".
			if (line.getHeavy_cargo()==0) {
				holder.weight.setText("重货：面议");
			}else{
				holder.weight.setText("重货："+line.getHeavy_cargo()+"元");
			}
			
			
			if (line.getLight_cargo()==0) {
				holder.cargo.setText("轻货：面议");
			}else{
		     	holder.cargo.setText("轻货："+line.getLight_cargo()+"元");
			}
			holder.evaluate.setText("评价("+line.getEvaluateCount()+")");
			holder.accept.setText("已受理("+line.getAcceptedCount()+")");
			// Each navigation listener passes this row's line id under the extra key "lineId".
			holder.today.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, ToDayFaCarActivity.class).putExtra("lineId", line.getLine_id()));
				}
			});
			holder.evaluate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,EvaluateListActivity.class).putExtra("lineId", line.getLine_id()));
				}
			});
			holder.accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, AcceptedLineActivity.class).putExtra("lineId", line.getLine_id()));
				}
			});
			 // A final copy lets the click listener reach this row's holder, so the toggle acts on
			 // the row that was tapped.
			 final ViewHolder holder1=holder;
			holder.more.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Each row opens or closes by its own state, so an open row elsewhere does not
					// turn this tap into a collapse.
					if (holder1.lineLy.getVisibility() != View.VISIBLE) {
						holder1.lineLy.setVisibility(View.VISIBLE);
						isclick=false;
					}else{
						holder1.lineLy.setVisibility(View.GONE);
						isclick=true;
					}
				}
			});
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirm closes the dialog and sends the delete request. Cancel only closes
					// it.
					final ConfirmDialog commonDialog=new ConfirmDialog(context, "确定删除该线路吗？", "确定", "取消");
					commonDialog.show();
					commonDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
						
						@Override
						public boolean doConfirm() {
							commonDialog.dismiss();
							delete(line);
							return true;
						}
						
						@Override
						public boolean doCancel() {
							commonDialog.dismiss();
							return false;
						}
					});
					
				}
			});
			
			holder.edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((LineListActivity) context).startActivityForResult(new Intent(context,
							AddLineActivity.class).putExtra("line", line),1915);
	
				}
			});
			
			// 分享
			holder.share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title reads "start->stop". The URL carries companyId and lineId as query
					// parameters after ActionURL.LINESHARE.
					String shareTitle = line.getStart_name() + "->"
							+ line.getStop_name();
					String shareUrl = ActionURL.LINESHARE + "?companyId="
							+ line.getCompany_id() + "&lineId="+line.getLine_id()+"&from=singlemessage&isappinstalled=1";

					share(shareTitle, shareUrl);
				}
			});
		}
		return convertView;
	}
	private void share(String shareTitle,
			String shareUrl) {
		// Builds a share panel. When no company is stored, the panel opens with none of the title,
		// text, URL or image set.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享的信息里面得有该企业的相关信息
		company = MyApplication.getInstance().getCompany();
		if (company != null) {
			oks.setTitle(company.getName());// 标题
			oks.setTitleUrl(shareUrl);// 标题链接的地址
			oks.setText(shareTitle);// 分享内容
			oks.setUrl(shareUrl);
			oks.setSite(context.getString(R.string.app_name));
			oks.setSiteUrl(shareUrl);
			// The logo path is appended directly to ActionURL.URL.
			oks.setImageUrl(ActionURL.URL + company.getLogo());
		}
		oks.show(context);
	}

	// 删除路线
	private void delete(final Line line) {
		// Sent through HttpUtil.get with lineId, userId and token. The result is handled by
		// DeteleListHandler.
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("lineId", line.getLine_id());
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		HttpUtil.get(context,ActionURL.DELETE_LINELIST, requestMap, new DeteleListHandler(line));
	}

	/**
	 * Keeps the Line being deleted so a success response can remove exactly that item.
	 */
	private class DeteleListHandler extends HttpResponseHandler {
		private Line line;
		  public DeteleListHandler(Line line) {
			this.line=line;
		}
		@Override
		public void onFailure(Throwable error) {

		}

		@Override
		public void onSuccess(String content) throws Exception {
			// ret 0 means the route was deleted. Any other ret shows the server's message and
			// keeps the row.
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
		     String message = object.optString("message");
			switch (ret) {
			case 0: {
				BaseActivity.showSuccessToast("已删除");		
				// Removes the first element equal to line from the list shared with the caller,
				// then redraws.
				list.remove(line);
				notifyDataSetChanged();
				break;
			}
			default:
				BaseActivity.showInfoToast(message);
				break;
			}
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_startcity)
		TextView startCity;
		@ViewInject(R.id.tv_stopcity)
		TextView stopCity;
		@ViewInject(R.id.tv_address1)
		TextView address1;
		@ViewInject(R.id.tv_address2)
		TextView address2;
		@ViewInject(R.id.tv_cargo)
		TextView cargo;
		@ViewInject(R.id.tv_weight)
		TextView weight;
		@ViewInject(R.id.image_icon)
		ImageButton image;
		@ViewInject(R.id.tv_more)
		TextView more;
		@ViewInject(R.id.line_ly)
		LinearLayout lineLy;
		@ViewInject(R.id.tv_linkman1)
		TextView linkman1;
		@ViewInject(R.id.tv_linkman_phone1)
		TextView phone1;
		@ViewInject(R.id.tv_linkman2)
		TextView linkman2;
		@ViewInject(R.id.tv_linkman_phone2)
		TextView phone2;
		@ViewInject(R.id.tv_delete)
		TextView delete;
		@ViewInject(R.id.tv_edit)
		TextView edit;
		@ViewInject(R.id.tv_accept)
		TextView accept;
		@ViewInject(R.id.tv_evaluate)
		TextView evaluate;
		@ViewInject(R.id.tv_share)
		TextView share;
		@ViewInject(R.id.tv_today)
		TextView today;
	}

}
