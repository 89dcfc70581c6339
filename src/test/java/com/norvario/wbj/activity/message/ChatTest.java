/*
 * Tests chatting with customers through the Hyphenate EMClient under Robolectric. A customer is
 * created by placing an order through Server.placeOrder, and the order list gives back the
 * customer's chat account. The user is then logged in to EMClient directly or through
 * MainActivity. A message from a customer is faked by sending from the shared EMClient with the
 * customer as sender and the user as recipient. RemarkTest reuses customerAccount, send, row and
 * text.
 */
package com.norvario.wbj.activity.message;

import static com.norvario.wbj.activity.vehicle.VehicleFixtures.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.norvario.wbj.R;
import com.norvario.wbj.TestSupport;
import com.norvario.wbj.activity.MainActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Account;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 和客户聊天：发出的消息留在会话里，会话列表显示客户的名字和最后一条消息，客户选项卡列出客户的资料；
 * 客户发来的消息点亮首页消息中心的红点，列在会话里，聊天页显示在对方一侧
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sentMessageIsListedInConversations() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // Places the order and logs in to chat, returning the customer's chat account.
        String account = customerAccount(user, "陈七", "13900000021");
        ChatActivity chat = send(account, "陈七", "明天上午来接货");
        assertEquals("陈七", text(chat.findViewById(R.id.title_tv)));
        ListView messages = chat.findViewById(R.id.message_list);
        // The first message row holds the sent text, and the input box is empty after sending.
        assertEquals("明天上午来接货", text(messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_chatcontent)));
        assertEquals("", text(chat.findViewById(R.id.et_sendmessage)));

        // Sending with an empty box is refused with a toast and adds no message.
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages.getCount());

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        // The conversation list view is not findable right after setup, so the test waits until
        // findViewById returns it.
        TestSupport.waitFor(() -> message.findViewById(R.id.list) != null);
        ListView conversations = message.findViewById(R.id.list);
        // The conversation row shows the sender name from the order and the last message.
        TestSupport.waitFor(() -> conversations.getCount() == 1
                && "陈七".equals(text(row(conversations).findViewById(R.id.name))));
        assertEquals("明天上午来接货", text(row(conversations).findViewById(R.id.message)));

        // text2 switches to the clients tab, whose row shows the name, company and mobile from the
        // order.
        message.findViewById(R.id.text2).performClick();
        TestSupport.waitFor(() -> message.findViewById(R.id.contact_list) != null
                && ((ListView) message.findViewById(R.id.contact_list)).getCount() == 1);
        View client = row(message.findViewById(R.id.contact_list));
        assertEquals("陈七", text(client.findViewById(R.id.tv_name)));
        assertEquals("陈记五金", text(client.findViewById(R.id.tv_companyName)));
        assertEquals("13900000021", text(client.findViewById(R.id.tv_phone)));
    }

    @Test
    public void noConversationsShowsEmpty() throws Exception {
        User user = TestSupport.loginNewUser("顺达物流");
        // Logs in without placing any order, so there is no conversation to load.
        EMClient.getInstance().login(user.getHx_account(), "hx", null);
        EMClient.getInstance().chatManager().loadAllConversations();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        TestSupport.waitFor(() -> message.findViewById(R.id.empty_tv) != null);
        // empty_tv is visible when the user has no conversations.
        assertEquals(View.VISIBLE, message.findViewById(R.id.empty_tv).getVisibility());
    }

    @Test
    public void customerMessageLightsDotAndIsReceived() throws Exception {
        Account account = TestSupport.registerNewAccount("顺达物流");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(account.getMobile(), account.getPassword())).setup().get();
        // Waits until MainActivity has built the view with id 50004, which is tapped later to open
        // MessageActivity.
        TestSupport.waitFor(() -> main.findViewById(50004) != null);
        View tile = main.findViewById(50004);
        // The dot is the second child of the tile's parent, and it starts invisible.
        View dot = ((ViewGroup) tile.getParent()).getChildAt(1);
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // 客户在小程序里用自己的环信账号发来一条消息
        User user = MyApplication.getInstance().getUser_2();
        // Uses the user that MainActivity logged in, so the order belongs to that company.
        String customer = placeOrder(user, "陈七", "13900000022");
        // The message is addressed to the user's chat account, and setFrom makes the customer its
        // sender.
        EMMessage incoming = EMMessage.createTxtSendMessage("货到长沙了吗？", user.getHx_account());
        incoming.setFrom(customer);
        EMClient.getInstance().chatManager().sendMessage(incoming);
        // The dot turns visible once the incoming message is seen.
        TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);

        tile.performClick();
        // Builds MessageActivity from the intent the tile started, so any extras it carries reach
        // the page.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> message.findViewById(R.id.list) != null);
        ListView conversations = message.findViewById(R.id.list);
        TestSupport.waitFor(() -> conversations.getCount() == 1
                && "陈七".equals(text(row(conversations).findViewById(R.id.name))));
        assertEquals("货到长沙了吗？", text(row(conversations).findViewById(R.id.message)));

        // Tapping the conversation starts ChatActivity for that customer, which is then built from
        // that intent.
        conversations.performItemClick(row(conversations), 0, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(message).getNextStartedActivity()).setup().get();
        ListView messages = chat.findViewById(R.id.message_list);
        TextView content = row(messages).findViewById(R.id.tv_chatcontent);
        assertEquals("货到长沙了吗？", text(content));
        // Masking keeps only the horizontal bits, so LEFT combined with CENTER_VERTICAL still
        // compares as LEFT; incoming text sits on the left.
        assertEquals(Gravity.LEFT, ((LinearLayout) content.getParent()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // 来电广播交给 CallReceiver
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(EMClient.getInstance().callManager().getIncomingCallBroadcastAction()));
        // Broadcasts are delivered on the main looper, so it is idled before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Any log entry under tag CallReceiver counts as the receiver having handled the
        // broadcast.
        assertFalse(ShadowLog.getLogsForTag("CallReceiver").isEmpty());
    }

    @Test
    public void messagesArrivingWhileTheListOrTheChatIsInFrontAreShown() throws Exception {
        Account account = TestSupport.registerNewAccount("顺达物流");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(account.getMobile(), account.getPassword())).setup().get();
        TestSupport.waitFor(() -> main.findViewById(50004) != null);
        User user = MyApplication.getInstance().getUser_2();
        String customer = placeOrder(user, "陈七", "13900000023");
        main.findViewById(50004).performClick();
        ActivityController<MessageActivity> messageController =
                Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MessageActivity message = messageController.get();
        TestSupport.waitFor(() -> message.findViewById(R.id.list) != null);
        ListView conversations = message.findViewById(R.id.list);
        // The conversation list starts empty because the customer has not written yet.
        assertEquals(0, conversations.getCount());

        fromCustomer(customer, user, "货到长沙了吗？");
        // The message arrives while the list is in front and appears without reopening the page.
        TestSupport.waitFor(() -> conversations.getCount() == 1);
        conversations.performItemClick(row(conversations), 0, 0);
        Intent toChat = shadowOf(message).getNextStartedActivity();
        // Pauses the list page before building the chat page, so the chat page is the one in
        // front.
        messageController.pause();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ListView messages = chat.findViewById(R.id.message_list);
        assertEquals(1, messages.getCount());
        fromCustomer(customer, user, "几点能到？");
        // The second message arrives with the chat page in front and is appended as row 1.
        TestSupport.waitFor(() -> messages.getCount() == 2);
        assertEquals("几点能到？", text(messages.getAdapter().getView(1, null, messages).findViewById(R.id.tv_chatcontent)));
    }

    /** 客户用自己的环信账号给用户发来一条消息 */
    private static void fromCustomer(String customer, User user, String content) {
        // Same message shape as in the tests above: addressed to the user, with the customer as
        // sender.
        EMMessage incoming = EMMessage.createTxtSendMessage(content, user.getHx_account());
        incoming.setFrom(customer);
        EMClient.getInstance().chatManager().sendMessage(incoming);
    }

    /**
     * 客户在小程序下单，用户像登录页那样登录环信；返回客户的环信账号（订单上带的）
     */
    static String customerAccount(User user, String name, String mobile) throws Exception {
        String account = placeOrder(user, name, mobile);
        // Logs in to chat as the user and loads stored conversations before any chat page opens.
        EMClient.getInstance().login(user.getHx_account(), "hx", null);
        EMClient.getInstance().chatManager().loadAllConversations();
        return account;
    }

    /** 客户在小程序下单；返回客户的环信账号（订单上带的） */
    static String placeOrder(User user, String name, String mobile) throws Exception {
        // Every field is fixed except company, mobile and sender; the company name 陈记五金 is what
        // the detail and client rows show later.
        Server.placeOrder("companyId", user.getCompany_id(), "mobile", mobile, "sender", name, "companyName", "陈记五金",
                "lineId", "line1", "startCityName", "广州", "stopCityName", "长沙", "goods", "五金");
        // Takes the first order with status 0 in the user's order list and returns its hx_account.
        return TestSupport.post(ActionURL.ORDERLIST, "status", "0", "userId", user.getUser_id(), "token", user.getToken())
                .getAsJsonArray("result").get(0).getAsJsonObject().get("hx_account").getAsString();
    }

    /** 在聊天页给客户发一条消息，等它出现在会话里 */
    static ChatActivity send(String account, String name, String content) {
        // ChatActivity gets the customer's account and display name from the userId and userName
        // extras.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("userId", account).putExtra("userName", name)).setup().get();
        ListView messages = chat.findViewById(R.id.message_list);
        // Counts the existing messages first, so the wait below looks for exactly one more.
        int sent = messages.getCount();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(content);
        chat.findViewById(R.id.btn_send).performClick();
        TestSupport.waitFor(() -> messages.getCount() == sent + 1);
        return chat;
    }

    static View row(ListView list) {
        // Reads adapter position 0 with no header offset.
        return list.getAdapter().getView(0, null, list);
    }

    static String text(View view) {
        // Casts the view, so it has to be a TextView.
        return ((TextView) view).getText().toString();
    }
}
