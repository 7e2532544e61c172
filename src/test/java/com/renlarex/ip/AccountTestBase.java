package com.renlarex.ip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.ip.activity.ChangeInputPasswordActivity;
import com.renlarex.ip.activity.ChangePhonenumMsgActivity;
import com.renlarex.ip.activity.ChangePhonenumberActivity;

import java.net.URLEncoder;

/** The account screens' own look at the server: the sign-in service's records. */
public abstract class AccountTestBase extends AppTestBase {

    /** The sign-in service's record of the user with that phone (null when none). */
    protected static JSONObject account(String phone) throws Exception {
        String where = URLEncoder.encode("{\"mobilePhoneNumber\":\"" + phone + "\"}", "UTF-8");
        JSONObject answer = getJson("/1.1/users?where=" + where);
        return answer.getJSONArray("results").isEmpty() ? null : answer.getJSONArray("results").getJSONObject(0);
    }

    /** The sign-in service takes this phone and password. */
    protected static boolean signsIn(String phone, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("mobilePhoneNumber", phone);
        body.put("password", password);
        return !JSON.parseObject(send("POST", "/1.1/login", body.toJSONString())).containsKey("code");
    }

    /** A phone change from its password screen: the password, the new number and its SMS code, sent. */
    protected static ChangePhonenumMsgActivity changePhone(ChangeInputPasswordActivity password, String secret,
                                                           String newPhone) {
        type(password, R.id.et_input_password, secret);
        tap(password, R.id.bt_saved);
        ChangePhonenumberActivity phone = awaitNext(password, ChangePhonenumberActivity.class);
        type(phone, R.id.et_phonenumber_changed, newPhone);
        tap(phone, R.id.bt_saved);
        ChangePhonenumMsgActivity code = awaitNext(phone, ChangePhonenumMsgActivity.class);
        type(code, R.id.verify_code, sBackend.smsCode(newPhone));
        tap(code, R.id.bt_saved);
        return code;
    }
}
