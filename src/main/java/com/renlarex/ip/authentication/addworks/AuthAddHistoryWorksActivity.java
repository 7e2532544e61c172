/*
 * Hosts three work-entry forms (literary, film/TV, drama) in a pager and switches between them
 * through three custom checkboxes. initViews builds the fragment list, attaches it through the
 * inner FragAdapter, registers the checkboxes with a CustomBtnGroup, and maps each checkbox's
 * click callback to a fixed page index. The back icon only finishes the activity. Each fragment
 * returns its own result to whoever started this activity.
 */
package com.renlarex.ip.authentication.addworks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.renlarex.ip.R;
import com.renlarex.ip.uiwidget.CustomBtnGroup;
import com.renlarex.ip.uiwidget.CustomCheckBox;
import com.renlarex.ip.uiwidget.GroupStatus;
import com.renlarex.ip.uiwidget.IOnClickedListener;
import com.renlarex.ip.uiwidget.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class AuthAddHistoryWorksActivity extends FragmentActivity {
    /**
     * Every checkbox is added to this group; the first checkbox starts in the pressed state.
     */
    private CustomBtnGroup csGroup = new CustomBtnGroup();
    private NonSwipeableViewPager mViewPager;
    private ImageView backBtn;
    /**
     * Its index order defines the page numbers that the checkbox callbacks use.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_add_histroy_works_activity);
        initViews();

    }

    private void initViews() {
        CustomCheckBox ckWenXue = (CustomCheckBox) findViewById(R.id.ck_wenxue);
        ckWenXue.setCheckBoxText("文学作品");
        CustomCheckBox ckMovie = (CustomCheckBox) findViewById(R.id.ck_movie);
        ckMovie.setCheckBoxText("影视作品");
        CustomCheckBox ckXiju = (CustomCheckBox) findViewById(R.id.ck_xiju);
        ckXiju.setCheckBoxText("戏剧作品");
        backBtn = (ImageView) findViewById(R.id.back_icon);
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.works_viewpager);
        AddWorksNovelFragment wenXueFragments = new AddWorksNovelFragment();
        AddWorksMovieFragment yingShiFragments = new AddWorksMovieFragment();
        AddWorksDramaFragment xijuFragments = new AddWorksDramaFragment();
        // The add order (novel 0, movie 1, drama 2) must match the setCurrentItem indices in the
        // click callbacks below. Reordering one without the other would open the wrong form.
        fragments.add(wenXueFragments);
        fragments.add(yingShiFragments);
        fragments.add(xijuFragments);
        mViewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));

        csGroup.addGroup(ckWenXue);
        csGroup.addGroup(ckMovie);
        csGroup.addGroup(ckXiju);
        // The novel box starts pressed because the pager opens on page 0, the novel form.
        ckWenXue.setStatus(GroupStatus.PRESSED);

        ckWenXue.setClickCallback(new IOnClickedListener() {
            @Override
            public void onClicked() {
                // The false argument jumps straight to the page without a scroll animation.
                mViewPager.setCurrentItem(0,false);
            }
        });
        ckMovie.setClickCallback(new IOnClickedListener() {
            @Override
            public void onClicked() {
                mViewPager.setCurrentItem(1,false);
            }
        });
        ckXiju.setClickCallback(new IOnClickedListener() {
            @Override
            public void onClicked() {
                mViewPager.setCurrentItem(2,false);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Serves pages straight from the list given to it, so the page count and positions follow the
     * list exactly.
     */
    public class FragAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the caller's list reference and does not copy it.
         */
        public FragAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragments = list;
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
}
