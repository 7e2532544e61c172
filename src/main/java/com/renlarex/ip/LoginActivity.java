/*
 * Signs a user in by mobile number and password, and links to the agreement pages, registration
 * and password recovery. Both input fields share one TextWatcher. It shows the password toggle
 * only while the password field has text, and enables the login button only while both trimmed
 * fields are non-empty. A tap on login checks the number format and network, then logs in through
 * AVUser in the background. On success it stores a login flag, updates CurrentUserEntity and
 * AppEngine, sets the result, runs a one-time batch publish, posts a LoginEvent and finishes. A
 * successful registration is also passed back as a login success.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.renlarex.ip.activity.FindPasswordActivity;
import com.renlarex.ip.activity.YLWServiceAgreement;
import com.renlarex.ip.bean.NoticeBean;
import com.renlarex.ip.db.Dao;
import com.renlarex.ip.event.LoginEvent;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.Constant;
import com.renlarex.ip.util.NetworkUtil;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.MyDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener, TextWatcher {

    // 取消按钮
    private TextView cancel;
    // 密码小眼睛
    private LinearLayout mLlEyes;
    private TextView mTvPasswordDec;
    // 用户账号信息框
    private EditText mUsernameEdit;
    // 用户密码信息框
    private EditText mPasswordEdit;
    // 登录按钮
    private Button mLoginButton;
    // 服务协议
    private TextView mAgreement2;
    // 版权协议
    private TextView mAgreement4;
    // 注册用户
    private Button mRegisterButton;
    // 忘记密码
    private Button mForgetPasswordButton;
    // 登录按钮
    private Button mLoginingButton;

    // 记录点击眼睛顺数
    private int eyesNum = 0;
    /**
     * Comes from the "is_from_pleace_login" extra and defaults to false when the extra is missing.
     */
    private boolean isFromPleaseLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_view);
        setupViews();
    }

    private void setupViews() {
        isFromPleaseLogin = getIntent().getBooleanExtra("is_from_pleace_login", false);
        showLoginToast(isFromPleaseLogin);
        cancel = (TextView) findViewById(R.id.left_icon);
        cancel.setOnClickListener(this);
        mLlEyes = (LinearLayout) findViewById(R.id.ll_eyes);
        mTvPasswordDec = (TextView) findViewById(R.id.tv_password_dec);
        mUsernameEdit = (EditText) findViewById(R.id.user_phone);
        mUsernameEdit.addTextChangedListener(this);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mPasswordEdit.addTextChangedListener(this);
        mLoginButton = (Button) findViewById(R.id.login_button);

        // setText runs afterTextChanged, since the watcher was added above. That callback touches
        // mLlEyes and mLoginButton, so both must be looked up before this point. The password is
        // still empty, so the button stays disabled.
        String lastLogonUserMobileNumber = AppEngine.getInstance().getUserMobileNumber();
        if (lastLogonUserMobileNumber != null && !lastLogonUserMobileNumber.isEmpty()) {
            mUsernameEdit.setText(lastLogonUserMobileNumber);
        }

        mAgreement2 = (TextView) findViewById(R.id.login_agreement2);
        mAgreement2.setOnClickListener(this);
        // setFlags replaces the paint's flags with only the underline flag rather than adding it
        // to them.
        mAgreement2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mAgreement4 = (TextView) findViewById(R.id.login_agreement4);
        mAgreement4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mAgreement4.setOnClickListener(this);

        mRegisterButton = (Button) findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(this);

        mForgetPasswordButton = (Button) findViewById(R.id.forget_password_button);
        mForgetPasswordButton.setOnClickListener(this);

        mLoginingButton = (Button) findViewById(R.id.login_button);
    }


    /**
     * The toast is shown only when the argument is false, which is also the case when the intent
     * carries no extra.
     */
    private void showLoginToast(boolean isNeedLogin) {
        if (isNeedLogin == false) {
            Utils.showToast(this, "请先登录");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.left_icon:
                onBackPressed();
                break;

            case R.id.ll_eyes:
                // The parity of the tap count picks the mode. The first tap makes eyesNum 1, which
                // is odd, so the password is shown as plain text; the second tap makes it 2, so
                // the password is masked again.
                eyesNum++;

                if (eyesNum % 2 == 1) {
                    // 显示密码
                    mTvPasswordDec.setText(R.string.password_hidden);
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    Editable edit = mPasswordEdit.getText();
                    // After the input type changes, the cursor is moved back to the end of the
                    // text so typing goes on where it left off.
                    Selection.setSelection(edit, edit.length());
                } else {
                    // 隐藏密码
                    mTvPasswordDec.setText(R.string.password_show);
                    mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable edit = mPasswordEdit.getText();
                    Selection.setSelection(edit, edit.length());
                }
                break;

            case R.id.login_button:
                String username = mUsernameEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();

                // matches() has to cover the whole string, so the number must be exactly 11 digits
                // and start with 1. For example, 13800000000 passes, while a 10-digit number or
                // one with a trailing space fails.
                if (!username.matches("^[1]\\d{10}")) {
                    Utils.toast("手机格式不正确");
                } else {
                    // The network is checked before login(), so no loading dialog opens when the
                    // device is offline.
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        login();
                    } else {
                        Utils.toast("网络连接失败，请检查网络设置");
                    }
                }
                break;

            case R.id.login_agreement2:
                intent = new Intent(this, YLWServiceAgreement.class);
                intent.putExtra("type", "service_agreement");
                startActivity(intent);
                break;

            case R.id.login_agreement4:
                intent = new Intent(this, YLWServiceAgreement.class);
                intent.putExtra("type", "platform_rule");
                startActivity(intent);
                break;

            case R.id.register_button:
                intent = new Intent(this, SelectAuthenticationActivity.class);
                // This is started for a result so that onActivityResult can close this screen once
                // registration succeeds.
                startActivityForResult(intent, Constant.ACTIVITY_REQUEST_REGISTER_PHONE_INPUT);
                break;

            case R.id.forget_password_button:
                intent = new Intent(this, FindPasswordActivity.class);
                startActivityForResult(intent, Constant.ACTIVITY_FIND_PASSWORD);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the register request is handled. A successful registration is reported to the
        // caller as a login success, and results from password recovery are ignored.
        switch (requestCode) {
            case Constant.ACTIVITY_REQUEST_REGISTER_PHONE_INPUT:
                if (resultCode == Constant.ACTIVITY_RESULT_REGISTER_SUCC) {
                    setResult(Constant.ACTIVITY_RESULT_LOGIN_SUCC);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Both fields register this watcher, so it runs on edits to either one and rereads both
        // values each time.
        String pwd = mPasswordEdit.getText().toString();
        String userName = mUsernameEdit.getText().toString();

        // 判断密码小眼睛是否显示
        if (!TextUtils.isEmpty(pwd)) {
            pwd = pwd.trim();
            mLlEyes.setVisibility(View.VISIBLE);
            // The toggle's click listener is attached only once the password has text, and the
            // whole toggle is hidden again when the field is emptied.
            mLlEyes.setOnClickListener(this);
            // The label is set again from the same parity as onClick, so it matches the current
            // mode after the toggle reappears.
            mTvPasswordDec.setText(eyesNum % 2 == 1 ? R.string.password_hidden : R.string.password_show);
        } else {
            mLlEyes.setVisibility(View.GONE);
        }

        //判断Edit输入框改变登录按钮颜色
        if (!TextUtils.isEmpty(userName)) {
            userName = userName.trim();
        }

        // Both values are trimmed, so a field holding only spaces counts as empty and keeps the
        // button disabled.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
            mLoginButton.setBackgroundResource(R.drawable.frame_solid_shape);
            mLoginButton.setOnClickListener(this);
        } else {
            mLoginButton.setBackgroundResource(R.drawable.frame_solid_normal_shape);
            mLoginButton.setClickable(false);
        }

    }

    /**
     * A one-time step: it runs only for users whose "preinstall" value is 1. After the server
     * reports success, the value is set to 2, so later logins return early.
     */
    private void tryBatchPublish(final AVUser user) {
        if (user == null) {
            return;
        }
        int preinstall = user.getInt("preinstall");
        if (preinstall != 1) {
            return;
        }
        NetworkManager.getInstance().batchPublishWhenFirstLogin(user.getObjectId(), new NetworkListener<Boolean>() {
            @Override
            public void onNetworkReceived(Boolean response) {
                // The null check comes first, so comparing the Boolean never unboxes null.
                if (response != null && response == true) {

                    user.put("preinstall", 2);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Log.i("LoginActivity", "save preinstall successfully");
                            } else {
                                Log.e("LoginActivity", "Save preinstall failed");
                            }
                        }
                    });
                }
            }

            @Override
            public void onNetworkError(VolleyError volleyError) {

            }
        });
    }

    private void login() {

        // The loading dialog opens before the background call, and the callback closes it first on
        // every outcome.
        MyDialog.showLoadingDialog(this, "登录中", false);
        AVUser.loginByMobilePhoneNumberInBackground(mUsernameEdit.getText().toString(), mPasswordEdit.getText().toString(), new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                MyDialog.closeLoadingDialog();
                if (e == null) {
                    if (user != null) {
                        // The login flag is written with commit(), which writes synchronously
                        // before the rest of the success path runs.
                        SharedPreferences sharedPreference = getSharedPreferences("sp_name", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreference.edit();
                        editor.putBoolean("sp_user_login_in", true);
                        editor.commit();
                        CurrentUserEntity.getInstance().isLogin = true;
                        AppEngine.getInstance().setCurrentUser(user);
                        // The result is set before finish() so the caller receives the login
                        // success.
                        setResult(Constant.ACTIVITY_RESULT_LOGIN_SUCC);
                        // tryBatchPublish works asynchronously, so its request and save can finish
                        // after this activity has closed.
                        tryBatchPublish(user);
                        EventBus.getDefault().post(new LoginEvent(getClass(), LoginEvent.LOGIN_SUCCESS));

                        finish();
                    } else {
                        Utils.toast("用户为空");
                    }
                } else {
                    // Error codes 211 and 210 each get their own message, and any other code gets
                    // a generic login-failure toast.
                    if (e.getCode() == 211) {
                        Utils.toast("您还未注册，请先注册");
                    } else if (e.getCode() == 210) {
                        Utils.toast("用户名或者密码不正确");
                    } else {
                        Utils.toast("登录失败，请重新登录");
                    }
                }
            }
        });
    }

    private void setData() {
        // Inserts ten notice rows that are identical except for the fourth argument, which runs
        // from 0 to 9.
        for (int i = 0; i < 10; i++) {
            Dao dao = Dao.getInstance();
            dao.insertNotice("http://firicon.fir.im/8e45b90012695ee3d2bb16adf81f8f767ea449e4", "系统通知", "我是测试用户", i, 0, 0);
        }
    }

    private List<NoticeBean> getData() {
        Dao dao = Dao.getInstance();
        return dao.searchNotice();
    }

    private void showData() {
        Dao dao = Dao.getInstance();
        // Every notice row returned by searchNotice is written to the error log.
        List<NoticeBean> list = dao.searchNotice();
        for (NoticeBean bean : list) {
            Log.e("janedoe", bean.toString());
        }
    }

}
