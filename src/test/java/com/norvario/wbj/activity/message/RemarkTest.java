/*
 * Tests the chat detail page and the remark page it opens for result, using ChatTest's helpers to
 * create the customer, get the chat account and send messages. The saved remark is checked in
 * three places: in the result handed back to the detail page, on a freshly opened detail page, and
 * as the title of the client row in MessageActivity.
 */
package com.norvario.wbj.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 个人信息和备注：备注保存后个人信息页和客户列表都显示它；空备注不提交
 */
@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    @Test
    public void remarkIsShownInDetailAndClients() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // Creates the customer 周八, whose name openDetail waits for.
        String account = ChatTest.customerAccount(user, "周八", "13900000031");
        ChatDetailActivity detail = openDetail(account);
        assertEquals("13900000031", ChatTest.text(detail.findViewById(R.id.tv_phone)));
        assertEquals("陈记五金", ChatTest.text(detail.findViewById(R.id.tv_companyName)));

        detail.findViewById(R.id.text_rightTv).performClick();
        // The remark page is started for result, and this intent is kept so the result can be
        // delivered against it.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
        // Submitting an empty remark shows a toast and keeps the page open.
        remark.findViewById(R.id.tv_submit).performClick();
        assertEquals("请设置备注", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());

        ((EditText) remark.findViewById(R.id.tv_setremark)).setText(" 老客户 ");
        remark.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(remark::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        // The returned remark has its surrounding spaces trimmed.
        assertEquals("老客户", shadowOf(remark).getResultIntent().getStringExtra("result"));
        // 回到个人信息页再改备注：编辑框里是刚保存的备注
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        assertEquals("老客户", ChatTest.text(detail.findViewById(R.id.tv_remark)));
        detail.findViewById(R.id.text_rightTv).performClick();
        RemarkActivity again = Robolectric.buildActivity(RemarkActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        // The remark page opens with the current remark already in its edit box.
        assertEquals("老客户", ChatTest.text(again.findViewById(R.id.tv_setremark)));

        // A freshly opened detail page loads the saved remark from the server.
        assertEquals("老客户", ChatTest.text(openDetail(account).findViewById(R.id.tv_remark)));
        // 聊过天的客户列在客户选项卡：备注作标题，名字放在备注栏
        ChatTest.send(account, "周八", "货已装车");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        message.findViewById(R.id.text2).performClick();
        TestSupport.waitFor(() -> message.findViewById(R.id.contact_list) != null
                && ((ListView) message.findViewById(R.id.contact_list)).getCount() == 1);
        ListView clients = message.findViewById(R.id.contact_list);
        assertEquals("老客户", ChatTest.text(ChatTest.row(clients).findViewById(R.id.tv_name)));
        assertEquals("周八", ChatTest.text(ChatTest.row(clients).findViewById(R.id.tv_remark)));
    }

    @Test
    public void unknownAccountShowsTheServerMessage() throws Exception {
        TestSupport.loginNewUser("顺达物流");
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChatDetailActivity.class).putExtra("username", "nobody")).setup().get();
        // An unknown account makes the page toast the server's message and leaves the name empty.
        TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ChatTest.text(detail.findViewById(R.id.tv_name)).isEmpty());
    }

    private static ChatDetailActivity openDetail(String account) {
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChatDetailActivity.class).putExtra("username", account)).setup().get();
        // Waits for the name 周八, so this helper fits only the customer created in
        // remarkIsShownInDetailAndClients.
        TestSupport.waitFor(() -> "周八".equals(ChatTest.text(detail.findViewById(R.id.tv_name))));
        return detail;
    }
}
