/*
 * Shows the user's three verification rows (identity, industry, representative works) with their
 * review status fetched from the server. onCreate binds the views and calls initAuthPersonData.
 * That method keeps the response text in initData and passes it to parserInitAuthData, which sets
 * the three state fields, the shared CurrentUserEntity and, through setItemStatus, each row's
 * icon, label and colour. Tapping a row opens AuthPersonalActivity with the raw response, a target
 * page and an in-review flag. When that activity returns AUTH_DATA_HAS_CHANGED, onActivityResult
 * loads and parses everything again.
 */
package com.renlarex.ip.authentication.PersonalAuth;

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

public class MyPersonalAuthActivity extends Activity implements View.OnClickListener {

    /**
     * Each value serves twice: as the jumpID extra that tells AuthPersonalActivity which page to
     * open, and as the request code passed to startActivityForResult.
     */
    private static final int JMP_AUTH_IDENTITY = 0;    //前往个人认证页面
    private static final int JMP_AUTH_INDUSTRY = 1;    //前往行业认证页面
    private static final int JMP_AUTH_WORKS = 2;        //前往代表作认证页面

    private ImageView backBtn;
    private TextView helpBtn, jumpBtn, title, tvAuthIdentity, tvAuthIdentityStatus, tvAuthIndustry, tvAuthIndustryStatus,
            tvAuthWorks, tvAuthWorksStatus;

    private LinearLayout loadingview;

    /**
     * Raw JSON text of the last successful load. It stays null until the first response arrives
     * and keeps its old value when a later load fails.
     */
    private String initData;

    /**
     * Review states read from the response. Before any parse they hold the int default 0, and a
     * response without a data object leaves them unchanged.
     */
    private int personState, businessState, workState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_personal_auth_activity);
        this.tvAuthIdentity = (TextView) findViewById(R.id.tv_auth_identity);
        this.tvAuthIdentityStatus = (TextView) findViewById(R.id.tv_auth_identity_status);
        this.tvAuthIndustry = (TextView) findViewById(R.id.tv_auth_industry);
        this.tvAuthIndustryStatus = (TextView) findViewById(R.id.tv_auth_industry_status);
        this.tvAuthWorks = (TextView) findViewById(R.id.tv_auth_works);
        this.tvAuthWorksStatus = (TextView) findViewById(R.id.tv_auth_works_status);
        loadingview = (LinearLayout) findViewById(R.id.loading_view);

        title = (TextView) findViewById(R.id.title);
        backBtn = (ImageView) findViewById(R.id.back_icon);
        helpBtn = (TextView) findViewById(R.id.right_help_icon);
        jumpBtn = (TextView) findViewById(R.id.right_jump_icon);

        title.setText("个人认证");
        backBtn.setOnClickListener(this);

        // The request completes later through a callback, so the row listeners below are attached
        // before any data exists; onClick guards that gap.
        initAuthPersonData();

        RelativeLayout rlIdentity = (RelativeLayout) findViewById(R.id.auth_identity);
        rlIdentity.setOnClickListener(this);
        RelativeLayout rlIndustry = (RelativeLayout) findViewById(R.id.auth_industry);
        rlIndustry.setOnClickListener(this);
        RelativeLayout rlWorks = (RelativeLayout) findViewById(R.id.auth_works);
        rlWorks.setOnClickListener(this);
    }

    private void initAuthPersonData() {
        loadingview.setVisibility(View.VISIBLE);
        // The loading view is shown first and each callback hides it again, so it stays up until
        // either success or error.
        NetworkManager.getInstance().requestAuthData("personauthdata", "step=0", new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject response) {
                loadingview.setVisibility(View.GONE);
                // Stored before parsing so that clicked rows forward exactly this text to the next
                // page.
                initData = response.toString();
                parserInitAuthData(initData);
            }

            @Override
            public void onNetworkError(VolleyError error) {
                // initData and the state fields keep whatever the last success set, so a failed
                // refresh leaves the old rows on screen.
                Log.e("MyPersonalAuthActivity", "initAuthPersonData(), error: " + error.getLocalizedMessage());
                loadingview.setVisibility(View.GONE);
                Utils.toast("网络连接失败，请检查网络设置");
            }
        });

    }

    private void parserInitAuthData(String data) {
        // The response text is parsed with fastjson, whose getJSONObject returns null for a
        // missing data key, so such a response skips every update below.
        com.alibaba.fastjson.JSONObject userInitJobj = JSON.parseObject(data);
        com.alibaba.fastjson.JSONObject userdata = userInitJobj.getJSONObject("data");
        if (userdata != null) {
            // getInteger returns null for a missing key or a null value; that counts as 10, not
            // verified.
            personState = userdata.getInteger("personState") != null ? userdata.getInteger("personState") : AppConstants.AUTH_EMPTY;
            businessState = userdata.getInteger("businessState") != null ? userdata.getInteger("businessState") : AppConstants.AUTH_EMPTY;
            workState = userdata.getInteger("workState") != null ? userdata.getInteger("workState") : AppConstants.AUTH_EMPTY;

            // Copies the three states into the shared CurrentUserEntity instance; every successful
            // reload overwrites them.
            CurrentUserEntity.getInstance().personalNameAuthCode = personState;
            CurrentUserEntity.getInstance().personalIndustryAuthCode = businessState;
            CurrentUserEntity.getInstance().personalWorkAuthCode = workState;

            // Each row keeps the same icon in every state; only the status text and its colour
            // change.
            Drawable drawableAuthName = getResources().getDrawable(R.drawable.auth_01);
            Drawable drawableAuthIndustry = getResources().getDrawable(R.drawable.auth_02);
            Drawable drawableAuthWork = getResources().getDrawable(R.drawable.auth_03);

            // These are colour resource IDs, not colour values; setItemStatus resolves them. Only
            // the rejected state uses colorred.
            int colorblack = R.color.auth_state_back_color;
            int colorred = R.color.auth_state_color;
            /**个人相关的基本信息：0、1:审核中 2:被驳回 3:已认证 10：未认证*/
            switch (personState) {
                case AppConstants.AUTH_SUBMITTED:
                case AppConstants.AUTH_RESUBMITTED:
                    setItemStatus(tvAuthIdentity, tvAuthIdentityStatus, drawableAuthName, "审核中", colorblack);
                    break;
                case AppConstants.AUTH_REJECTED:
                    setItemStatus(tvAuthIdentity, tvAuthIdentityStatus, drawableAuthName, "被驳回", colorred);
                    break;
                case AppConstants.AUTH_PASSED:
                    setItemStatus(tvAuthIdentity, tvAuthIdentityStatus, drawableAuthName, "已认证", colorblack);
                    break;
                case AppConstants.AUTH_EMPTY:
                    setItemStatus(tvAuthIdentity, tvAuthIdentityStatus, drawableAuthName, "未认证", colorblack);
                    break;
                // A state outside the listed constants leaves the row as the layout or an earlier
                // parse left it.
                default:
                    break;
            }


            /**行业认证：0、1:审核中 2:被驳回 3:已认证 10：未认证*/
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
                default:
                    break;
            }
            /**代表作认证：0、1:审核中 2:被驳回 3:已认证 10：未认证*/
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
                default:
                    break;
            }

        }

    }

    private void setItemStatus(TextView tvItem, TextView tvItemStatus, Drawable drawable, String txt, int color) {
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first; without this the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvItem.setCompoundDrawables(drawable, null, null, null);
        tvItemStatus.setText(txt);
        // The colour argument is a resource ID and is turned into an actual colour value only
        // here.
        tvItemStatus.setTextColor(getResources().getColor(color));
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch, so every target gets initData, the raw response
        // string of the last successful load. Until one has arrived the rows open nothing.
        if (initData == null && v.getId() != R.id.back_icon) {
            return;
        }
        Intent intent = new Intent(this, AuthPersonalActivity.class);
        intent.putExtra("data", initData);
        switch (v.getId()) {
            case R.id.back_icon:
                // The back case builds the intent too but never uses it; it only closes this
                // screen.
                finish();
                break;
            case R.id.auth_identity:
                intent.putExtra("jumpID", JMP_AUTH_IDENTITY);

                /**个人相关的基本信息：0、1:审核中*/
                if (personState == AppConstants.AUTH_SUBMITTED || personState == AppConstants.AUTH_RESUBMITTED) {
                    intent.putExtra("is_authing", true);
                } else {
                    intent.putExtra("is_authing", false);
                }

                startActivityForResult(intent, JMP_AUTH_IDENTITY);
                break;
            case R.id.auth_industry:
                /**行业认证：0、1:审核中*/
                if (businessState == AppConstants.AUTH_SUBMITTED || businessState == AppConstants.AUTH_RESUBMITTED) {
                    intent.putExtra("is_authing", true);
                } else {
                    intent.putExtra("is_authing", false);
                }
                // If identity was rejected, the industry row opens the identity page instead,
                // using the identity jumpID and request code, while is_authing still reflects the
                // industry state. Example: personState AUTH_REJECTED with businessState
                // AUTH_SUBMITTED gives jumpID JMP_AUTH_IDENTITY and is_authing true.
                if (personState == AppConstants.AUTH_REJECTED) {
                    intent.putExtra("jumpID", JMP_AUTH_IDENTITY);
                    startActivityForResult(intent, JMP_AUTH_IDENTITY);
                } else {
                    intent.putExtra("jumpID", JMP_AUTH_INDUSTRY);
                    startActivityForResult(intent, JMP_AUTH_INDUSTRY);
                }
                break;
            case R.id.auth_works:
                /**代表作认证：0、1:审核中*/
                if (workState == AppConstants.AUTH_SUBMITTED || workState == AppConstants.AUTH_RESUBMITTED) {
                    intent.putExtra("is_authing", true);
                } else {
                    intent.putExtra("is_authing", false);
                }
                // Same redirect as the industry row: a rejected identity sends the works row to
                // the identity page, with is_authing taken from workState.
                if (personState == AppConstants.AUTH_REJECTED) {
                    intent.putExtra("jumpID", JMP_AUTH_IDENTITY);
                    startActivityForResult(intent, JMP_AUTH_IDENTITY);
                } else {
                    intent.putExtra("jumpID", JMP_AUTH_WORKS);
                    startActivityForResult(intent, JMP_AUTH_WORKS);
                }
                break;
            default:
                break;
        }
    }

    //刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so a change reported by any of the three pages reloads all
        // rows; any other result code keeps the current data.
        if (resultCode == AuthConstants.AUTH_DATA_HAS_CHANGED) {
            initAuthPersonData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
