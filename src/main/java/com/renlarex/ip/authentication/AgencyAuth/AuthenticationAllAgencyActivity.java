/*
 * Shows an agency's verification summary, read-only, for the user id passed in the "report_ip_id"
 * extra. onCreate binds the views first and then asks NetworkManager for that user's auth data.
 * The answer arrives in a callback, is turned back into text and parsed with fastjson by
 * parserInitAuthData, which fills the subject section and the works section. The two state fields
 * are static, so every instance shares them and they hold whatever the latest response set. Only
 * the back icon reacts to clicks, and it closes the screen.
 */
package com.renlarex.ip.authentication.AgencyAuth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.android.volley.VolleyError;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.authedWorksList.AuthedWorksAdapter;
import com.renlarex.ip.authentication.entity.WorksBaseEntity;
import com.renlarex.ip.authentication.entity.WorksMovieDramaEntity;
import com.renlarex.ip.authentication.entity.WorksNovelEntity;
import com.renlarex.ip.authentication.manager.AuthManager;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 机构已认证信息
 */
public class AuthenticationAllAgencyActivity extends Activity implements View.OnClickListener{
    private String userId;
    private TextView mCenterTitle;

    private static int businessState; //行业认证状态
    private static int workState; //作品认证状态

    private ImageView mLeftIcon;

    private ImageView mAuthenticationIndustryIcon; //行业认证icon
    private TextView mMainAuth;//主体认证
    private TextView mNickNameDec; // 昵称、团队名称描述
    private TextView mCompanyNameDec;// 公司名称描述


    private ImageView mAuthenticationWorkIcon;//作品认证icon
    private TextView mWorkAuth;//作品认证
    private TextView mWorkDec;//作品认证描述

    private ListView mWorkListView;

    private String initData;

    private AuthedWorksAdapter worksAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_all_agency_activity);
        // The id may be null if the extra is absent; it is handed to the request as it is.
        userId = getIntent().getStringExtra("report_ip_id");
        // Views must be bound before the request starts, because the response callback writes
        // straight into them.
        setupView();
        getAuthAgencyData(userId);
    }

    /**
     * View
     */
    private void setupView() {
        mLeftIcon = findViewById(R.id.left_icon);
        mLeftIcon.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText("机构认证");
        mAuthenticationIndustryIcon = (ImageView) findViewById(R.id.iv_authentication_name);
        mMainAuth = (TextView) findViewById(R.id.tv_authentication_name);
        mNickNameDec = (TextView) findViewById(R.id.tv_authentication_name_dec1);
        mCompanyNameDec = (TextView) findViewById(R.id.tv_authentication_name_dec2);
        mAuthenticationWorkIcon = (ImageView) findViewById(R.id.iv_authentication_work);
        mWorkAuth = (TextView) findViewById(R.id.tv_authentication_work);
        mWorkDec = (TextView) findViewById(R.id.tv_authentication_work_dec);
        mWorkListView = (ListView) findViewById(R.id.lv_authentication_personal);
    }
    private void getAuthAgencyData(String userId){
        Log.e("AuthenticationAllPersonalActivity","获取机构认证信息");
        // The response comes back through this listener. A null body is ignored, so the layout's
        // default texts and icons stay on screen.
        NetworkManager.getInstance().requestUserAuthData(false, userId,new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject received) {
                if (received != null) {
                    // The org.json object is turned into text and read again with fastjson, whose
                    // getInteger, containsKey and getJSONArray the parser relies on.
                    initData = received.toString();
                    parserInitAuthData(initData);
                }
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Log.e("AuthenticationAllPersonalActivity", "onNetworkError： " + error.getLocalizedMessage());
                // On failure nothing on screen changes apart from the toast, and both sections
                // keep their layout defaults.
                Utils.toast("Network Error");
                error.printStackTrace();
            }
        });
    }

    private void parserInitAuthData(String initData) {
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(initData);
        com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
        // Without a "data" object the response leaves every view untouched.
        if (data != null) {
            // A missing or null key defaults to 10, the "未认证" state. Any value other than 3 takes
            // the unverified branch.
            businessState = (data.getInteger("businessState") != null) ? data.getInteger("businessState") : AppConstants.AUTH_EMPTY;
            workState = (data.getInteger("workState") != null) ? data.getInteger("workState") : AppConstants.AUTH_EMPTY;

            /* 行业主体认证信息 */
            if (businessState == AppConstants.AUTH_PASSED ) {
                mMainAuth.setText("主体已认证");
                // An absent key shows an empty string instead of the layout's text.
                mNickNameDec.setText((data.containsKey("nickname")) ? data.getString("nickname") : "");
                mCompanyNameDec.setText((data.containsKey("company")) ? data.getString("company") : "");
            }else {
                // In the unverified case the icon background switches to R.drawable.dun_hui and
                // the nickname line carries the status. The company line is hidden with INVISIBLE,
                // so it keeps its space in the layout.
                mAuthenticationIndustryIcon.setBackgroundResource(R.drawable.dun_hui);
                mNickNameDec.setText("未认证");
                mCompanyNameDec.setVisibility(View.INVISIBLE);
            }

            /* 作品认证信息 */
            if (workState == AppConstants.AUTH_PASSED && data.containsKey("works")) {
                mWorkAuth.setText("作品已认证");
                JSONArray works = data.getJSONArray("works");
                if (works != null && works.size() != 0) {

                    ArrayList<WorksBaseEntity> worksList = new ArrayList<>();
                    for (int i = 0; i < works.size(); i++) {
                        com.alibaba.fastjson.JSONObject jsonObjectWork;
                        try {
                            // Each element is expected to be an object. Its "type" text is mapped
                            // to a type constant by AuthManager.workToManager.
                            jsonObjectWork = (com.alibaba.fastjson.JSONObject) works.get(i);

                            if (jsonObjectWork != null) {
                                int type = AuthManager.workToManager(jsonObjectWork.getString("type"));
                                // There is no default case, so an element whose type maps to
                                // neither novel, movie nor drama is left out of the list.
                                switch (type) {
                                    // 小说
                                    case AuthConstants.WORKS_TYPE_NOVEL:
                                        // The element is written back to JSON text and then parsed
                                        // again into the entity class for its type.
                                        WorksNovelEntity entityNovel = JSON.parseObject(works.get(i).toString(), WorksNovelEntity.class);
                                        worksList.add(entityNovel);
                                        break;
                                    // 影视剧
                                    case AuthConstants.WORKS_TYPE_MOVIE:
                                    // Movies and dramas share one entity class.
                                    case AuthConstants.WORKS_TYPE_DRAMA:
                                        WorksMovieDramaEntity entity = JSON.parseObject(works.get(i).toString(), WorksMovieDramaEntity.class);
                                        worksList.add(entity);
                                        break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The collected list is passed through AuthedWorksAdapter.smartTranslate, and
                    // the result backs a new adapter. Each successful response replaces the
                    // previous adapter.
                    worksAdapter = new AuthedWorksAdapter(this, AuthedWorksAdapter.smartTranslate(worksList));
                    mWorkListView.setAdapter(worksAdapter);
                }
            } else {
                mAuthenticationWorkIcon.setBackgroundResource(R.drawable.dun_hui);
                mWorkDec.setText("未认证");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // setupView registers only the left icon, so no other id reaches this switch.
        switch (view.getId()){
            case R.id.left_icon:
                finish();
                break;
        }
    }
}
