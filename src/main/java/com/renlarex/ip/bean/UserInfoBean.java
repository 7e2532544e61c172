package com.renlarex.ip.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A party of an offer conversation: the "fr" (buyer / sender) or "to" (seller / recipient) user
 * object, {"objectId": ..., "username": ...}.
 */
public class UserInfoBean implements Parcelable {
    public String mObjectId;
    public String mUserName;

    public UserInfoBean() {

    }

    /**
     * Returns null for null input. Missing keys give "", so mObjectId is never null.
     */
    public static UserInfoBean loadFromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserInfoBean user = new UserInfoBean();
        user.mObjectId = json.optString("objectId");
        user.mUserName = json.optString("username");
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel's read order.
        dest.writeString(mObjectId);
        dest.writeString(mUserName);
    }

    public static final Parcelable.Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }

        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            UserInfoBean user = new UserInfoBean();
            user.mObjectId = source.readString();
            user.mUserName = source.readString();
            return user;
        }
    };
}
