/*
 * Maps a work type string to an integer constant from AuthConstants through two static lookups.
 * Matching is exact and case-sensitive, and any string that matches none of the cases yields -1.
 */
package com.renlarex.ip.authentication.manager;

import com.renlarex.ip.authentication.AuthConstants;

/**
 *
 * 作品、认证管理接口
 *
 */
public class AuthManager {
    /**
     * work类型转manger type
     */
    public static int workToManager(String type){
        // Calls equals on the argument, so a null type throws NullPointerException instead of
        // returning -1.
        if(type.equals("movie")){
            return AuthConstants.WORKS_TYPE_MOVIE;
        } else if (type.equals("novel")){
            return AuthConstants.WORKS_TYPE_NOVEL ;
        } else if (type.equals("drama")){
            return AuthConstants.WORKS_TYPE_DRAMA ;
        }else {
            return -1 ;
        }

    }

    /**
     * 将作品的字符串type转换为int类型的type id
     */
    public static int getTypeIdByAuthedWork(String type){
        // Accepts the same three strings as workToManager plus placeholder and category. As there,
        // a null type throws NullPointerException.
        if(type.equals("movie")){
            return AuthConstants.WORKS_TYPE_MOVIE;
        } else if (type.equals("novel")){
            return AuthConstants.WORKS_TYPE_NOVEL ;
        } else if (type.equals("drama")){
            return AuthConstants.WORKS_TYPE_DRAMA ;
        } else if (type.equals("placeholder")){
            return AuthConstants.WORKS_TYPE_TRANSPARENT_PLACEHOLDER ;
        } else if (type.equals("category")){
            return AuthConstants.WORKS_TYPE_CATEGORY_TITLE ;
        } else{
            return -1 ;
        }

    }
}
