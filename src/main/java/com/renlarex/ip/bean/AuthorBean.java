/*
 * Author record built from a JSON object and passed between components as a Parcelable.
 * loadFromJSONObject copies the known keys into the public fields. writeToParcel and CREATOR write
 * and read those same fields in one fixed order.
 */
package com.renlarex.ip.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AuthorBean implements Parcelable {
    public String mObjectId;
    public String mName;
    public String mTag;
    public int mPublishCount;
    public int mDealCount;
    public int mIsFavorite;
    public int mPersonalState;
    public int mBusinessState;
    public int mWorkState;
    public int mType;
    public boolean mAuthed;

    public AuthorBean() {

    }

    /**
     * Uses opt lookups, so a missing key gives an empty string, 0 or false instead of an error.
     * The JSON key names differ from the field names: username fills mName, desc fills mTag and
     * followState fills mIsFavorite.
     */
    public static AuthorBean loadFromJSONObject(JSONObject json) {
        AuthorBean author = new AuthorBean();
        author.mName = json.optString("username");
        author.mObjectId = json.optString("objectId");
        author.mTag = json.optString("desc");
        author.mPublishCount = json.optInt("publishCount");
        author.mDealCount = json.optInt("dealCount");
        author.mIsFavorite = json.optInt("followState");
        author.mPersonalState = json.optInt("personalState");
        author.mBusinessState = json.optInt("businessState");
        author.mWorkState = json.optInt("workState");
        author.mType = json.optInt("type");
        author.mAuthed = json.optBoolean("authed");

        return author;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectId);
        dest.writeString(mName);
        dest.writeString(mTag);
        dest.writeInt(mPublishCount);
        dest.writeInt(mDealCount);
        dest.writeInt(mIsFavorite);
        dest.writeInt(mPersonalState);
        dest.writeInt(mBusinessState);
        dest.writeInt(mWorkState);
        dest.writeInt(mType);
        // mAuthed is written as a single byte, 1 for true and 0 for false, and createFromParcel
        // treats any nonzero byte as true.
        dest.writeByte((byte) (mAuthed ? 1 : 0));
    }

    public static final Parcelable.Creator<AuthorBean> CREATOR = new Creator<AuthorBean>() {
        @Override
        public AuthorBean[] newArray(int size) {
            return new AuthorBean[size];
        }

        @Override
        public AuthorBean createFromParcel(Parcel source) {
            // Reads the fields in exactly the order writeToParcel writes them. Adding or
            // reordering a field on one side without the other would shift every later value.
            AuthorBean author = new AuthorBean();
            author.mObjectId = source.readString();
            author.mName = source.readString();
            author.mTag = source.readString();
            author.mPublishCount = source.readInt();
            author.mDealCount = source.readInt();
            author.mIsFavorite = source.readInt();
            author.mPersonalState = source.readInt();
            author.mBusinessState = source.readInt();
            author.mWorkState = source.readInt();
            author.mType = source.readInt();
            author.mAuthed = source.readByte() != 0;

            return author;
        }
    };
}
