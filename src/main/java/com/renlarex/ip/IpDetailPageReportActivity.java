/*
 * Shows a report screen for one item: the user picks at most one of four reason markers, types a
 * description and submits it. The item id arrives as an intent extra. onClick keeps the chosen
 * reason label in the reason field. afterTextChanged enables the submit button only while the
 * trimmed description is non-empty. Submitting builds a JSON body of id, reason and description,
 * hands it to NetworkManager.sendReportIp, and closes the screen without waiting for the reply.
 */
package com.renlarex.ip;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;

import org.json.JSONException;

public class IpDetailPageReportActivity extends Activity implements View.OnClickListener, TextWatcher {

    private ImageView mCancleReport;
    private ImageView mVulgar;
    private ImageView mVulgarWhite;
    private ImageView mPoliticalSensitivity;
    private ImageView mPoliticalSensitivityWhite;
    private ImageView mTort;
    private ImageView mTortWhite;
    private ImageView mAdvertisement;
    private ImageView mAdvertisementWhite;
    private EditText mReportDec;
    private Button mCommit;

    /**
     * Read from the "report_ip_id" intent extra and sent as the "ip" field; it is null when the
     * extra is absent.
     */
    private String ipId;
    /**
     * Label of the marker currently shown, or null when none is shown; sentReportIpToServer reads
     * it as it stands at submit time.
     */
    private String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_details_page_report);

        // The window width is set to the default display's width so the dialog-style layout spans
        // the screen, and the keyboard starts hidden so the markers are seen first.
        final WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 1.0);
        getWindow().setAttributes(p);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setupViews();
    }

    private void setupViews() {
        ipId = getIntent().getStringExtra("report_ip_id");

        mCancleReport = (ImageView) findViewById(R.id.iv_cancle_report);
        mCancleReport.setOnClickListener(this);

        mVulgar = (ImageView) findViewById(R.id.iv_vulgar);
        mVulgarWhite = (ImageView) findViewById(R.id.iv_vulgar_white);
        mVulgarWhite.setOnClickListener(this);

        mPoliticalSensitivity = (ImageView) findViewById(R.id.iv_political_sensitivity);
        mPoliticalSensitivityWhite = (ImageView) findViewById(R.id.iv_political_sensitivity_white);
        mPoliticalSensitivityWhite.setOnClickListener(this);

        mTort = (ImageView) findViewById(R.id.iv_tort);
        mTortWhite = (ImageView) findViewById(R.id.iv_tort_white);
        mTortWhite.setOnClickListener(this);

        mAdvertisement = (ImageView) findViewById(R.id.iv_advertisement);
        mAdvertisementWhite = (ImageView) findViewById(R.id.iv_advertisement_white);
        mAdvertisementWhite.setOnClickListener(this);

        mReportDec = (EditText) findViewById(R.id.et_teport_dec);
        mReportDec.addTextChangedListener(this);
        mCommit = (Button) findViewById(R.id.bt_saved);
        mCommit.setOnClickListener(this);
        // Disabled until text is typed (afterTextChanged); setOnClickListener made it clickable.
        mCommit.setClickable(false);
    }

    @Override
    public void onClick(View view) {
        // Each "white" view is the tap target for the marker view of the same name. Selecting one
        // marker hides the other three, so at most one is visible. reason is set when a marker is
        // turned on and cleared when it is turned off.
        switch (view.getId()) {
            // Closing here sends nothing; only the submit button calls sentReportIpToServer.
            case R.id.iv_cancle_report:
                finish();
                break;

            case R.id.iv_vulgar_white:

                // Tapping a shown marker turns it off; tapping a hidden one turns it on and hides
                // the rest. For example, tapping the first marker and then the second leaves only
                // the second shown, with reason holding the second label.
                if (mVulgar.getVisibility() == View.VISIBLE) {
                    mVulgar.setVisibility(View.INVISIBLE);
                    reason = null;
                } else {
                    mVulgar.setVisibility(View.VISIBLE);
                    mPoliticalSensitivity.setVisibility(View.INVISIBLE);
                    mTort.setVisibility(View.INVISIBLE);
                    mAdvertisement.setVisibility(View.INVISIBLE);
                    reason = "色情低俗";
                }

                break;

            case R.id.iv_political_sensitivity_white:

                if (mPoliticalSensitivity.getVisibility() == View.VISIBLE) {
                    mPoliticalSensitivity.setVisibility(View.INVISIBLE);
                    reason = null;
                } else {
                    mPoliticalSensitivity.setVisibility(View.VISIBLE);
                    mVulgar.setVisibility(View.INVISIBLE);
                    mTort.setVisibility(View.INVISIBLE);
                    mAdvertisement.setVisibility(View.INVISIBLE);
                    reason = "政治敏感";
                }

                break;

            case R.id.iv_tort_white:

                if (mTort.getVisibility() == View.VISIBLE) {
                    mTort.setVisibility(View.INVISIBLE);
                    reason = null;
                } else {
                    mTort.setVisibility(View.VISIBLE);
                    mPoliticalSensitivity.setVisibility(View.INVISIBLE);
                    mVulgar.setVisibility(View.INVISIBLE);
                    mAdvertisement.setVisibility(View.INVISIBLE);
                    reason = "侵权举报";
                }
                break;

            case R.id.iv_advertisement_white:

                if (mAdvertisement.getVisibility() == View.VISIBLE) {
                    mAdvertisement.setVisibility(View.INVISIBLE);
                    reason = null;
                } else {
                    mAdvertisement.setVisibility(View.VISIBLE);
                    mPoliticalSensitivity.setVisibility(View.INVISIBLE);
                    mVulgar.setVisibility(View.INVISIBLE);
                    mTort.setVisibility(View.INVISIBLE);
                    reason = "广告骚扰";
                }

                break;

            case R.id.bt_saved:

                // The request is sent and the activity finishes at once, so the toasts in the
                // callback appear after this screen has closed.
                sentReportIpToServer();
                finish();

                break;
        }
    }

    private void sentReportIpToServer() {

        // The body is built with fastjson and then parsed again into an org.json object, because
        // that is the type passed to sendReportIp.
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("ip", ipId);
        // If no marker is shown, reason is null and is put into the body as it is.
        json.put("reason", reason);
        json.put("content", mReportDec.getText().toString());

        org.json.JSONObject jsonRequest = null;
        // If parsing throws, only the stack trace is printed and jsonRequest stays null, and that
        // null is still passed to sendReportIp.
        try {
            jsonRequest = new org.json.JSONObject(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().sendReportIp(jsonRequest, new NetworkListener<org.json.JSONObject>() {
            @Override
            public void onNetworkReceived(org.json.JSONObject jsonObject) {
                // The success toast appears only for a non-null response; a null response shows
                // nothing.
                if (jsonObject != null) {
                    Utils.toast("举报成功");
                }
            }

            @Override
            public void onNetworkError(VolleyError volleyError) {
                // Every Volley error gets the same network-failure toast, whatever its cause.
                Utils.toast("网络连接失败，请检查网络设置");
                volleyError.printStackTrace();
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means a description of only spaces leaves the button disabled;
        // setOnClickListener makes the button clickable again after setClickable(false).
        if (!TextUtils.isEmpty(mReportDec.getText().toString().trim())) {
            mCommit.setBackgroundResource(R.drawable.frame_solid_shape);
            mCommit.setOnClickListener(this);
        } else {
            mCommit.setBackgroundResource(R.drawable.frame_solid_normal_shape);
            mCommit.setClickable(false);
        }


        // The length-limit toast fires only when the trimmed text is exactly 299 characters long;
        // at 298 or at 300 nothing is shown.
        if (mReportDec.getText().toString().trim().length() == 299) {
            Utils.toast("最多可输入300字");
        }

    }

}
