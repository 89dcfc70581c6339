/*
 * Shows a form for one day's vehicle dispatch on a route and posts it to the server. The form
 * holds a departure date, light and heavy cargo shortfall, a vehicle type, the vehicle's length
 * and load weight, and a memo. On start it requests the vehicle-type list, which TimeHandler loads
 * into the picker. When the intent carries a "lineId", it also fetches the saved entry, which
 * GetLineHandler writes into the fields through setDate. submit sends the form only when every
 * field is filled, and DayHandler closes the screen once the server accepts it.
 */
package com.norvario.wbj.activity.route;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CradType;
import com.norvario.wbj.bean.Pickers;
import com.norvario.wbj.bean.ToDay;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.PickerScrollView;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.TimeSelector;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToDayFaCarActivity extends BaseActivity {

	@ViewInject(R.id.picker_yes)
	Button bt_yes;

	@ViewInject(R.id.data_txt)
	TextView dataTxt;
	@ViewInject(R.id.light_txt)
	EditText lightEdt;
	@ViewInject(R.id.height_txt)
	EditText heightEdt;
	@ViewInject(R.id.crad_lang_txt)
	EditText cradLangEdt;
	@ViewInject(R.id.pei_zai_weight)
	EditText peiZaiWeightEdt;
	@ViewInject(R.id.type_txt)
	TextView typeTxt;

	@ViewInject(R.id.remark_txt)
	EditText remarkEdt;

	@ViewInject(R.id.picker_rel)
	RelativeLayout picker_rel;
	@ViewInject(R.id.pickerscrlllview)
	PickerScrollView pickerscrlllview;

	private User user;
	private String date;
	private String light;
	private String height;
	private String type;
	private String cradLang;
	private String peizai;
	private String remark;
	/**
	 * Name and id of the vehicle type highlighted in the picker. submit checks the label text, but
	 * it sends typeId.
	 */
	private String currentName;
	private String typeId;
	private InputMethodManager imm;
	/**
	 * list keeps the parsed CradType records, and lists keeps the matching picker entries (name,
	 * id) in the same order. A tap on the type field checks whether lists is empty to decide if
	 * the types must be fetched again.
	 */
	private List<CradType> list = new ArrayList<CradType>();
	private List<Pickers> lists = new ArrayList<Pickers>();
	private String lineId;
	/**
	 * The entry loaded by GetLineHandler. It stays null until that reply arrives, or when no
	 * lineId was passed.
	 */
	ToDay toDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_car);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		user = MyApplication.getInstance().getUser_2();
		lineId = getIntent().getStringExtra("lineId");

		pickerscrlllview.setOnSelectListener(pickerListener);

		// The type list is always requested, but the saved entry only when editing an existing
		// line, which lineId identifies.
		getTime();

		if (!TextUtils.isEmpty(lineId)) {
			loadDate();
		}

	}

	/**
	 * Posts userId, lineId and token to GETTODAY. GetLineHandler stores the reply in toDay and
	 * calls setDate.
	 */
	private void loadDate() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", user.getUser_id());
		requestMap.put("lineId", lineId);
		requestMap.put("token", user.getToken());
		HttpUtil.post(mContext, ActionURL.GETTODAY, requestMap,
				new GetLineHandler());
	}

	/**
	 * Copies the loaded entry into the form. The type label takes the entry's province code field,
	 * and the vehicle length has "" appended to make it text.
	 */
	private void setDate() {
		if (toDay == null) {
			return;
		}
		dataTxt.setText(toDay.getDeparture_time());
		lightEdt.setText(toDay.getD_light_cargo());
		heightEdt.setText(toDay.getD_heavy_cargo());
		typeTxt.setText(toDay.getProvince_code());
		cradLangEdt.setText(toDay.getVehicle_length() + "");
		peiZaiWeightEdt.setText(toDay.getVehicle_weight());
		remarkEdt.setText(toDay.getMemo());

	}

	/**
	 * Records the highlighted entry while the user scrolls. Nothing reaches the form until
	 * picker_yes is tapped.
	 */
	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

		@Override
		public void onSelect(Pickers pickers) {
			currentName = pickers.getShowConetnt();
			typeId = pickers.getShowId();
		}
	};

	/**
	 * Requests the vehicle-type list from TODAYTYPE with the user id and token. TimeHandler parses
	 * the reply into list and lists.
	 */
	private void getTime() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		HttpUtil.post(mContext, ActionURL.TODAYTYPE, requestMap,
				new TimeHandler());
	}

	@OnClick({ R.id.submit_txt, R.id.data_txt, R.id.type_txt, R.id.picker_yes })
	public void Click(View view) {
		switch (view.getId()) {
		case R.id.submit_txt:
			submit();
			break;
		case R.id.data_txt:
			// Opens a date picker whose chosen string goes straight into the date label. submit
			// later reads that label as the departure time.
			TimeSelector timeSelector = new TimeSelector(mContext, 2,
					new TimeSelector.Callback() {

						@Override
						public void onDateChanged(String dateString, Date time) {
							dataTxt.setText(dateString);
						}
					});
			timeSelector.show();
			break;
		case R.id.type_txt:

			// Hides the soft keyboard left open by an edit field, so it does not cover the picker
			// overlay.
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			// If the type list has not arrived yet, this shows a loading toast and requests the
			// list again instead of opening an empty picker.
			if (lists == null || lists.size() == 0) {
				showInfoToast("正在加载中...");
				getTime();
				break;
			}

			picker_rel.setVisibility(View.VISIBLE);
			break;
		case R.id.picker_yes:
			// Closes the overlay and shows the confirmed name in the type field.
			picker_rel.setVisibility(View.GONE);
			typeTxt.setText(currentName);
			// The id goes with the confirmed name, since onSelect does not fire when the first
			// entry is confirmed without scrolling.
			for (Pickers pickers : lists) {
				// The loop always runs to the end, so when two entries share a name the later
				// entry's id is kept.
				if (pickers.getShowConetnt().equals(currentName)) {
					typeId = pickers.getShowId();
				}
			}
		default:
			break;
		}

	}

	/**
	 * Reads all seven fields trimmed, so whitespace-only input counts as empty. The checks run in
	 * form order and stop at the first empty field, showing that field's own toast.
	 */
	private void submit() {

		date = dataTxt.getText().toString().trim();

		light = lightEdt.getText().toString().trim();
		height = heightEdt.getText().toString().trim();
		type = typeTxt.getText().toString().trim();

		cradLang = cradLangEdt.getText().toString().trim();

		peizai = peiZaiWeightEdt.getText().toString().trim();

		remark = remarkEdt.getText().toString().trim();

		if (TextUtils.isEmpty(date)) {
			showInfoToast("请选择日期");
			return;
		}
		if (TextUtils.isEmpty(light)) {
			showInfoToast("请输入轻货缺少的重量");
			return;
		}
		if (TextUtils.isEmpty(height)) {
			showInfoToast("请输入重货缺少的重量");
			return;
		}
		if (TextUtils.isEmpty(type)) {
			showInfoToast("请选择车型");
			return;
		}

		if (TextUtils.isEmpty(cradLang)) {
			showInfoToast("请输入车长");
			return;
		}
		if (TextUtils.isEmpty(peizai)) {
			showInfoToast("请输入配载车重量");
			return;
		}
		if (TextUtils.isEmpty(remark)) {
			showInfoToast("请输入备注");
			return;
		}
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("lineId", lineId);
		requestMap.put("deparTime", date);
		requestMap.put("lightCargo", light);
		requestMap.put("heavyCargo", height);
		// The type is sent as its id from typeId, not as the label text checked above.
		requestMap.put("provinceCode", typeId);

		requestMap.put("vehicleLength", cradLang);
		requestMap.put("vehicleWeight", peizai);
		requestMap.put("memo", remark);
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		HttpUtil.post(mContext, ActionURL.ADDORUPDATETODAY, requestMap,
				new DayHandler(), "操作中...");
	}

	@Override
	public void onBack(View view) {
		onBackPressed();
	}

	/**
	 * The first back press closes the type overlay if it is showing, and only a second press
	 * leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (picker_rel.isShown()) {
			picker_rel.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * On ret 0, each result item becomes a CradType in list and a Pickers entry in lists. The
	 * picker then gets the data with index 0 selected. Any other ret shows the server message.
	 */
	private class TimeHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			switch (ret) {
			case 0: {
				list.clear();
				JSONArray jsonArray = object.optJSONArray("result");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						CradType cradType = JsonUtil.fromJson(jsonArray.get(i)
								.toString(), CradType.class);

						list.add(cradType);
						Pickers pickers = new Pickers(
								cradType.getMotorcycle_type_name(), cradType
										.getMotorcycle_type_id());

						lists.add(pickers);
					}
					if (lists != null && lists.size() > 0) {
						// This pre-sets the name to the first entry so that confirming without
						// scrolling still fills the field; picker_yes then takes its id.
						currentName = lists.get(0).getShowConetnt();
					}
					pickerscrlllview.setData(lists);
					pickerscrlllview.setSelected(0);
				}

				break;
			}
			default:
				showInfoToast(message);
				break;
			}
		}
	}

	/**
	 * On ret 0, shows the server message as a success and closes the form. Otherwise it shows the
	 * message and leaves the input in place so it can be corrected.
	 */
	private class DayHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			switch (ret) {
			case 0: {
				showSuccessToast(message);
				finish();
				break;
			}
			default:
				showInfoToast(message);
				break;
			}
		}
	}

	/**
	 * On ret 0, parses the result string as a ToDay and fills the form. Any other ret only shows
	 * the message, and the fields stay as they are.
	 */
	private class GetLineHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			switch (ret) {
			case 0:
				String result = object.optString("result");
				toDay = JsonUtil.fromJson(result, ToDay.class);
				setDate();
				break;
			default:
				showInfoToast(message);
				break;
			}
		}
	}

}
