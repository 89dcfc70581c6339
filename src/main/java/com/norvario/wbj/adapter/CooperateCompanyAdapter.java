/*
 * Lists the driver's partner companies, each row with a logo, contact details, call and chat
 * buttons, a history-orders button and a monitoring switch. Flipping the switch posts the
 * company's stored monitor state to the server along with the logged-in user's token. A successful
 * reply flips that state in the model and redraws the list, and turning monitoring off is also
 * reported through a static listener. A failed reply or a network error shows an error toast and
 * asks the host through OnToggleFailedCallBack to refresh, because the switch then no longer
 * matches the model.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.driver.DriverHistoryOrderActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CooperateCompany;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.ChatUtil;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

public class CooperateCompanyAdapter extends BaseAdapter{
	private Context context;
	private List<CooperateCompany> list;
	private BitmapUtils bitmapUtils;
	private OnToggleFailedCallBack onToggleFailedCallBack;
	/**
	 * Static, so one listener is shared by all instances, and the last one set receives every
	 * close event.
	 */
	private static OnCloseMonitorListener onCloseMonitorListener;
	
	
	public void setOnToggleFailedCallBack(
			OnToggleFailedCallBack onToggleFailedCallBack) {
		this.onToggleFailedCallBack = onToggleFailedCallBack;
	}
	public static void setOnCloseMonitorListener(
			OnCloseMonitorListener onCloseMonitorListener) {
		CooperateCompanyAdapter.onCloseMonitorListener = onCloseMonitorListener;
	}
	public CooperateCompanyAdapter(Context context, List<CooperateCompany> list){
		this.context=context;
		this.list=list;
		bitmapUtils=new BitmapUtils(context);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(false);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_cooperate_company, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		final CooperateCompany cc=list.get(position);
		if(cc!=null){
			// The logo is only loaded when the path is not empty, otherwise the image of a
			// recycled row is cleared.
			if (!TextUtils.isEmpty(cc.getLogo())) {
				// The logo field holds a path that is appended to the base ActionURL.URL.
				String url=ActionURL.URL+cc.getLogo();
				bitmapUtils.display(holder.logoImg, url);
			}else {
				holder.logoImg.setImageDrawable(null);
			}
			holder.nameTv.setText(cc.getCompanyName());
			holder.linkmanTv.setText(cc.getName());
			// The mobile number is shown with a fixed phone label in front of it.
			holder.linkmanMobileTv.setText("电话："+cc.getMobile());
			holder.phoneImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhoneUtil.callToContact(context, cc.getMobile());
				}
			});
			holder.msgImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChatUtil.toChat(context, cc.getHx_account(), cc.getName());
				}
			});
			// Only the value 1 counts as on. The adapter itself writes -1 for off.
			// The listener from a recycled row is taken off first, so setChecked sends no toggle
			// request for the company the row showed before.
			holder.monitorBtn.setOnCheckedChangeListener(null);
			if (cc.getMonitor_switch()==1) {
				holder.monitorBtn.setChecked(true);
			}else{
				holder.monitorBtn.setChecked(false);
			}
			holder.monitorBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged( CompoundButton buttonView,
						boolean isChecked) {
					// With no logged-in user no request is sent, and the switch stays in its new
					// position without any change to the model.
					User user=MyApplication.getInstance().getUser_2();
					if(user!=null){
						HashMap<String, Object> requestMap=new HashMap<>();
						requestMap.put("companyId", cc.getCompanyId());
						requestMap.put("driverId", cc.getDriverId());
						requestMap.put("driverVehicleId", cc.getDriverVehicleId());
						// The stored value is still the state before this toggle, so the server is
						// told what to flip from.
						requestMap.put("monitorSwitch", cc.getMonitor_switch());
						requestMap.put("token", user.getToken());
						requestMap.put("driverName", user.getName());
						HttpUtil.post(context, ActionURL.TOGGLE_MONITOR, requestMap, new HttpResponseHandler(){
							@Override
							public void onSuccess(String content) throws Exception {
								YYResponseData responseData=YYResponseData.parseJsonString(content);
								// Only ret 0 counts as success. The row's stored state is flipped
								// from 1 to -1 or from any other value to 1, so two toggles bring
								// it back to 1.
								if(responseData.getRet()==0){
									BaseActivity.showInfoToast(responseData.getMessage());
									if (cc.getMonitor_switch()==1) {//开启监控---->关闭监控
										list.get(position).setMonitor_switch(-1);
										if (onCloseMonitorListener!=null) {
											onCloseMonitorListener.onCloseMonitorSuccess(cc.getCompanyId());
										}
									}else {
										list.get(position).setMonitor_switch(1);
									}
									// Redraws from the updated model, so the rebind puts the
									// switch in line with the new stored state.
									notifyDataSetChanged();
								}else {
									// The switch keeps its toggled position while the model keeps
									// the old value, so the host callback is the way to bring them
									// back in line.
									BaseActivity.showErrorToast("操作失败");
									if (onToggleFailedCallBack!=null) {
										onToggleFailedCallBack.onFailedRefresh();
									}
								}
							}
							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								BaseActivity.showErrorToast("网络异常");
								if (onToggleFailedCallBack!=null) {
									onToggleFailedCallBack.onFailedRefresh();
								}
							}
						});
					}
				}
			});
			holder.lsddImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the driver's order history for this company, with its id passed as the
					// companyId extra.
					context.startActivity(new Intent(context,DriverHistoryOrderActivity.class).putExtra("companyId", cc.getCompanyId()));
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller has to trigger
	 * the redraw.
	 */
	public void setList(List<CooperateCompany> list) {
		this.list=list;
	}
	
	public interface OnCloseMonitorListener{
		void onCloseMonitorSuccess(String cooperateId);
	}
	public interface OnToggleFailedCallBack{
		void onFailedRefresh();
	}
	private class ViewHolder {
		@ViewInject(value=R.id.tv_name)
		private TextView nameTv;
		@ViewInject(value=R.id.tv_linkman)
		private TextView linkmanTv;
		@ViewInject(value=R.id.tv_linkman_mobile)
		private TextView linkmanMobileTv;
		@ViewInject(value=R.id.img_msg)
		private ImageView msgImg;
		@ViewInject(value=R.id.img_phone)
		private ImageView phoneImg;
		@ViewInject(value=R.id.img_logo)
		private ImageView logoImg;
		@ViewInject(value=R.id.monitor_switch)
		private ToggleButton monitorBtn;
		@ViewInject(value=R.id.img_lsdd)
		private ImageView lsddImg;
	}
}
