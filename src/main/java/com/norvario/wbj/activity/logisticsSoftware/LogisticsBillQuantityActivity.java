/*
 * Lets the user edit the number of consignment-note copies. The field is prefilled from the
 * BillPrint cached in MyApplication, and a tap on complete posts the company id and the typed
 * count to the server. When ret is 0, the cached BillPrint is updated to match and the screen
 * closes. Any other ret only shows the server message and leaves the screen open.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LogisticsBillQuantityActivity extends BaseActivity {

	@ViewInject(R.id.bill_quantity_edt)private EditText billQtyEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_bill_quantity);
		ViewUtils.inject(this); 
		setImmersiveBar();
		
		BillPrint billPrint = MyApplication.getInstance().getBillPrint();
		// Zero counts as unset, so a cached quantity of 0 leaves the field empty instead of
		// showing "0".
		if(billPrint != null && billPrint.getBill_quantity() != 0) billQtyEdt.setText(String.valueOf(billPrint.getBill_quantity()));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@OnClick(R.id.tv_complete)
	public void completeOnClick(View requestView){
		User user = MyApplication.getInstance().getUser_2();
		
		String billQty = billQtyEdt.getText().toString();
		// Only emptiness is checked here; the text goes to the server exactly as typed.
		if(TextUtils.isEmpty(billQty)) {
			showInfoToast("请填写托运单份数");
			return;
		}
		// With no logged-in user nothing is sent and no message is shown.
		if(user != null) {
			String companyId = user.getCompany_id();
			//修改打印信息
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("companyId", companyId);
			paramMap.put("billQuantity", billQty);
			HttpUtil.post(mContext, ActionURL.MODIFY_BILL_PRINT, paramMap, new CompleteHandler(), "请稍后...");
		}
	}
	
	private class CompleteHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			
			switch (ret) {
			case 0:
				showSuccessToast(message);
				
				// The count is read again from the field, not kept from the request, so it is
				// whatever text the field holds when the response arrives.
				String billQty = billQtyEdt.getText().toString();
				BillPrint billPrint = MyApplication.getInstance().getBillPrint();
				// With no BillPrint cached yet only the server record changes; parseInt throws on
				// text that is not a whole number.
				if (billPrint != null) {
					billPrint.setBill_quantity(Integer.parseInt(billQty));
					MyApplication.getInstance().setBillPrint(billPrint);
				}
				
				finish();
				break;

			default:
				showInfoToast(message);
				break;
			}
		}
	}
}
