/*
 * Opens a chat screen with another user after two checks on the target's chat account id.
 */
package com.norvario.wbj.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvario.wbj.activity.message.ChatActivity;
import com.norvario.wbj.app.MyApplication;

public class ChatUtil {
    @SuppressLint("ShowToast")
    public static void toChat(Context context, String userId, String userName) {
        // A null or empty id means the user has no chat account, so a toast is shown instead.
        if (!TextUtils.isEmpty(userId)){
            // Comparing with the logged-in user's hx_account stops a chat with oneself.
            if(MyApplication.getInstance().getUser_2().getHx_account().equals(userId)){
                Toasty.info(context,"不能和自己聊天", Toast.LENGTH_SHORT,true).show();
            }else {
                Intent intent=new Intent(context, ChatActivity.class);
                // The id and the display name travel as extras under the keys userId and userName.
                intent.putExtra("userId",userId);
                intent.putExtra("userName",userName);
                context.startActivity(intent);
            }
        }else {
            Toasty.info(context,"该用户未开通聊天功能",Toast.LENGTH_SHORT,true).show();
        }
    }
}
