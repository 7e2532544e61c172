/*
 * Plain holder for two FavoritePersonBean lists, mFavoriteList and mRecommandList.
 */
package com.renlarex.ip.bean;

import java.util.List;

public class FavoritePersonListBean {
    public List<FavoritePersonBean> mFavoriteList;
    public List<FavoritePersonBean> mRecommandList;

}
