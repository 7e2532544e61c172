/*
 * Person list entry that wraps an AuthorBean parsed from the same JSON object and derives its
 * follow flags from followState.
 */
package com.renlarex.ip.bean;

import org.json.JSONObject;

/**
 * 达人bean
 *
 */
public class FavoritePersonBean{

    //bean类型
    public static final int TYPE_DATA = 0;
    public static final int TYPE_SEPERATE = 1;
    /**
     * New entries default to TYPE_DATA, and loadFromJson never changes it, so any TYPE_SEPERATE
     * entry gets that value from other code.
     */
    public int mType = TYPE_DATA;

    public AuthorBean mAuthor;
    public int mPublishCount; 
    public int mDealCount; 
    public int mFollowState; 
    public boolean mIsDualFollow;
    public boolean mIsFavorite; 
    
    public static FavoritePersonBean loadFromJson(JSONObject jsonObject) {
        FavoritePersonBean bean = new FavoritePersonBean();
        bean.mAuthor = AuthorBean.loadFromJSONObject(jsonObject);
        bean.mPublishCount = jsonObject.optInt("publishCount", 0);
        bean.mDealCount = jsonObject.optInt("dealCount",0);
        bean.mFollowState = jsonObject.optInt("followState",0);

        // followState 3 sets both flags, 1 sets only mIsFavorite, and any other value, such as 0
        // or 2, sets neither.
        bean.mIsDualFollow = (bean.mFollowState == 3);
        bean.mIsFavorite = (bean.mFollowState == 1 || bean.mFollowState == 3);
        return bean;
    }
}
