/*
 * Shows the agency's own two verification rows, industry subject and works, and opens
 * AuthAgencyActivity on the chosen step. onCreate binds the views and starts a request of type
 * "agencyauthdata". The response is kept as raw text in initData and parsed for the two state
 * codes. The codes are copied into the CurrentUserEntity singleton and rendered as a status text
 * and colour for each row. A click passes the whole response text to AuthAgencyActivity. When that
 * screen reports a data change in its result, the same request runs again and the rows refresh.
 */
package com.renlarex.ip.authentication.AgencyAuth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.Utils;

import org.json.JSONObject;

public class MyAgencyAuthActivity extends Activity implements View.OnClickListener {

    //跳转到第一个页面
    private static final int JMP_AUTH_IDENTITY = 0;
    //跳转到第二个页面
    private static final int JMP_AUTH_WORKS = 1;

    private ImageView backBtn;
    private RelativeLayout rootView;
    private TextView tvAuthIndustry;
    private TextView tvAuthIndustryStatus;
    private TextView tvAuthWorks;
    private TextView tvAuthWorksStatus;
    private TextView title;
    private TextView jumpBtn;
    private LinearLayout loadingview;

    /**
     * Raw text of the latest response. It doubles as the loaded flag in onClick and is handed
     * whole to AuthAgencyActivity as the "data" extra.
     */
    private String initData;
    /**
     * Codes from the latest response. onClick uses them to tell AuthAgencyActivity whether that
     * step is under review.
     */
    private int businessState;
    private int workState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_agency_auth_activity);

        rootView = findViewById(R.id.root_view);
        tvAuthIndustry = findViewById(R.id.tv_auth_industry);
        tvAuthIndustryStatus = findViewById(R.id.tv_auth_industry_status);
        tvAuthWorks = findViewById(R.id.tv_auth_works);
        tvAuthWorksStatus = findViewById(R.id.tv_auth_works_status);
        title = findViewById(R.id.title);
        backBtn = findViewById(R.id.back_icon);
        jumpBtn = findViewById(R.id.right_jump_icon);
        // The header's right button is not used on this screen.
        jumpBtn.setVisibility(View.GONE);
        loadingview = (LinearLayout) findViewById(R.id.loading_view);
        title.setText("机构认证");
        backBtn.setOnClickListener(this);

        // The request starts before the row listeners are attached. Until it answers, initData is
        // null and the rows open nothing.
        initAuthPersonData();

        RelativeLayout rlIndustry = findViewById(R.id.auth_industry);
        rlIndustry.setOnClickListener(this);
        RelativeLayout rlWorks = findViewById(R.id.auth_works);
        rlWorks.setOnClickListener(this);
    }

    private void initAuthPersonData() {
        // The loading view is hidden once the request answers or fails.
        loadingview.setVisibility(View.VISIBLE);
        // The request always asks for step 0 of the agency auth data. The same call serves the
        // first load and every reload after a changed result.
        String authType = "agencyauthdata";
        String postBody = "step=0";
        NetworkManager.getInstance().requestAuthData(authType, postBody, new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject received) {
                loadingview.setVisibility(View.GONE);
                // A new response replaces initData, so later clicks forward the fresh data.
                initData = received.toString();
                parserInitAuthData(initData);
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Log.e("MyAgencyAuthActivity", "onNetworkError：" + error.getLocalizedMessage());
                loadingview.setVisibility(View.GONE);
                Utils.toast("Network Error");
                error.printStackTrace();
            }
        });
    }

    private void parserInitAuthData(String initData) {
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(initData);
        com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
        if (data != null) {
            // getInteger yields a null Integer for a missing key or a null value; that counts as
            // 10, not verified.
            businessState = data.getInteger("businessState") != null ? data.getInteger("businessState") : AppConstants.AUTH_EMPTY;
            workState = data.getInteger("workState") != null ? data.getInteger("workState") : AppConstants.AUTH_EMPTY;
            // The codes are also stored in the shared user singleton, where other screens can read
            // them; each response overwrites them.
            CurrentUserEntity.getInstance().IndustryMainAuthCode = businessState;
            CurrentUserEntity.getInstance().IndustryWorkAuthCode = workState;
            //设置行业认证、作品认证状态
            Drawable drawableAuthIndustry = this.getResources().getDrawable(R.drawable.auth_01);
            Drawable drawableAuthWork = this.getResources().getDrawable(R.drawable.auth_02);
            // These are colour resource ids, not colour values; setItemStatus turns them into
            // colours through getColor.
            int colorblack = R.color.auth_state_back_color;
            int colorred = R.color.auth_state_color;
            // There is no default case, so a code outside the five listed leaves the row as it
            // was, which on first load means its layout text. For example, a rejected code shows
            // 被驳回 in auth_state_color, and every other listed code uses auth_state_back_color.
            switch (businessState) {
                case AppConstants.AUTH_SUBMITTED:
                case AppConstants.AUTH_RESUBMITTED:
                    setItemStatus(tvAuthIndustry, tvAuthIndustryStatus, drawableAuthIndustry, "审核中", colorblack);
                    break;
                case AppConstants.AUTH_REJECTED:
                    setItemStatus(tvAuthIndustry, tvAuthIndustryStatus, drawableAuthIndustry, "被驳回", colorred);
                    break;
                case AppConstants.AUTH_PASSED:
                    setItemStatus(tvAuthIndustry, tvAuthIndustryStatus, drawableAuthIndustry, "已认证", colorblack);
                    break;
                case AppConstants.AUTH_EMPTY:
                    setItemStatus(tvAuthIndustry, tvAuthIndustryStatus, drawableAuthIndustry, "未认证", colorblack);
                    break;
            }
            switch (workState) {
                case AppConstants.AUTH_SUBMITTED:
                case AppConstants.AUTH_RESUBMITTED:
                    setItemStatus(tvAuthWorks, tvAuthWorksStatus, drawableAuthWork, "审核中", colorblack);
                    break;
                case AppConstants.AUTH_REJECTED:
                    setItemStatus(tvAuthWorks, tvAuthWorksStatus, drawableAuthWork, "被驳回", colorred);
                    break;
                case AppConstants.AUTH_PASSED:
                    setItemStatus(tvAuthWorks, tvAuthWorksStatus, drawableAuthWork, "已认证", colorblack);
                    break;
                case AppConstants.AUTH_EMPTY:
                    setItemStatus(tvAuthWorks, tvAuthWorksStatus, drawableAuthWork, "未认证", colorblack);
                    break;
            }
        }
    }

    private void setItemStatus(TextView tvItem, TextView tvItemStatus, Drawable drawable, String txt, int color) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes on the left side only, and the other three sides are cleared.
        tvItem.setCompoundDrawables(drawable, null, null, null);
        tvItemStatus.setText(txt);
        tvItemStatus.setTextColor(this.getResources().getColor(color));
    }

    @Override
    public void onClick(View v) {
        // Until an answer has arrived (the loading view covers the rows, and a failed load hides
        // it) the rows open nothing.
        if (initData == null && v.getId() != R.id.back_icon) {
            return;
        }
        // One intent serves both rows; only the is_authing flag, jumpID and the request code
        // differ between them.
        Intent intent = new Intent(this, AuthAgencyActivity.class);
        intent.putExtra("data", initData);
        switch (v.getId()) {
            case R.id.auth_industry:
                // is_authing is true only while the code is submitted or resubmitted. Rejected,
                // passed, empty or any other code sends false.
                if (businessState == AppConstants.AUTH_SUBMITTED || businessState == AppConstants.AUTH_RESUBMITTED) {
                    intent.putExtra("is_authing", true);
                } else {
                    intent.putExtra("is_authing", false);
                }
                // jumpID and the request code share a value: 0 for the identity step here and 1
                // for works below.
                intent.putExtra("jumpID", JMP_AUTH_IDENTITY);
                startActivityForResult(intent, JMP_AUTH_IDENTITY);
                break;
            case R.id.auth_works:
                if (workState == AppConstants.AUTH_SUBMITTED || workState == AppConstants.AUTH_RESUBMITTED) {
                    intent.putExtra("is_authing", true);
                } else {
                    intent.putExtra("is_authing", false);
                }
                intent.putExtra("jumpID", JMP_AUTH_WORKS);
                startActivityForResult(intent, JMP_AUTH_WORKS);
                break;
            // The back icon passes the null-data check above, so it closes the screen even before
            // the response arrives.
            case R.id.back_icon:
                finish();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so a changed-data result from either step reloads the
        // data. The reload shows the loading view again and re-renders both rows.
        if (resultCode == AuthConstants.AUTH_DATA_HAS_CHANGED) {
            initAuthPersonData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
