package com.renlarex.ip.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlarex.ip.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPBean implements Parcelable{

	private static final String TAG="IPBean";

    /**
     * Values of mType. A missing "type" key counts as TYPE_IP, and any other value makes
     * loadFromJSONObject return null.
     */
    public static final int TYPE_IP=0;

    public static final int TYPE_ADV=1;

    public static final int DEVICE_TYPE_ANDROID=1;

    public static final int DEVICE_TYPE_IOS=2;
	
	public String mObjectId;

    public  int mType;

    public  int mDevType;

    public String mWebviewUrl;

    public String mPhotoUrl;

    public String mWebviewTitle;

    public AuthorBean mAuthor;

    public String mTitle;

    public String mDescrip;

    public String mRealAuthor;

    public String[] mCopyright = new String[0];  

    public String[] mCopyrightFrozen = new String[0];

    public String[] mCopyrightFinished = new String[0];
    
    /**
     * Derived, not parsed: it is set from the three arrays above at the end of the listing branch.
     */
    public String[] mCopyrightAvailable = new String[0];

    public long mCreateTime;

    public long mUpdateTime;

    public boolean mIsFavorite;

    public int mSubscribeCount;

    public int mOpenDealCount;

    public int mOpenDealCost;
	
	public String mPublishTime;

    /**
     * Returns null for an unknown type or a missing required key. getString and getInt throw
     * JSONException for an absent "objectId", and in the ad branch for an absent "dev_type",
     * "photo", "url" or "title"; that exception is caught and logged. Listing fields use opt
     * getters, so absent values become 0, false or empty strings.
     */
    public static IPBean loadFromJSONObject(JSONObject jsonObject){

        IPBean ipBean = null;
        try {
            ipBean = new IPBean();
            ipBean.mObjectId = jsonObject.getString("objectId");
            ipBean.mType = jsonObject.optInt("type",IPBean.TYPE_IP);
            if(ipBean.mType == IPBean.TYPE_IP){
                ipBean.mCreateTime = jsonObject.optLong("createdAt");
                ipBean.mSubscribeCount = jsonObject.optInt("subscribeCount",0);
                ipBean.mDescrip = jsonObject.optString("desc");
                ipBean.mTitle = jsonObject.optString("title");
                ipBean.mIsFavorite = jsonObject.optBoolean("subscribed");
                ipBean.mOpenDealCount = jsonObject.optInt("openDealCount",0);
                ipBean.mOpenDealCost = jsonObject.optInt("openDealCost",0);
                ipBean.mPublishTime = jsonObject.optString("deltaTime","");
                ipBean.mRealAuthor = jsonObject.optString("realAuthor","");
                JSONArray authorJSONArrays =jsonObject.optJSONArray("author");
                if(authorJSONArrays!=null){
                    // Only the first element of "author" is used. optJSONObject(0) yields null for
                    // an empty array or a non-object entry, and that null goes to AuthorBean as it
                    // is.
                    AuthorBean bean = AuthorBean.loadFromJSONObject(authorJSONArrays.optJSONObject(0));
                    ipBean.mAuthor = bean;
                }
                JSONArray copyrights =jsonObject.optJSONArray("copyright");
                if(copyrights !=null) {
                    int length = copyrights.length();
                    // Each array is rebuilt at the JSON array's length, so an empty JSON array
                    // also gives a zero-length array.
                    ipBean.mCopyright = new String[length];
                    for(int index=0;index<length;index++){
                        String copyright = copyrights.optString(index);
                        ipBean.mCopyright[index] = copyright;
                    }
                }

                JSONArray copyrightFronzes =jsonObject.optJSONArray("frozen");
                if(copyrightFronzes !=null) {
                    int length = copyrightFronzes.length();
                    ipBean.mCopyrightFrozen = new String[length];
                    for(int index=0;index<length;index++){
                        String copyright = copyrightFronzes.optString(index);
                        ipBean.mCopyrightFrozen[index] = copyright;
                    }
                }

                JSONArray copyrightFinished =jsonObject.optJSONArray("finished");
                if(copyrightFinished !=null) {
                    int length = copyrightFinished.length();
                    ipBean.mCopyrightFinished = new String[length];
                    for(int index=0;index<length;index++){
                        String copyright = copyrightFinished.optString(index);
                        ipBean.mCopyrightFinished[index] = copyright;
                    }
                }

                // This must run after the three arrays are filled, since it is computed from them.
                ipBean.mCopyrightAvailable = Utils.getAvaliableCopyright(ipBean.mCopyright, ipBean.mCopyrightFrozen, ipBean.mCopyrightFinished);
            }else if(ipBean.mType == IPBean.TYPE_ADV){
                ipBean.mDevType =  jsonObject.getInt("dev_type");
                ipBean.mPhotoUrl = jsonObject.getString("photo");
                ipBean.mWebviewUrl = jsonObject.getString("url");
                ipBean.mWebviewTitle = jsonObject.getString("title");
            }else {
                Log.e(TAG,"receive invalid ip bean type:"+ipBean.mType+" , with id: "+ipBean.mObjectId);
                ipBean = null ;
            }

        }catch (JSONException e){
            Log.e(TAG,"parse json failed: "+e.getLocalizedMessage());
            ipBean = null;
        }

        return ipBean;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added on one side only
     * shifts every later read.
     */
    public static final Parcelable.Creator<IPBean> CREATOR = new Creator<IPBean>() {
        public IPBean[] newArray(int size) {
            return new IPBean[size];
        }

        public IPBean createFromParcel(Parcel parcel) {
            IPBean bean = new IPBean();
            bean.mObjectId = parcel.readString();
            bean.mType = parcel.readInt();
            // The AuthorBean class loader lets the nested Parcelable be unmarshalled, and a null
            // author comes back as null.
            bean.mAuthor = parcel.readParcelable(AuthorBean.class.getClassLoader());
			bean.mTitle = parcel.readString();
			bean.mDescrip = parcel.readString();
            bean.mRealAuthor = parcel.readString();
            bean.mCopyright = readStringArray(parcel);
            bean.mCopyrightFrozen = readStringArray(parcel);
            bean.mCopyrightFinished = readStringArray(parcel);
            bean.mCopyrightAvailable = readStringArray(parcel);
            bean.mCreateTime = parcel.readLong();
            bean.mUpdateTime = parcel.readLong();
            bean.mIsFavorite = parcel.readByte() != 0;
            bean.mSubscribeCount = parcel.readInt();
            bean.mOpenDealCount = parcel.readInt();
            bean.mOpenDealCost = parcel.readInt();
            bean.mDevType = parcel.readInt();
            bean.mPhotoUrl = parcel.readString();
            bean.mWebviewUrl = parcel.readString();
            bean.mWebviewTitle = parcel.readString();
            bean.mPublishTime = parcel.readString();
            return bean;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectId);
        dest.writeInt(mType);
        dest.writeParcelable(mAuthor,flags);
		dest.writeString(mTitle);
		dest.writeString(mDescrip);
        dest.writeString(mRealAuthor);
        // A null array is written as length 0, so it comes back as an empty array, not null.
        writeStringArray(this.mCopyright, dest);
        writeStringArray(this.mCopyrightFrozen,dest);
        writeStringArray(this.mCopyrightFinished,dest);
        writeStringArray(this.mCopyrightAvailable,dest);
        dest.writeLong(mCreateTime);
        dest.writeLong(mUpdateTime);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
        dest.writeInt(mSubscribeCount);
        dest.writeInt(mOpenDealCount);
        dest.writeInt(mOpenDealCost);
        dest.writeInt(mDevType);
        dest.writeString(mPhotoUrl);
        dest.writeString(mWebviewUrl);
        dest.writeString(mWebviewTitle);
        dest.writeString(mPublishTime);
    }

    // length-prefixed array, written by writeStringArray
    private static String[] readStringArray(Parcel in)
    {
        // The prefix decides the branch. A zero means nothing else was written for this array, so
        // Parcel is not read further.
        int length = in.readInt();
        String[] retArray = null;
        if (length == 0)
        {
            retArray = new String[0];
        } else {
            retArray = new String[length];
            // Parcel.readStringArray reads the count stored by Parcel.writeStringArray and fills
            // retArray in place, so that count must agree with the prefix.
            in.readStringArray(retArray);
        }
        return retArray;
    }

    private static void writeStringArray(String[] s, Parcel out)
    {
        if (s == null || s.length==0) {
            out.writeInt(0);
        } else {
            out.writeInt(s.length);
            // Parcel.writeStringArray stores its own count before the items, so a non-empty array
            // carries its length twice.
            out.writeStringArray(s);
        }
    }



}
