/*
 * Hosts three add-work pages, novel, film/TV and drama, in a NonSwipeableViewPager, and switches
 * between them only through three custom checkboxes. The checkbox callbacks use the same order in
 * which the fragments are added to the list, so index 0, 1 and 2 must stay matched on both sides.
 * Each fragment sets this activity's result and finishes it itself, while the back icon just
 * closes the activity.
 */
package com.renlarex.ip.authentication.addworks.industry;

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

public class IndustryAuthAddHistoryWorksActivity extends FragmentActivity {
    private CustomBtnGroup csGroup = new CustomBtnGroup();
    private ImageView backBtn;

    /**
     * The adapter reads this list in order, so its positions are the page indexes used by the
     * checkbox callbacks.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private NonSwipeableViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_add_histroy_works_activity);
        initViews();
    }

    private void initViews() {
        CustomCheckBox ckWenXue = (CustomCheckBox)findViewById(R.id.ck_wenxue);
        ckWenXue.setCheckBoxText("文学作品");
        CustomCheckBox ckMovie = (CustomCheckBox)findViewById(R.id.ck_movie);
        ckMovie.setCheckBoxText("影视作品");
        CustomCheckBox ckXiju = (CustomCheckBox)findViewById(R.id.ck_xiju);
        ckXiju.setCheckBoxText("戏剧作品");
        backBtn = (ImageView)findViewById(R.id.back_icon);
        mViewPager = (NonSwipeableViewPager)findViewById(R.id.works_viewpager);
        // Novel goes first at page 0, movie at 1 and drama at 2.
        Fragment wenXueFragments = new IndustryAddWorksNovelFragment();
        Fragment yingShiFragments = new IndustryAddWorksMovieFragment();
        Fragment xijuFragments = new IndustryAddWorksDramaFragment();
        fragments.add(wenXueFragments);
        fragments.add(yingShiFragments);
        fragments.add(xijuFragments);
        // The adapter is given this same list, so it serves these three instances.
        mViewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));

        // All three checkboxes go into one CustomBtnGroup.
        csGroup.addGroup(ckWenXue);
        csGroup.addGroup(ckMovie);
        csGroup.addGroup(ckXiju);

        // The novel box starts pressed to match the pager's default page 0.
        ckWenXue.setStatus(GroupStatus.PRESSED);

        ckWenXue.setClickCallback(new IOnClickedListener() {
            @Override
            public void onClicked() {
                // Passing false jumps straight to the page without the scroll animation.
                mViewPager.setCurrentItem(0, false);
            }
        });
        ckMovie.setClickCallback(new IOnClickedListener() {
            @Override
            public void onClicked() {
                mViewPager.setCurrentItem(1, false);
            }
        });
        ckXiju.setClickCallback(new IOnClickedListener() {
            @Override
            public void onClicked() {
                mViewPager.setCurrentItem(2, false);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity without setting any result, so no "auth_work_item" is sent
                // back.
                finish();
            }
        });
    }

    /**
     * Serves pages straight from the list passed in; FragmentPagerAdapter calls getItem only for
     * positions whose fragment is not already attached.
     */
    public class FragAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * This is the constructor used above. It keeps the list itself, and getItem and getCount
         * both read from it.
         */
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
}
