/*
 * Parses a JSON response into a Company and stores it on MyApplication as the current company.
 */
package com.norvario.wbj.utils;

import android.text.TextUtils;

import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyUtil {

    CompanyUtil() {
    }

    public static Company parseCompany(String content) throws JSONException {
        JSONObject jsondata = new JSONObject(content);
        // Only the first element of the result array is used. An empty array makes
        // getJSONObject(0) throw JSONException, which reaches the caller.
        String result = jsondata.optJSONArray("result").getJSONObject(0).toString();
        Company c = null;
        if(!TextUtils.isEmpty(result)){
            c=JsonUtil.fromJson(result, Company.class);
            MyApplication app = MyApplication.getInstance();
            app.setCompany(c);
        }
        return c;
    }

}
