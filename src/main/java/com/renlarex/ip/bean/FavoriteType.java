/*
 * Pairs a FavoriteCategory, one of three enum values, with a title string, and has no behavior
 * beyond its constructor.
 */
package com.renlarex.ip.bean;

public class FavoriteType {
    public FavoriteCategory mFavoriteCategory;
    public String mTitle;
    
    public FavoriteType(FavoriteCategory category, String title) {
        this.mFavoriteCategory = category;
        this.mTitle = title;
    }
    
    public enum FavoriteCategory {
        FavoriteIp,
        FavoritePerson,
        Fans
    }
}
