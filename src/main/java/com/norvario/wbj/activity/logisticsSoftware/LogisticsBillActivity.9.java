package com.norvario.wbj.activity.logisticsSoftware;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.CommonDialogItem;
import com.norvario.wbj.bean.JZCity;
import com.norvario.wbj.bean.JZPayModel;
import com.norvario.wbj.bean.JZReceiveType;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.CommonListDialog;
import com.norvario.wbj.dialog.JZCityDialog;
import com.norvario.wbj.dialog.JZPayModelDialog;
import com.norvario.wbj.dialog.JZReceiveTypeDialog;
import com.norvario.wbj.dialog.TranspostWayDialog;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 开单界面
 */
public class LogisticsBillActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

	@ViewInject(R.id.senderName_edt) private EditText senderNameEdt;//发货人
	@ViewInject(R.id.senderPhone_edt) private EditText senderPhoneEdt;//电话
	@ViewInject(R.id.gotterName_edt) private EditText gotterNameEdt;//收货人
	@ViewInject(R.id.gotterPhone_edt) private EditText gotterPhoneEdt;//电话
	@ViewInject(R.id.gotterAddr_edt) private EditText gotterAddrEdt;//地址
	@ViewInject(R.id.goodsName_edt) private EditText goodsNameEdt;//货名
	@ViewInject(R.id.packName_edt) private TextView packNameEdt;//包装
	@ViewInject(R.id.unit_price_edt) private EditText unit_price_edt;//单价
	@ViewInject(R.id.payModel_edt) private TextView payModelEdt;//付款方式
	@ViewInject(R.id.receiveType_edt) private TextView receiveTypeEdt;//收货方式
	@ViewInject(R.id.backBillNO_edt) private TextView backBillNOEdt;//回单方式
	@ViewInject(R.id.transport_way_edt) private TextView transport_way_tv;// 运输方式
	@ViewInject(R.id.startCity_edt) private TextView startCityEdt;
	@ViewInject(R.id.endCity_edt) private TextView endCityEdt;

	private JZCity startCity;
	private JZCity endCity;

	private List<JZCity> jzStartCityList=new ArrayList<>();
	private List<JZCity> jzCityList=new ArrayList<>();

	private JZReceiveType receiveType;
	private JZPayModel payModel;
	private CommonDialogItem backBillNO;
	private CommonDialogItem packName;
	private CommonDialogItem goodsName;
	private CommonDialogItem transportWay;//运输方式

	AlertDialog dialog;

	private User user;

	List<JZPayModel> payList=new ArrayList<JZPayModel>();
	/**
	 * Does nothing without a logged-in user. The request carries the user and company IDs, and the
	 * result is applied asynchronously in onSuccess.
	 */
	private void getPayModelList(){
		if(user!=null){
			HashMap<String,Object> requestMap=new HashMap<String,Object>();
			requestMap.put("userId", user.getUser_id());
			requestMap.put("companyId", user.getCompany_id());
			HttpUtil.post(mContext, ActionURL.PAY_MODEL_LIST, requestMap, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(content);
					// Only ret == 0 replaces payList; on any other result the previous list and
					// selection stay. The first entry flagged as default is preselected and the
					// rest are ignored, and if none is flagged payModel stays unset.
					if (responseData.getRet() == 0) {
						payList = responseData.parseData("result", new TypeToken<List<JZPayModel>>() {});
						for(JZPayModel pay:payList){
							if(pay.isIsDefault()){
								payModelEdt.setText(pay.getPayModeDP());
								payModel=pay;
								break;
							}
						}
					}
				}
			});
		}
	}

	List<JZReceiveType> receiveTypeList=new ArrayList<JZReceiveType>();
	private void getReceiveTypeList(){
		if(user!=null){
			HashMap<String,Object> requestMap=new HashMap<String,Object>();
			requestMap.put("userId", user.getUser_id());
			requestMap.put("companyId", user.getCompany_id());
			HttpUtil.post(mContext, ActionURL.RECEIVE_TYPE_LIST, requestMap, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(content);
					if (responseData.getRet() == 0) {
						// Same rule as the pay list: the first default entry is preselected, and
						// receiveType stays unset when none is flagged.
						receiveTypeList = responseData.parseData("result", new TypeToken<List<JZReceiveType>>() {});
						for(JZReceiveType type:receiveTypeList){
							if(type.isIsDefault()){
								receiveTypeEdt.setText(type.getReceiveTypeDP());
								receiveType=type;
								break;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Fetches the destination cities for the user's institution and then removes the chosen start
	 * city, so a bill cannot have the same start and end.
	 */
	private void getJzCityList(){
		if(user!=null){
			HashMap<String,Object> requestMap=new HashMap<String,Object>();
			requestMap.put("userId",user.getUser_id());
			requestMap.put("mobile",user.getMobile());
			requestMap.put("companyId",user.getCompany_id());
			HttpUtil.post(mContext, ActionURL.GET_INSTITUTION_CITY, requestMap, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData=YYResponseData.parseJsonString(content);
					if(responseData.getRet()==0){
						jzCityList=responseData.parseData("result", new TypeToken<List<JZCity>>(){});
						// drop the start city from the destination list
						Iterator<JZCity> it =jzCityList.iterator();
						while(it.hasNext()){
							JZCity city=it.next();
							// IDs are compared with equals(), not by object identity, because the
							// fetched cities are new objects parsed from the response.
							if(city.getCityID().equals(startCity.getCityID())){
								it.remove();
								break;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * One handler dispatches every listed view; an ID added here also needs a case below, or the
	 * default case ignores it.
	 */
	@OnClick({R.id.sendHistory,R.id.receiveHistory,R.id.btn_upload_pic,R.id.complete_tv,R.id.packName_rel,R.id.goodsName_rel,R.id.payModel_rel,R.id.receiveType_rel,R.id.transport_way_rel,R.id.backBillNO_rel})
	private void switchOnClick(View v){
		switch (v.getId()) {
		case R.id.sendHistory:
			// The request is blocked only when both name and phone are blank; either one alone is
			// enough to search the sender history.
			if(TextUtils.isEmpty(senderNameEdt.getText().toString().trim())&&TextUtils.isEmpty(senderPhoneEdt.getText().toString().trim())){
				showToast("发货单位或者电话不能为空！");
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, SendHistoryActivity.class);
			intent.putExtra("senderName", senderNameEdt.getText().toString().trim());
			intent.putExtra("senderPhone", senderPhoneEdt.getText().toString().trim());
			// Request code 1 routes the result to the history branch of onActivityResult.
			startActivityForResult(intent, 1);
			break;
			case R.id.receiveHistory:
				// As with the sender, either the receiver name or the phone is enough. The phone
				// goes out under the "senderPhone" key, which is the key ReceiveHistoryActivity
				// receives.
				if(TextUtils.isEmpty(gotterNameEdt.getText().toString().trim())&&TextUtils.isEmpty(gotterPhoneEdt.getText().toString().trim())){
					showToast("收货单位或者电话不能为空！");
					return;
				}
				Intent intent2 = new Intent();
				intent2.setClass(this, ReceiveHistoryActivity.class);
				intent2.putExtra("receiveName", gotterNameEdt.getText().toString().trim());
				intent2.putExtra("senderPhone", gotterPhoneEdt.getText().toString().trim());
				startActivityForResult(intent2, 1);
				break;
		case R.id.btn_upload_pic:
			selectImage();
			break;
		case R.id.complete_tv:
			postJZBill();
			break;
		case R.id.packName_rel:
			showPackNameDialog();
			break;
		case R.id.transport_way_rel:
			showTransportWay();
			break;
		case R.id.goodsName_rel:
			showGoodsNameDialog();
			break;
		case R.id.payModel_rel:
			showPayDialog();
			break;
		case R.id.receiveType_rel:
			showReceiveTypeDialog();
			break;
		case R.id.backBillNO_rel:
			showBillBackDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both history screens are started with request code 1, so one branch reads the extras for
		// sender and receiver results alike. Each field is overwritten only when its extra is
		// non-empty, so values already typed stay when the history entry lacks them.
		if(resultCode == RESULT_OK && requestCode == 1){
			String GotterName = data.getStringExtra("GotterName");
			String GotterPhone = data.getStringExtra("GotterPhone");
			String GotterAddr = data.getStringExtra("GotterAddr");
			String GoodsName = data.getStringExtra("GoodsName");
			String PackName = data.getStringExtra("PackName");
			String PriceKGM3Qty = data.getStringExtra("PriceKGM3Qty");
			String PayModeID = data.getStringExtra("PayModeID");
			String ReceiveTypeID = data.getStringExtra("ReceiveTypeID");
			String TransmitTypeID = data.getStringExtra("TransmitTypeID");
			String senderName = data.getStringExtra("senderName");
			String senderPhone = data.getStringExtra("senderPhone");

			if(!StringUtils.isEmpty(senderName)){
				senderNameEdt.setText(senderName);
			}
			if(!StringUtils.isEmpty(senderPhone)){
				senderPhoneEdt.setText(senderPhone);
			}
			if(!StringUtils.isEmpty(GotterName)){
				gotterNameEdt.setText(GotterName);
			}
			if(!StringUtils.isEmpty(GotterPhone)){
				gotterPhoneEdt.setText(GotterPhone);
			}
			if(!StringUtils.isEmpty(GotterAddr)){
				gotterAddrEdt.setText(GotterAddr);
			}
			if(!StringUtils.isEmpty(GoodsName)){
				goodsNameEdt.setText(GoodsName);
			}
			if(!StringUtils.isEmpty(PackName)){
				packNameEdt.setText(PackName);
			}
			if(!StringUtils.isEmpty(PriceKGM3Qty)){
				unit_price_edt.setText(PriceKGM3Qty);
			}
			if(!StringUtils.isEmpty(PayModeID)){
				// Only the last character is tested, so "10" and "0" both show 现付 and "12" shows
				// 月结. An ID ending in any other digit, such as "3", leaves the field's current
				// text as it is. Only the visible text changes here; the payModel field keeps
				// whatever object was chosen before.
				if (PayModeID.endsWith("0")) {
					payModelEdt.setText("现付");
				}else if(PayModeID.endsWith("1")){
					payModelEdt.setText("提付");
				}else if(PayModeID.endsWith("2")){
					payModelEdt.setText("月结");
				}else if(PayModeID.endsWith("4")){
					payModelEdt.setText("回单付");
				}
			}
			if(!StringUtils.isEmpty(ReceiveTypeID)){
				// Same last-character rule: IDs ending in 0 show 送货, IDs ending in 1 show 自提, and
				// any other ending leaves the text unchanged. The receiveType field is not
				// updated.
				if (ReceiveTypeID.endsWith("0")) {
					receiveTypeEdt.setText("送货");
				}else if(ReceiveTypeID.endsWith("1")){
					receiveTypeEdt.setText("自提");
				}
			}
			if(!StringUtils.isEmpty(TransmitTypeID)){
				// Unlike the pay and receive mappings, an unrecognised ending falls back to 汽运, so
				// any non-empty ID always overwrites the text. The transportWay field is not
				// updated.
				if (TransmitTypeID.endsWith("0")) {
					transport_way_tv.setText("汽运");
				}else if(TransmitTypeID.endsWith("1")){
					transport_way_tv.setText("空运");
				}else if(TransmitTypeID.endsWith("2")){
					transport_way_tv.setText("铁路");
				}else if(TransmitTypeID.endsWith("3")){
					transport_way_tv.setText("海运");
				}else{
					transport_way_tv.setText("汽运");
				}
			}
		}
		// This runs for every RESULT_OK, including request code 1 that was handled above, so
		// PhotoUtil also sees the history results and is left to ignore codes it does not own.
		if (resultCode == RESULT_OK) {
			PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@OnClick(R.id.startCity_rel)
	private void showStartCityDialog(final View v){
		// Only users with role type 3 get the start-city picker; for other roles the click does
		// nothing and startCity is left as it is.
		if(user.getRole_type()==3){
			JZCityDialog dialog=new JZCityDialog(this,R.style.confirm_dialog);
			dialog.setList(jzStartCityList);
			// The same list is passed to both setList and setDatas.
			dialog.setDatas(jzStartCityList);
			dialog.setOnItemOnClickListener(new JZCityDialog.OnItemOnClickListener() {
				@Override
				public void onCallBack(JZCity city) {
					// The switch on the clicked view's ID means the callback only writes startCity
					// when it came from startCity_rel.
					switch (v.getId()) {
						case R.id.startCity_rel:
							startCity=city;
							startCityEdt.setText(startCity.getCityName());
							break;
						default:
							break;
					}
				}
			});
			dialog.show();
		}
	}
	@OnClick(R.id.endCity_rel)
	private void showCityDialog(final View v){
		// The end-city picker offers jzCityList, which is empty until getJzCityList succeeds, and
		// any city already removed as the start is not in it.
		JZCityDialog dialog=new JZCityDialog(this,R.style.confirm_dialog);
		dialog.setList(jzCityList);
		dialog.setDatas(jzCityList);
		dialog.setOnItemOnClickListener(new JZCityDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(JZCity city) {
				// The callback writes endCity only for clicks from endCity_rel.
				switch (v.getId()) {
					case R.id.endCity_rel:
						endCity=city;
						endCityEdt.setText(endCity.getCityName());
						break;
					default:
						break;
				}
			}
		});
		dialog.show();
	}

	private void showPayDialog(){
		JZPayModelDialog dialog=new JZPayModelDialog(this,R.style.confirm_dialog);
		// Shows whatever payList holds right now; before the request completes, that is the
		// initial empty list.
		dialog.setDatas(payList);
		dialog.setOnItemOnClickListener(new JZPayModelDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(JZPayModel pay) {
				payModel=pay;
				payModelEdt.setText(pay.getPayModeDP());
			}
		});
		dialog.show();
	}

	private void showReceiveTypeDialog(){
		JZReceiveTypeDialog dialog=new JZReceiveTypeDialog(this,R.style.confirm_dialog);
		// Same as the pay picker: the list is empty until getReceiveTypeList succeeds.
		dialog.setDatas(receiveTypeList);
		dialog.setOnItemOnClickListener(new JZReceiveTypeDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(JZReceiveType receiveTypes) {
				receiveType=receiveTypes;
				receiveTypeEdt.setText(receiveTypes.getReceiveTypeDP());
			}
		});
		dialog.show();
	}

	private void showGoodsNameDialog(){
		// Goods names are a fixed local list. Every item has an empty ID, so only the name tells
		// choices apart.
		CommonListDialog dialog=new CommonListDialog(this,"请选择货名",R.style.confirm_dialog);
		List<CommonDialogItem> goodsNameList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "配件");
		goodsNameList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "日化");
		goodsNameList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "电子");
		goodsNameList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "工具");
		goodsNameList.add(commonDialogItem3);
		CommonDialogItem commonDialogItem4=new CommonDialogItem("", "铝材");
		goodsNameList.add(commonDialogItem4);
		CommonDialogItem commonDialogItem5=new CommonDialogItem("", "地砖");
		goodsNameList.add(commonDialogItem5);
		CommonDialogItem commonDialogItem6=new CommonDialogItem("", "塑板");
		goodsNameList.add(commonDialogItem6);
		CommonDialogItem commonDialogItem7=new CommonDialogItem("", "药");
		goodsNameList.add(commonDialogItem7);
		CommonDialogItem commonDialogItem8=new CommonDialogItem("", "厨具");
		goodsNameList.add(commonDialogItem8);
		CommonDialogItem commonDialogItem9=new CommonDialogItem("", "化工");
		goodsNameList.add(commonDialogItem9);
		CommonDialogItem commonDialogItem10=new CommonDialogItem("", "门");
		goodsNameList.add(commonDialogItem10);
		CommonDialogItem commonDialogItem11=new CommonDialogItem("", "水果");
		goodsNameList.add(commonDialogItem11);
		CommonDialogItem commonDialogItem12=new CommonDialogItem("", "水机");
		goodsNameList.add(commonDialogItem12);
		CommonDialogItem commonDialogItem13=new CommonDialogItem("", "塑料");
		goodsNameList.add(commonDialogItem13);
		CommonDialogItem commonDialogItem14=new CommonDialogItem("", "其它");
		goodsNameList.add(commonDialogItem14);
		dialog.setDatas(goodsNameList);
		dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				goodsName=common;
				goodsNameEdt.setText(common.getName());
			}
		});
		dialog.show();
	}

	private void showPackNameDialog(){
		// Packaging options are a fixed local list with empty IDs. The chosen item is kept in
		// packName and its name is shown.
		CommonListDialog dialog=new CommonListDialog(this,"请选择包装",R.style.confirm_dialog);
		List<CommonDialogItem> packNameList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "托");
		packNameList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "桶");
		packNameList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "纤");
		packNameList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "纸箱");
		packNameList.add(commonDialogItem3);
		CommonDialogItem commonDialogItem4=new CommonDialogItem("", "木箱");
		packNameList.add(commonDialogItem4);
		CommonDialogItem commonDialogItem5=new CommonDialogItem("", "铁箱");
		packNameList.add(commonDialogItem5);
		CommonDialogItem commonDialogItem6=new CommonDialogItem("", "塑料膜");
		packNameList.add(commonDialogItem6);
		CommonDialogItem commonDialogItem7=new CommonDialogItem("", "信封");
		packNameList.add(commonDialogItem7);
		CommonDialogItem commonDialogItem8=new CommonDialogItem("", "布袋");
		packNameList.add(commonDialogItem8);
		CommonDialogItem commonDialogItem9=new CommonDialogItem("", "袋子");
		packNameList.add(commonDialogItem9);
		CommonDialogItem commonDialogItem10=new CommonDialogItem("", "纸膜");
		packNameList.add(commonDialogItem10);
		CommonDialogItem commonDialogItem11=new CommonDialogItem("", "麻袋");
		packNameList.add(commonDialogItem11);
		CommonDialogItem commonDialogItem12=new CommonDialogItem("", "泡沫");
		packNameList.add(commonDialogItem12);
		CommonDialogItem commonDialogItem13=new CommonDialogItem("", "柜");
		packNameList.add(commonDialogItem13);
		CommonDialogItem commonDialogItem14=new CommonDialogItem("", "木盘");
		packNameList.add(commonDialogItem14);
		CommonDialogItem commonDialogItem15=new CommonDialogItem("", "木框");
		packNameList.add(commonDialogItem15);
		CommonDialogItem commonDialogItem16=new CommonDialogItem("", "其它");
		packNameList.add(commonDialogItem16);

		dialog.setDatas(packNameList);
		dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				packName=common;
				packNameEdt.setText(common.getName());
			}
		});
		dialog.show();
	}

	private void showTransportWay(){
		// The options here are in the order 汽运, 海运, 空运, 铁路. This differs from the ID endings read
		// in onActivityResult, where 1 is 空运 and 3 is 海运, so list position must not be treated as
		// that ID.
		TranspostWayDialog dialog=new TranspostWayDialog(this,"请选择运输方式",R.style.confirm_dialog);
		List<CommonDialogItem> billBackList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "汽运");
		billBackList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "海运");
		billBackList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "空运");
		billBackList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "铁路");
		billBackList.add(commonDialogItem3);
		dialog.setDatas(billBackList);
		dialog.setOnItemOnClickListener(new TranspostWayDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				transportWay=common;
				transport_way_tv.setText(common.getName());
			}
		});
		dialog.show();
	}

	private void showBillBackDialog(){
		// Receipt options are a fixed local list with empty IDs. The choice is kept in backBillNO
		// and its name is shown.
		CommonListDialog dialog=new CommonListDialog(this,"请选择回单",R.style.confirm_dialog);
		List<CommonDialogItem> billBackList=new ArrayList<CommonDialogItem>();
		CommonDialogItem commonDialogItem=new CommonDialogItem("", "1份回单");
		billBackList.add(commonDialogItem);
		CommonDialogItem commonDialogItem1=new CommonDialogItem("", "2份回单");
		billBackList.add(commonDialogItem1);
		CommonDialogItem commonDialogItem2=new CommonDialogItem("", "3份回单");
		billBackList.add(commonDialogItem2);
		CommonDialogItem commonDialogItem3=new CommonDialogItem("", "4份回单");
		billBackList.add(commonDialogItem3);
		CommonDialogItem commonDialogItem4=new CommonDialogItem("", "签回单");
		billBackList.add(commonDialogItem4);
		CommonDialogItem commonDialogItem5=new CommonDialogItem("", "签回单盖章");
		billBackList.add(commonDialogItem5);
		CommonDialogItem commonDialogItem6=new CommonDialogItem("", "打收条");
		billBackList.add(commonDialogItem6);
		CommonDialogItem commonDialogItem7=new CommonDialogItem("", "签信封");
		billBackList.add(commonDialogItem7);
		CommonDialogItem commonDialogItem8=new CommonDialogItem("", "签原单");
		billBackList.add(commonDialogItem8);
		dialog.setDatas(billBackList);
		dialog.setOnItemOnClickListener(new CommonListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(CommonDialogItem common) {
				backBillNO=common;
				backBillNOEdt.setText(common.getName());
			}
		});
		dialog.show();
	}
}
