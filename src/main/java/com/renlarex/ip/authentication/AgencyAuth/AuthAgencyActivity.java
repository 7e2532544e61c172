/*
 * Hosts the two-step agency verification: a non-swipeable pager holds the company information page
 * and the works page and changes page only from code. On creation it builds or reuses both pages,
 * gives them the agency type, and sets the step markers from the jumpID extra. 300 ms later it
 * parses the data extra into each page and switches to the requested page. Pages report back
 * through jumpNextPage and setHasSubmited, and finish turns a completed submission into the
 * AUTH_DATA_HAS_CHANGED result for the caller.
 */
package com.renlarex.ip.authentication.AgencyAuth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.AuthHelpActivity;
import com.renlarex.ip.authentication.entity.AgencyCompanyAuthEntity;
import com.renlarex.ip.authentication.entity.WorksBaseEntity;
import com.renlarex.ip.authentication.entity.WorksMovieDramaEntity;
import com.renlarex.ip.authentication.entity.WorksNovelEntity;
import com.renlarex.ip.authentication.manager.AuthManager;
import com.renlarex.ip.uiwidget.CustomBtnGroup;
import com.renlarex.ip.uiwidget.NonSwipeableViewPager;
import com.renlarex.ip.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证分为自媒体和机构认证。
 * 这个是机构认证。
 */

public class AuthAgencyActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Set only by setHasSubmited after a successful submission; finish reads it to decide the
     * result.
     */
    private boolean hasSumbited = false;

    private TextView title;
    private ImageView backBtn;
    private TextView jumpBtn;
    private TextView  csIndustry;      //第一步圆点显示
    public TextView csWorks;          //第二步圆点显示
    public ImageView mHelp1;
    private NonSwipeableViewPager pager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CustomBtnGroup csGroup = new CustomBtnGroup();
    private AgencyCompanyAuthFragment organizationAuthFragment;
    private AgencyWorksAuthFragment worksAuthFragment;

    /**
     * Page index from the intent: 0 for company information, 1 for works. Here it drives the step
     * markers; initAuthPersonData reads the extra again for the pager.
     */
    private int jumpID;

    /**
     * From the is_authing extra; its only use is to show a toast saying edits are blocked during
     * review.
     */
    private boolean mIsAuthing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_agency_activity);
        initViews();
    }

    private void initViews(){
        mIsAuthing=getIntent().getBooleanExtra("is_authing",false);
        showAuthingToast(mIsAuthing);
        // restoredPage runs before setArguments, so the type reaches the page the pager will
        // actually display.
        organizationAuthFragment = (AgencyCompanyAuthFragment) restoredPage(0, new AgencyCompanyAuthFragment());
        worksAuthFragment = (AgencyWorksAuthFragment) restoredPage(1, new AgencyWorksAuthFragment());
        organizationAuthFragment.setArguments("agencyauth");
        worksAuthFragment.setArguments("agencyauth");

        jumpID = getIntent().getIntExtra("jumpID",0);

        title = (TextView)findViewById(R.id.title);
        backBtn = (ImageView)findViewById(R.id.back_icon);
        jumpBtn = (TextView) findViewById(R.id.right_jump_icon);

        csIndustry = (TextView) findViewById(R.id.tv_industry);
        csWorks = (TextView) findViewById(R.id.tv_works);

        mHelp1=(ImageView)findViewById(R.id.iv_help1);
        setHelpIcon();

        fragments.add(organizationAuthFragment);
        fragments.add(worksAuthFragment);

        pager = (NonSwipeableViewPager)findViewById(R.id.auth_viewpager);
        pager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
        // A limit of 2 keeps both pages alive, so both fragments still exist when
        // initAuthPersonData pushes data into them.
        pager.setOffscreenPageLimit(2);


        title.setText("机构认证");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        //延时300毫秒加载认证数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initAuthPersonData();

            }
        }, 300);
    }

    /**
     * After a recreation (such as a rotation) the pager reuses the pages that the fragment manager
     * restored under FragmentPagerAdapter's tags, so the type and the prefill go to those.
     * Otherwise the new page.
     */
    private Fragment restoredPage(int position, Fragment created) {
        Fragment restored = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.auth_viewpager + ":" + position);
        return restored != null ? restored : created;
    }

    private  void showAuthingToast(boolean authing){
        if(authing){
            Utils.showToast(this,"审核过程中，暂无法修改");
        }
    }
    private void setHelpIcon(){
        // jumpID 0 lights the first step and enables its help icon. 1 lights both steps and hides
        // the help icon. Other values leave the markers untouched.
        switch (jumpID) {
            case 0:

                mHelp1.setOnClickListener(this);
                csIndustry.setBackgroundResource(R.drawable.auth_circle_selected_01);

                break;
            case 1:
                mHelp1.setVisibility(View.GONE);
                csIndustry.setBackgroundResource(R.drawable.auth_circle_selected_01);
                csWorks.setBackgroundResource(R.drawable.auth_circle_selected_02);
                break;
            default:
                break;
        }
    }

    /*
    * 从Intent读取认证数据并跳转到指定页面。
    */
    private void initAuthPersonData() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // This local shadows the field; both read the same extra with the default 0.
        int jumpID = intent.getIntExtra("jumpID", 0);
        parserInitAuthData(data);
        pager.setCurrentItem(jumpID);
    }


    /**
     * Expected shape: {data: {businessState, businessData, businessReason, workState, workData:
     * {works: [...]}, workReason}}. If the text parses to null or has no data object, nothing is
     * loaded.
     */
    private void parserInitAuthData(String data) {
        JSONObject json= JSON.parseObject(data);
        if (json == null)   return;
        /*
            businessState:    企业信息状态码
            businessReason:   企业信息返回原因
         */
        JSONObject infoData = (JSONObject)json.get("data");

        if (infoData != null) {

            // A missing or null state counts as 10, not verified.
            int businessState = infoData.getInteger("businessState") != null ? infoData.getInteger("businessState") : AppConstants.AUTH_EMPTY;
            int workState = infoData.getInteger("workState") != null ? infoData.getInteger("workState") : AppConstants.AUTH_EMPTY;

            // Each page is filled only when its state is present, so a section that was never
            // submitted keeps its default views.
            if(businessState != AppConstants.AUTH_EMPTY) {
                AgencyCompanyAuthEntity companyEntity =
                        JSON.parseObject(infoData.get("businessData").toString(), AgencyCompanyAuthEntity.class);
                organizationAuthFragment.setInitData(companyEntity,
                        businessState,
                        infoData.getString("businessReason"));
            }

            if (workState != AppConstants.AUTH_EMPTY) {

                JSONObject worksInfo = infoData.getJSONObject("workData");
                // Returning here only skips the works page; the company page has already been
                // filled above.
                if (worksInfo == null) return;

                JSONArray worksData = worksInfo.getJSONArray("works");
                /************先单独判断根据Type区分Entity的类情况，再转化类**************/

                ArrayList<WorksBaseEntity> list = new ArrayList<WorksBaseEntity>();
                // setInitData is called only for a non-empty array, so an empty works list leaves
                // the works page in its default state even when workState is set.
                if (worksData != null && worksData.size() != 0) {

                    for (int i = 0; i < worksData.size(); i++) {
                        int type = 0;
                        // AuthManager.workToManager maps each element's type string to a works
                        // constant that picks the entity class. Novels become WorksNovelEntity,
                        // movies and dramas share WorksMovieDramaEntity, and other types are
                        // dropped.
                        type = AuthManager.workToManager(((JSONObject)worksData.get(i)).getString("type"));
                        switch (type) {
                            case AuthConstants.WORKS_TYPE_NOVEL:
                                WorksNovelEntity entityNovel =
                                        JSON.parseObject(worksData.get(i).toString(), WorksNovelEntity.class);
                                list.add(entityNovel);
                                break;
                            case AuthConstants.WORKS_TYPE_MOVIE:
                            case AuthConstants.WORKS_TYPE_DRAMA:
                                WorksMovieDramaEntity entity =
                                        JSON.parseObject(worksData.get(i).toString(), WorksMovieDramaEntity.class);
                                list.add(entity);
                                break;
                            default:
                                break;
                        }
                    }
                    worksAuthFragment.setInitData(list,workState,infoData.getString("workReason"));
                }
            }
        }
    }

    /**
     * Called by pages to advance; ViewPager clamps the index, so a call from the last page stays
     * there.
     */
    public void jumpNextPage(int currItem)
    {
        pager.setCurrentItem(currItem + 1);
    }

    public void setHasSubmited() {
        hasSumbited = true;
    }

    @Override
    public void finish() {
        // Without a successful submission the caller gets the default result.
        if (hasSumbited) {
            setResult(AuthConstants.AUTH_DATA_HAS_CHANGED, null);
        }
        super.finish();
    }

    /**
     * Serves the prebuilt page list. The one-argument constructor leaves the list null, so getItem
     * and getCount need the two-argument form.
     */
    public class FragAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Reached only from the help icon, which setHelpIcon registers when jumpID is 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_help1:
                Intent intent1=new Intent(this,AuthHelpActivity.class);
                intent1.putExtra("/mobile/usehelp",5);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
