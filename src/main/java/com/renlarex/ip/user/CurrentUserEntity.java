/*
 * Holds the signed-in user's state in one shared instance created when the class loads;
 * getInstance always returns it and the private constructor allows no other. Fields are public and
 * are read and written directly by callers.
 */
package com.renlarex.ip.user;

import android.net.Uri;

public class CurrentUserEntity {

    public boolean isLogin=false;
    public boolean hasNewMessage;

    public boolean personalAuth;
    public boolean personalNameAuth;
    public int personalNameAuthCode;
    public boolean personalIndustryAuth;
    public int personalIndustryAuthCode;
    public boolean personalWorkAuth;
    public int personalWorkAuthCode;

    public boolean IndustryAuth;
    public boolean IndustryMainAuth;
    public int IndustryMainAuthCode;
    public boolean IndustryWorkAuth;
    public int IndustryWorkAuthCode;

    public String useremail;
    public Uri headImgUri;
    public String userName;

    private CurrentUserEntity() {
    }

    public static CurrentUserEntity getInstance() {
        return ourInstance;
    }

    private static CurrentUserEntity ourInstance = new CurrentUserEntity();


}
