/*
 * Lets the user edit the shipper note used when printing waybills and saves it to the server.
 * onCreate fills the text box from the BillPrint cached on MyApplication, if one is cached.
 * Tapping complete posts the company id and the note to MODIFY_BILL_PRINT. CompleteHandler then
 * reads the reply's ret code. On 0 it copies the note into the cached BillPrint and closes the
 * screen; on any other code it shows the server message and keeps the screen open.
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

/**
 * 物流运单打印发货人备注
 */
public class LogisticsShipperNoteActivity extends BaseActivity {

    @ViewInject(R.id.shipper_note_edt)
    private EditText shipperNoteEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics_shipper_note);
        // Injection has to follow setContentView and come before shipperNoteEdt is used a few
        // lines below, or the field is still null.
        ViewUtils.inject(this);
        setImmersiveBar();
        BillPrint billPrint = MyApplication.getInstance().getBillPrint();
        if (null != billPrint && !TextUtils.isEmpty(billPrint.getShipper_note())) {
            shipperNoteEdt.setText(billPrint.getShipper_note());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.complete_tv)
    public void completeOnClick(View v) {
        // The user is read at click time, not in onCreate, so the company id sent is the one
        // cached at the moment of saving.
        User user = MyApplication.getInstance().getUser_2();
        String shipperNote = shipperNoteEdt.getText().toString();

        // An empty note is refused with a toast. With a non-empty note but no cached user, nothing
        // is sent and no message is shown.
        if (TextUtils.isEmpty(shipperNote)) {
            showInfoToast("请填写发货人注意事项");
        } else if (null != user) {
            String companyId = user.getCompany_id();
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("companyId", companyId);
            paramMap.put("shipperNote", shipperNote);
            HttpUtil.post(mContext, ActionURL.MODIFY_BILL_PRINT, paramMap, new CompleteHandler(), "请稍后...");
        }
    }

    private class CompleteHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            // optInt falls back to 0 when "ret" is absent or not a number, so such a reply takes
            // the success branch.
            int ret = object.optInt("ret");
            String message = object.optString("message");
            switch (ret) {
                case 0:
                    showSuccessToast(message);
                    // The note is read again from the text box here rather than carried over from
                    // the request, so the cache gets whatever the box holds when the reply
                    // arrives.
                    String shipperNote = shipperNoteEdt.getText().toString();
                    // Updates the cached bill print only when one is cached.
                    BillPrint billPrint = MyApplication.getInstance().getBillPrint();
                    if (null != billPrint) {
                        billPrint.setShipper_note(shipperNote);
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
