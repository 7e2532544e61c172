/*
 * Category entry with an id, a title, a drawable resource and a selection flag, backed by a fixed
 * table from title to drawable. getDefaultArrayList builds three built-in entries. getDrawableId
 * resolves icons for those entries and for categories parsed elsewhere, such as in DataManager's
 * category loading.
 */
package com.renlarex.ip.bean;

import com.renlarex.ip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryBean {

    /**
     * Double-brace initialization: an anonymous HashMap subclass fills the table once when the
     * class loads. Titles are the lookup keys, so a category only gets an icon if its title
     * matches a key character for character.
     */
    private static HashMap<String, Integer> categoryImageIdMap = new HashMap<String, Integer>() {
        {
            put("推荐", R.drawable.category_good_selector);
            put("最热", R.drawable.category_hot_selector);
            put("最新", R.drawable.category_new_selector);
            put("爱情", R.drawable.category_love_selector);
            put("喜剧", R.drawable.category_comedy_selector);
            put("青春", R.drawable.category_youth_selector);
            put("剧情", R.drawable.category_story_selector);
            put("悬疑", R.drawable.category_suspense_selector);
            put("惊悚", R.drawable.category_frightened_selector);
            put("古装", R.drawable.category_ancient_selector);
            put("奇幻", R.drawable.category_fantasy_selector);
            put("科幻", R.drawable.category_science_selector);
            put("动作", R.drawable.category_action_selector);
            put("犯罪", R.drawable.category_crime_selector);
            put("冒险", R.drawable.category_adventure_selector);
            put("家庭", R.drawable.category_family_selector);
            put("励志", R.drawable.category_inspirational_selector);
            put("儿童", R.drawable.category_child_selector);
            put("武侠", R.drawable.category_chinese_kongfu_selector);
            put("战争", R.drawable.category_war_selector);
            put("历史", R.drawable.category_history_selector);
        }
    };

    public int mCategoryDrawableId;
    public String mCategoryId;
    public String mCategoryTitle;
    public boolean mSelected = false;

    public static ArrayList<CategoryBean> getDefaultArrayList() {
        ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();

        // Ids 100, 101 and 102 go with the titles 推荐, 最热 and 最新. All three titles are keys in the
        // table, so the drawable lookups here succeed.
        CategoryBean bean0 = new CategoryBean();
        bean0.mCategoryId = "100";
        bean0.mCategoryTitle = "推荐";
        bean0.mCategoryDrawableId = getDrawableId(bean0.mCategoryTitle);

        CategoryBean bean1 = new CategoryBean();
        bean1.mCategoryId = "101";
        bean1.mCategoryTitle = "最热";
        bean1.mCategoryDrawableId = getDrawableId(bean1.mCategoryTitle);

        CategoryBean bean2 = new CategoryBean();
        bean2.mCategoryId = "102";
        bean2.mCategoryTitle = "最新";
        bean2.mCategoryDrawableId = getDrawableId(bean2.mCategoryTitle);

        list.add(bean0);
        list.add(bean1);
        list.add(bean2);

        return list;
    }

    public static int getDrawableId(String categroyTitle) {
        // The map returns an Integer that is unboxed to int. For a title that is not in the table,
        // get returns null and the unboxing throws NullPointerException.
        return categoryImageIdMap.get(categroyTitle);
    }
}
