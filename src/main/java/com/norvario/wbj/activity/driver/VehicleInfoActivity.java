/*
 * Shows the driver's vehicle details and lets the driver edit and save them. Creation starts two
 * asynchronous requests: one fills the type list used by the type picker, the other fills the
 * fields, vInfo and typeId from the first vehicle returned. The text of switchTv holds the mode.
 * While it reads "编辑", the fields are read-only and the type picker stays closed; a tap enables
 * three fields and changes the label, and the next tap validates and posts the changes through
 * modifyInfo. ModCarHandler returns to read-only mode only when the server answers ret 0.
 */
package com.norvario.wbj.activity.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CradType;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.VehicleInfo;
import com.norvario.wbj.dialog.CarTypeDialog;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VehicleInfoActivity extends BaseActivity {
	
	@ViewInject(R.id.edt_mobile)
	private EditText mobileEdt;
	@ViewInject(R.id.edt_type)
	private TextView typeEdt;
	@ViewInject(R.id.edt_no)
	private EditText noEdt;
	@ViewInject(R.id.edt_name)
	private EditText nameEdt;
	@ViewInject(R.id.edt_length)
	private EditText lengthEdt;
	@ViewInject(R.id.edit_switch)
	private TextView switchTv;
	
	private String currentName;
	
	private User user;
	/**
	 * Type id sent on save; it is set from the loaded vehicle and replaced whenever a type is
	 * picked in the dialog.
	 */
	private String typeId;
	/**
	 * Filled by getCarTypeList and handed to the type dialog; it is cleared and refilled on each
	 * successful response.
	 */
	private List<CradType> list=new ArrayList<CradType>();
	/**
	 * First vehicle returned by the server; its vehicle id is required before a save request is
	 * sent.
	 */
	private VehicleInfo vInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_info);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}
	private void initView() {
		// Both requests are asynchronous, so their responses can arrive in either order.
		getCarTypeList();
		user=MyApplication.getInstance().getUser_2();
		if (user!=null) {
			String token = user.getToken();
			String userId = user.getUser_id();
			HashMap<String,Object> requestMap=new HashMap<String, Object>();
			requestMap.put("userId", userId);
			requestMap.put("token", token);
			HttpUtil.post(mContext, ActionURL.MYVEHICLEINFO, requestMap, new GetVehicleInfoHandler());
		}
	}
	
	@OnClick({R.id.edit_switch})
	private void SwitchOnClick(View v){
		if (v.getId() == R.id.edit_switch) {
			// The label "编辑" marks read-only mode; the mobile field is not enabled in either mode.
			if (switchTv.getText().toString().equals("编辑")) {
				switchTv.setText("保存");
				noEdt.setEnabled(true);
				nameEdt.setEnabled(true);
				lengthEdt.setEnabled(true);
			}else{
				// In edit mode a second tap saves; the label stays unchanged until the server
				// confirms.
				modifyInfo();
			}
		}
	}
	private void modifyInfo() {
		String name=nameEdt.getText().toString();
		String vehicleNum = noEdt.getText().toString();
		String length = lengthEdt.getText().toString();
		
		// Checks run in this order and stop at the first empty value, each with its own prompt, so
		// a missing type is reported before a missing name.
		if (TextUtils.isEmpty(typeId)) {
			showInfoToast("请选择车型");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			showInfoToast("请填写姓名");
			return;
		}
		if (TextUtils.isEmpty(vehicleNum)) {
			showInfoToast("请填写车牌号");
			return;
		}
		if (TextUtils.isEmpty(length)) {
			showInfoToast("请填写车长");
			return;
		}
		if (user!=null) {
			String token = user.getToken();
			String userId = user.getUser_id();
			// Without a loaded vehicle id nothing is sent and no prompt is shown, for example
			// after the vehicle info request failed.
			if (vInfo!=null&&!TextUtils.isEmpty(vInfo.getVehicle_id())) {
				String vehicleId=vInfo.getVehicle_id();
				HashMap<String, Object> requestMap=new HashMap<String, Object>();
				requestMap.put("userId", userId);
				requestMap.put("vehicleId", vehicleId);
				requestMap.put("name", name);
				requestMap.put("vehicleNumber", vehicleNum);
				requestMap.put("motorcycleTypeId", typeId);
				requestMap.put("length", length);
				requestMap.put("token", token);
				HttpUtil.post(mContext, ActionURL.MODMYCAR, requestMap, new ModCarHandler(), "保存中...");
			}
		}
	}
	
	/**
	 * Reads the current user itself because initView calls it before assigning user.
	 */
	private void getCarTypeList() {
		user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", user.getUser_id());
			requestMap.put("token", user.getToken());

			HttpUtil.post(this, ActionURL.TODAYTYPE, requestMap,
					new HttpResponseHandler() {

						@Override
						public void onSuccess(String content) throws Exception {
							YYResponseData responseData = YYResponseData
									.parseJsonString(content);
							if (responseData.getRet() == 0) {
									// Cleared and refilled in place; a non-zero ret leaves the
									// previous contents, and network failures are not reported.
									list.clear();
									list.addAll(responseData.parseData("result", new TypeToken<List<CradType>>(){}));
							}
						}
					});
		}
	}
	
	@OnClick({R.id.edt_type})
	private void showTypeDialog(View v){
		// The picker opens only in edit mode and shows whatever types have arrived so far.
		if (!switchTv.getText().toString().equals("编辑")) {
			CarTypeDialog dialog=new CarTypeDialog(this, R.style.confirm_dialog);
			dialog.setDatas(list);
			dialog.setOnItemOnClickListener(new CarTypeDialog.OnItemOnClickListener() {
				@Override
				public void onCallBack(CradType cradType) {
					// Picking a type updates the shown name and typeId at once, but nothing is
					// sent until the user saves.
					typeEdt.setText(cradType.getMotorcycle_type_name());
					currentName=cradType.getMotorcycle_type_name();
					typeId=cradType.getMotorcycle_type_id();
				}
			});
			dialog.show();
		}
	}
	/**
	 * Reads ret and message straight from the JSON. Ret 0 shows the server's message, restores the
	 * edit label and makes the three fields read-only again; any other ret keeps edit mode so the
	 * user can correct the values and save again.
	 */
	private class ModCarHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			switch (ret) {
			case 0:
				showSuccessToast(message);
				switchTv.setText("编辑");
				noEdt.setEnabled(false);
				nameEdt.setEnabled(false);
				lengthEdt.setEnabled(false);
				break;
			default:
				showInfoToast(message);
				break;
			}
		}
		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			showErrorToast("请检查您的网络是否正常");
		}
	}
	/**
	 * Parses the result array with Gson and uses only its first element; an empty array leaves the
	 * fields blank and vInfo null, which later stops modifyInfo from sending.
	 */
	private class GetVehicleInfoHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
			case 0:
				String result = object.optString("result");
				Gson gs=new Gson();
				List<VehicleInfo> viList=gs.fromJson(result, new TypeToken<List<VehicleInfo>>(){}.getType());
				if (viList != null && viList.size() > 0) {
					vInfo = viList.get(0);
					if (vInfo!=null) {
						mobileEdt.setText(vInfo.getMobile());
						noEdt.setText(vInfo.getVehicle_number());
						nameEdt.setText(vInfo.getName());
						typeEdt.setText(vInfo.getMotorcycle_type_name());
						// String.valueOf turns the length into text whatever type the bean uses
						// for it.
						lengthEdt.setText(String.valueOf(vInfo.getLength()));
						// Keeping the loaded type id lets a save pass validation without the
						// picker being reopened.
						typeId=vInfo.getMotorcycle_type_id();
					}
				}
				break;
			default:
				showInfoToast(object.optString("message"));
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			// A network failure only shows a toast; the mode and the field contents stay as they
			// were.
			showErrorToast("请检查您的网络是否正常");
		}
	}
}
