/*
 * Phone helpers: a confirmation dialog that places a call to a number, and a format check for
 * 11-digit mobile numbers.
 */
package com.norvario.wbj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvario.wbj.dialog.ConfirmDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {


    /**
     * 拨打联系人
     *
     * @param context
     * @param phone
     */
    public static void callToContact(final Context context, final String phone) {
        //自定义dialog
        final ConfirmDialog commonDialog=new ConfirmDialog(context,"是否拨打："+phone,"拨打","取消");
        // Both buttons dismiss the dialog; only confirm goes on to start a call.
        commonDialog.show();
        commonDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public boolean doConfirm() {
                commonDialog.dismiss();
                // An empty number is caught only after the user confirms, and then a toast is
                // shown instead of a call.
                if (!TextUtils.isEmpty(phone)) {
                    // ACTION_CALL dials directly instead of opening the dialer, which requires the
                    // CALL_PHONE permission.
                    Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(call);
                } else
                    Toasty.info(context,"你所拨打的号码是空号",Toast.LENGTH_SHORT,true).show();
                return true;
            }

            @Override
            public boolean doCancel() {
                commonDialog.dismiss();
                return false;
            }
        });
    }

    public static boolean checkMobile(String mobile){
        // The number must be a 1, an allowed second and third digit, then eight more digits; a
        // number starting 146 fails because a 4 must be followed by 5 or 7.
        String regEx="^1(3[0-9]|4[57]|5[0-35-9]|7[0135678]|8[0-9])\\d{8}$";
        Pattern p=Pattern.compile(regEx);
        Matcher m=p.matcher(mobile);
        return m.matches();
    }



}
