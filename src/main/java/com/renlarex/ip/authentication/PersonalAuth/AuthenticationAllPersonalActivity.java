/*
 * Shows a read-only summary of a user's personal authentication. The user id comes from the
 * "report_ip_id" extra, onCreate requests the auth data over the network, and the reply fills
 * three sections: name, company and works. A section counts as authenticated only when its state
 * equals AUTH_PASSED. Any other state, including a missing one, shows "未认证" with the dun_hui
 * background. Passed works are parsed into entities and listed through AuthedWorksAdapter.
 */
package com.renlarex.ip.authentication.PersonalAuth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

public class AuthenticationAllPersonalActivity extends Activity implements View.OnClickListener{

    private ImageView mLeftIcon;
    private TextView mCenterTitle;
    private ImageView mAuthenticationNameIv;
    private ImageView mAuthenticationIndustryIv;
    private ImageView mAuthenticationWorkIv;
    private TextView mAuthenticationNameTv;
    private TextView mAuthenticationIndustryTv;
    private TextView mAuthenticationWorkTv;
    private TextView mAuthenticationNameDec;
    private TextView mAuthenticationIndustryDec;
    private TextView mAuthenticationIndustryDecCompany;
    private TextView mAuthenticationWorkDec;
    private String mPersonState;
    private String mBusinessState;
    private String mWorkState;
    private ListView mWorkListView;
    private AuthedWorksAdapter worksAdapter;
    /**
     * Filled from the reply in parserPersonalAuthData; until a reply arrives they hold Java's
     * default of 0.
     */
    private int personState;
    private int businessState;
    private int workState;
    /**
     * Set in setupView from the intent; it is null if the extra is absent and is passed to the
     * request as is.
     */
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_all_personal_activity);
        // setupView must run first: it finds the views the reply writes into and sets userId,
        // which the request reads.
        setupView();
        getPersonalAuthData(userId);
    }
    private void setupView(){
        userId = getIntent().getStringExtra("report_ip_id");
        mLeftIcon = (ImageView) findViewById(R.id.left_icon);
        mLeftIcon.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText("个人认证");

        mAuthenticationNameIv = (ImageView) findViewById(R.id.iv_authentication_name);
        mAuthenticationIndustryIv = (ImageView) findViewById(R.id.iv_authentication_industry);
        mAuthenticationWorkIv = (ImageView) findViewById(R.id.iv_authentication_work);


        mAuthenticationNameTv = (TextView) findViewById(R.id.tv_authentication_name);
        mAuthenticationIndustryTv = (TextView) findViewById(R.id.tv_authentication_industry);
        mAuthenticationWorkTv = (TextView) findViewById(R.id.tv_authentication_work);

        mAuthenticationNameDec= (TextView) findViewById(R.id.tv_authentication_name_dec);
        mAuthenticationIndustryDec = (TextView) findViewById(R.id.tv_authentication_industry_dec);
        mAuthenticationIndustryDecCompany = (TextView) findViewById(R.id.tv_authentication_industry_dec_company);
        mAuthenticationWorkDec = (TextView) findViewById(R.id.tv_authentication_work_dec);

        mWorkListView = (ListView) findViewById(R.id.lv_authentication_personal);
    }

    private void getPersonalAuthData(final String userId) {
        Log.e("AuthenticationAllPersonalActivity", "获取个人认证信息");
        NetworkManager.getInstance().requestUserAuthData(true, userId, new NetworkListener<JSONObject>() {

            @Override
            public void onNetworkReceived(JSONObject received) {
                Log.e("AuthenticationAllPersonalActivity", "onNetworkReceived: " + received.toString());
                // The org.json reply is converted to fastjson by re-parsing its text, so the
                // parser below can use getInteger, containsKey and getJSONArray.
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(received.toString());
                parserPersonalAuthData(object);
            }

            @Override
            public void onNetworkError(VolleyError error) {
                Log.e("AuthenticationAllPersonalActivity", "onNetworkError: " + error.getLocalizedMessage());
                // On failure only a toast is shown; every section keeps what the layout gives it.
                Utils.toast("网络连接失败，请检查网络设置");
            }
        });
    }

    private void parserPersonalAuthData(com.alibaba.fastjson.JSONObject json ){
        // A reply without "data" leaves the screen untouched, and a value that is not an object
        // makes the cast throw.
        com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject)json.get("data");
        if(data != null){
            // 是否显示认证标识
            personState = data.getInteger("personState") != null ? data.getInteger("personState"):AppConstants.AUTH_EMPTY;
            businessState = data.getInteger("businessState") != null ? data.getInteger("businessState"):AppConstants.AUTH_EMPTY;
            workState = data.getInteger("workState") != null ?  data.getInteger("workState"):AppConstants.AUTH_EMPTY;

            //展示已经有认证字段
            if(personState == AppConstants.AUTH_PASSED){
                mAuthenticationNameTv.setText("实名已认证");
                // An absent "name" key gives an empty description instead of a lookup result.
                mAuthenticationNameDec.setText(data.containsKey("name") ?data.getString("name"):"");
            }else {
                mAuthenticationNameDec.setText("未认证");
                mAuthenticationNameIv.setBackgroundResource(R.drawable.dun_hui);
            }

            //展示已经有认证字段
            if(businessState == AppConstants.AUTH_PASSED){
                mAuthenticationIndustryTv.setText("单位已认证");
                // Role goes to the industry description and company to its own company field;
                // absent keys become empty strings.
                String company = data.containsKey("company") ? data.getString("company"):"";
                String s = data.containsKey("role") ?  data.getString("role"):"";
                mAuthenticationIndustryDec.setText(s);
                mAuthenticationIndustryDecCompany.setText(company);
            }else {
                mAuthenticationIndustryDec.setText("未认证");
                mAuthenticationIndustryIv.setBackgroundResource(R.drawable.dun_hui);
            }
            //已认证且有作品数据
            if(workState == AppConstants.AUTH_PASSED && data.containsKey("works")){

                mAuthenticationWorkTv.setText("作品已认证");
                // Unlike the edit screen's workData.works, the array here sits directly under
                // data.
                JSONArray works = data.getJSONArray("works");
                if(works != null && works.size() != 0){
                    ArrayList<WorksBaseEntity> worksList
                            = new ArrayList<>();
                    // Each entry is routed by its type string through AuthManager.workToManager.
                    // Novel and movie or drama entries are reparsed into their entity classes, and
                    // anything else is skipped.
                    for(int i=0; i<works.size(); i++){
                        int type = AuthManager.workToManager(
                                ((com.alibaba.fastjson.JSONObject) works.get(i)).getString("type"));
                        //数据分开
                        switch (type){
                            case AuthConstants.WORKS_TYPE_NOVEL:
                                WorksNovelEntity entityNovel = JSON.parseObject
                                        (works.get(i).toString(),
                                                WorksNovelEntity.class);
                                worksList.add(entityNovel);
                                break;
                            case AuthConstants.WORKS_TYPE_MOVIE:
                            case AuthConstants.WORKS_TYPE_DRAMA:
                                WorksMovieDramaEntity entity = JSON.parseObject
                                        (works.get(i).toString(),
                                                WorksMovieDramaEntity.class);
                                worksList.add(entity);
                                break;
                            default:
                                break;
                        }
                    }
                    // The list passes through AuthedWorksAdapter.smartTranslate before the adapter
                    // gets it; each reply builds a new adapter for the list view.
                    worksAdapter = new AuthedWorksAdapter(this, AuthedWorksAdapter.smartTranslate(worksList));
                    mWorkListView.setAdapter(worksAdapter);
                }
            }else {
                mAuthenticationWorkDec.setText("未认证");
                mAuthenticationWorkIv.setBackgroundResource(R.drawable.dun_hui);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener, so any other id falls through
        // without action.
        switch (view.getId()){
            case R.id.left_icon:
                finish();
                break;
        }
    }

}
