/*
 * Collects feedback text and a contact email and posts them to the server. One TextWatcher serves
 * both fields. Its afterTextChanged enables the submit button once the trimmed feedback is longer
 * than 4 characters and updates a hint that counts against a 250-character budget.
 * sendAdviceToServer checks that the email is present and well formed, builds the body with
 * fastjson, converts it to an org.json object for NetworkManager.sendAdvice, and opens the success
 * screen on a non-null response.
 */
package com.renlarex.ip.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;

import org.json.JSONException;

public class SettingAddviceActivity extends Activity implements View.OnClickListener,TextWatcher {

    private ImageView mLeftIcon;
    private TextView mCenterTitle;
    private Button mSureButton;
    private TextView mRestWordsDec;
    private TextView mSendAddvice;
    private TextView mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_advance);
        initView();
    }

    private void initView() {
        mLeftIcon = (ImageView) findViewById(R.id.left_icon);
        mLeftIcon.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText(getResources().getString(R.string.setting_addvice_feedvack));
        mSendAddvice = (EditText) findViewById(R.id.send_offer_attch);
        mSendAddvice.addTextChangedListener(this);
        mRestWordsDec = (TextView) findViewById(R.id.tv_rest_word_dec);
        mRestWordsDec.setTextColor(getResources().getColor(R.color.text_color));
        mEmail = (EditText) findViewById(R.id.et_email);
        mEmail.addTextChangedListener(this);
        // No click listener is attached here; afterTextChanged attaches one once the feedback is
        // long enough.
        mSureButton = (Button) findViewById(R.id.bt_saved);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_saved:
                sendAdviceToServer();
                break;
            case R.id.left_icon:
                finish();
                break;
        }
    }

    private void sendAdviceToServer() {
        JSONObject postBody = new JSONObject();
        String content = mSendAddvice.getText().toString();
        String contact = mEmail.getText().toString();
        // Content goes into the body first, and contact is added only after both email checks
        // pass.
        postBody.put("content", content);
        // An empty email shows a toast and sends nothing. A non-empty but malformed one is
        // rejected by Utils.isEmail.
        if(TextUtils.isEmpty(mEmail.getText().toString())) {
            Utils.toast("请输入邮箱");
        }else if(!Utils.isEmail(contact)) {
            Utils.toast("邮箱格式不正确");
        }else{

        postBody.put("contact", contact);
        org.json.JSONObject jo = null;
        try {
            // The fastjson body is parsed again into an org.json object because sendAdvice takes
            // that type.
            jo = new org.json.JSONObject(postBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance().sendAdvice(jo, new NetworkListener<org.json.JSONObject>() {
            @Override
            public void onNetworkReceived(org.json.JSONObject response) {
                // Any non-null response counts as success, and its contents are not inspected.
                if(response != null) {
                    Intent i = new Intent(SettingAddviceActivity.this,SettingAddviceSuccessActivity.class);
                    startActivity(i);

                }else{
                    Utils.toast("发送意见反馈失败，请稍后再试");
                    return;
                }
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Utils.toast("网络连接失败，请检查网络设置");
                error.printStackTrace();
            }
        });
    }}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // length > 4 already implies a non-empty string, so five or more trimmed characters enable
        // the button.
        if(! TextUtils.isEmpty(mSendAddvice.getText().toString().trim())&&mSendAddvice.getText().toString().trim().length() > 4) {
            mSureButton.setBackgroundResource(R.drawable.frame_solid_shape);
            mSureButton.setOnClickListener(this);

        } else {
            mSureButton.setBackgroundResource(R.drawable.frame_solid_normal_shape);
            mSureButton.setClickable(false);
        }

        int wordLength = mSendAddvice.getText().toString().trim().length();
        // For example, 20 trimmed characters leave 250 - 20 = 230.
        int restWordsLength = 250 - wordLength;

        // Under 5 characters shows the too-short text, 5 to 249 shows the remaining count, and 250
        // or more shows the limit text.
        if (wordLength <5){
            mRestWordsDec.setText(getResources().getString(R.string.setting_input_word_less));
        }else if (wordLength < 250){
            mRestWordsDec.setText(getResources().getString(R.string.setting_input_word_more1)+restWordsLength+getResources().getString(R.string.setting_input_word_more2));
        }
        else mRestWordsDec.setText(getResources().getString(R.string.setting_input_word_more4));
   }


}
