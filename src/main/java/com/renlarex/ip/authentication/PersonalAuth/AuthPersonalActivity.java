/*
 * Runs a three-step personal authentication flow in a pager that cannot be swiped. Its pages hold
 * the name, company and works fragments, at positions 0, 1 and 2. The launching intent picks the
 * starting step and supplies JSON to prefill the pages. Views and the step indicator are set up
 * first. 300 ms later the "data" extra is parsed, each part that has a state goes to its fragment,
 * and the pager jumps to the requested page. jumpNextPage and setHasSubmited are public ways to
 * move on and to mark a submit, and finish reports a changed-data result only after setHasSubmited
 * has been called.
 */
package com.renlarex.ip.authentication.PersonalAuth;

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
import com.renlarex.ip.authentication.entity.CompanyAuthEntity;
import com.renlarex.ip.authentication.entity.PersonAuthEntity;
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
 * Implements OnClickListener only for the two help icons; the back and jump buttons use their own
 * anonymous listeners.
 */
public class AuthPersonalActivity extends FragmentActivity implements View.OnClickListener{

    private PersonalAuthFragment presonalAuthFragment;
    private CompanyAuthFragment organizationAuthFragment;
    private WorksAuthFragment worksAuthFragment;
    /**
     * Pages in pager order; index i must match the position passed to restoredPage for that
     * fragment, or the tag lookup and the adapter would disagree about which page is which.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private NonSwipeableViewPager pager;

    private CustomBtnGroup csGroup = new CustomBtnGroup();
    private TextView title;
    private ImageView backBtn;
    public TextView csName;
    public TextView csIndustry;
    public TextView csWorks;
    private TextView jumpBtn;
    /**
     * Set by setHasSubmited and read only in finish; it starts false, so leaving without a submit
     * sets no result here.
     */
    private boolean hasSumbited = false;
    public ImageView mHelp1,mHelp2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which finds every view by id.
        setContentView(R.layout.auth_personal_activity);
        initViews();
    }

    private void initViews() {
        // Positions 0, 1 and 2 here must match the order in which the fragments are added to the
        // list below.
        presonalAuthFragment = (PersonalAuthFragment) restoredPage(0, new PersonalAuthFragment());
        organizationAuthFragment = (CompanyAuthFragment) restoredPage(1, new CompanyAuthFragment());
        worksAuthFragment = (WorksAuthFragment) restoredPage(2, new WorksAuthFragment());

        // The same string goes to all three pages through the fragments' own String overload of
        // setArguments, not the Bundle form.
        presonalAuthFragment.setArguments("personauth");
        organizationAuthFragment.setArguments("personauth");
        worksAuthFragment.setArguments("personauth");

        // Defaults to 0, the name step, when the extra is absent; initAuthPersonData reads the
        // same extra again to choose the page.
        jumpID = getIntent().getIntExtra("jumpID", 0);
        // Defaults to false, so the toast appears only when the caller explicitly passes true.
        mIsAuthing = getIntent().getBooleanExtra("is_authing", false);
        showAuthingToast(mIsAuthing);

        title = (TextView) findViewById(R.id.title);
        backBtn = (ImageView) findViewById(R.id.back_icon);
        jumpBtn = (TextView) findViewById(R.id.right_jump_icon);
        csName = (TextView) findViewById(R.id.tv_name);
        csIndustry = (TextView) findViewById(R.id.tv_industry);
        csWorks = (TextView) findViewById(R.id.tv_works);

        mHelp1 = (ImageView) findViewById(R.id.iv_help1);
        mHelp2 = (ImageView) findViewById(R.id.iv_help2);

        // Must run after the lookups above, since it touches the help icons, the step labels and,
        // for 1, the jump button.
        showPublicData(jumpID);

        fragments.add(presonalAuthFragment);
        fragments.add(organizationAuthFragment);
        fragments.add(worksAuthFragment);

        pager = (NonSwipeableViewPager) findViewById(R.id.auth_viewpager);
        pager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
        // With three pages, a limit of 2 keeps all three fragments alive whichever one is shown,
        // so moving between steps does not destroy and rebuild them.
        pager.setOffscreenPageLimit(2);

        title.setText("个人认证");
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Goes through the overridden finish below, so a completed submit still sets the
                // changed-data result.
                AuthPersonalActivity.this.finish();
            }
        });

        // 延迟加载数据
        Handler handler = new Handler();
        // The runnable is posted to the main looper and runs after onCreate has returned; both the
        // prefill and the page jump wait those 300 ms.
        handler.postDelayed(new Runnable() {
            public void run() {
                initAuthPersonData();  //加载进入更新的数据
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

    //审核过程中不能对数据进行修改
    private boolean mIsAuthing;
    private void showAuthingToast(boolean isAuthing){
        if(isAuthing){
            Utils.showToast(this,"审核过程中，暂无法修改");
        }
    }

    private int jumpID;
    /**
     * Marks the steps up to jumpID as reached by giving each label its selected background, and
     * leaves a help icon only on steps 0 and 1. Backgrounds are only set, never reset, so calling
     * 1 and then 2 ends with all three highlighted. Values other than 0, 1 and 2 change nothing,
     * and for 0 the jump button keeps whatever visibility the layout gives it.
     */
    public void showPublicData(int jumpID) {
        switch (jumpID) {
            case 0:
                mHelp1.setOnClickListener(this);
                csName.setBackgroundResource(R.drawable.auth_circle_selected_01);
                mHelp2.setVisibility(View.GONE);
                break;
            case 1:
                mHelp2.setOnClickListener(this);
                csName.setBackgroundResource(R.drawable.auth_circle_selected_01);
                csIndustry
                        .setBackgroundResource(R.drawable.auth_circle_selected_02);
                // Step 1 shows the jump button, which lets the user skip straight to the works
                // step.
                showHideJumpBtn(true);
                mHelp1.setVisibility(View.GONE);
                break;
            case 2:
                mHelp1.setVisibility(View.GONE);
                csName.setBackgroundResource(R.drawable.auth_circle_selected_01);
                csIndustry
                        .setBackgroundResource(R.drawable.auth_circle_selected_02);
                csWorks.setBackgroundResource(R.drawable.auth_circle_selected_03);
                // On the works step both help icons are hidden and the jump button is removed.
                showHideJumpBtn(false);
                mHelp2.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    /*
   * 获取更新界面的数据
   */
    private void initAuthPersonData(){
        // jumpID is read again into a local that shadows the field; it is the same extra that
        // initViews used.
        Intent intent = getIntent();
        String dataStr = intent.getStringExtra("data");
        // After parsing, the pager moves to this page. ViewPager clamps the index, so 5 lands on
        // the works page and a negative value lands on page 0.
        int jumpID= intent.getIntExtra("jumpID", 0);
        // 控制更新跳转
        if (jumpID == 1) {
            // Repeats what showPublicData(1) already did, installing an equivalent jump listener
            // in place of the earlier one.
            showHideJumpBtn(true);
        }
        //数据已获取，解析处理。
        parserInitAuthData(dataStr);

        //跳转,进行功能更新
        pager.setCurrentItem(jumpID);
    }
    /*
    *  解析姓名、公司和作品数据
    */
    private void parserInitAuthData(String dataStr){

        // A null result skips all prefill; the inner "data" value must be a JSON object, or the
        // cast below throws a ClassCastException.
        JSONObject json = JSON.parseObject(dataStr);
        if (json!=null){
            JSONObject data = (JSONObject)json.get("data");
            if(data != null){

                //状态
                int personState = data.getInteger("personState") != null ? data.getInteger("personState") : AppConstants.AUTH_EMPTY;
                // A state of 10 (or a missing or null one) skips that part, so its fragment gets no
                // initial data. Any other state is passed on with its reason text.
                int businessState = data.getInteger("businessState") != null ? data.getInteger("businessState") : AppConstants.AUTH_EMPTY;
                int workState = data.getInteger("workState") != null ? data.getInteger("workState") : AppConstants.AUTH_EMPTY;
                //update UI
                if(personState != AppConstants.AUTH_EMPTY){

                    //数据
                    PersonAuthEntity entity = JSON.parseObject(
                            data.get("personData").toString(),
                            PersonAuthEntity.class);

                    // With a set personState, personData must be present, since its toString is
                    // called unchecked before this; the entity is rebuilt from that JSON text. The
                    // reason may be null and is passed on as is.
                    presonalAuthFragment.setInitData(entity,
                            personState,data.getString("personReason"));
                }

                // As with the person part, a set businessState requires a businessData value,
                // which is parsed into CompanyAuthEntity and handed over with its possibly null
                // reason.
                if(businessState != AppConstants.AUTH_EMPTY){
                    CompanyAuthEntity entity = JSON.parseObject(
                            data.get("businessData").toString(),
                            CompanyAuthEntity.class);

                    organizationAuthFragment.setInitData(entity, businessState,
                            data.getString("businessReason"));
                }

                //update UI
                if(workState != AppConstants.AUTH_EMPTY){

                    //状态是否处理
                    JSONObject works = data.getJSONObject("workData");
                    // Works sit one level deeper, in workData.works; if either level is missing,
                    // or the array is empty, the works fragment gets no data even though its state
                    // is set.
                    if(works != null){
                        JSONArray worksData = works.getJSONArray("works");

                        //数据是否为空
                        if(worksData != null && worksData.size() != 0){
                            //数据解析处理
                            ArrayList<WorksBaseEntity> worksList
                                    = new ArrayList<WorksBaseEntity>();
                            // Each entry is routed by its "type" string, mapped through
                            // AuthManager.workToManager, and reparsed from its own JSON text into
                            // the matching entity class.
                            for(int i=0; i<worksData.size(); i++){
                                int type = AuthManager.workToManager(
                                        ((JSONObject) worksData.get(i)).getString("type"));

                                //数据分开
                                switch (type){
                                    case AuthConstants.WORKS_TYPE_NOVEL:
                                        WorksNovelEntity entityNovel = JSON.parseObject
                                                (worksData.get(i).toString(),
                                                        WorksNovelEntity.class);
                                        worksList.add(entityNovel);
                                        break;
                                    // Movies and dramas share one entity class. Any other type is
                                    // dropped, so the list can be shorter than the array, even
                                    // empty, and is still passed on.
                                    case AuthConstants.WORKS_TYPE_MOVIE:
                                    case AuthConstants.WORKS_TYPE_DRAMA:
                                        WorksMovieDramaEntity entity = JSON.parseObject
                                                (worksData.get(i).toString(),
                                                        WorksMovieDramaEntity.class);
                                        worksList.add(entity);
                                        break;
                                    default:
                                        break;
                                }

                            }

                            //update ui
                            worksAuthFragment.setInitData(worksList, workState,
                                    data.getString("workReason"));

                        }
                    }
                }
            }
        }
    }




    // 跳转到下一页，或者提交
    public void jumpNextPage(int point) {
        // Moves one page on from point, for example 0 to 1; from 2 the pager clamps 3 back to page
        // 2.
        pager.setCurrentItem(point + 1);
    }

    public void setHasSubmited(){
        hasSumbited = true;
    }

    public void showHideJumpBtn(boolean msg) {
        if (msg) {
            jumpBtn.setVisibility(View.VISIBLE);
            // Each call with true installs a fresh listener that replaces any earlier one. A click
            // advances one page, then calls showPublicData(2), which highlights all three steps,
            // hides both help icons and hides this button again.
            jumpBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    pager.setCurrentItem(pager.getCurrentItem()+1);
                    showPublicData(2);
                }
            });
        } else {
            jumpBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish(){
        // 编辑成功
        if (hasSumbited) {
            // Must run before super.finish so the result reaches the caller; with no submit
            // nothing is set here, and the caller gets whatever result was set before.
            setResult(AuthConstants.AUTH_DATA_HAS_CHANGED,null);
        }

        super.finish();
    }

    /**
     * Serves pages from the activity's own list instance, so the page count is that list's size,
     * three here.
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

    @Override
    public void onClick(View v) {
        // A help icon only has a listener after showPublicData ran with 0 (first icon) or 1
        // (second icon). The extra keyed "/mobile/usehelp" carries 1 or 2 to AuthHelpActivity.
        switch (v.getId()){
            case R.id.iv_help1:
                Intent intent1 = new Intent(this,AuthHelpActivity.class);
                intent1.putExtra("/mobile/usehelp", 1);
                startActivity(intent1);
                break;
            case R.id.iv_help2:
                Intent intent2 = new Intent(this,AuthHelpActivity.class);
                intent2.putExtra("/mobile/usehelp", 2);
                startActivity(intent2);
                break;
            default:
                break;
        }

    }
}
