/*
 * Holds the four Agoo registration values and carries them across processes as a Parcelable. The
 * validating Builder checks the required values before handing an instance out.
 */
package cn.uc.com.pushchannel.agoo;

import android.os.Parcel;
import android.os.Parcelable;

import com.uc.common.util.text.StringUtil;

/**
 *
 * Agoo渠道参数
 */
public class AgooParams implements Parcelable {
    private String mAppkey;
    private String mAppSecret;
    private String mTTID;
    private String mUniqueID;

    /**
     * Leaves every field null and skips the checks in Builder.create.
     */
    public AgooParams() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing one order without
     * the other shifts every value.
     */
    protected AgooParams(Parcel in) {
        this.mAppkey = in.readString();
        this.mAppSecret = in.readString();
        this.mTTID = in.readString();
        this.mUniqueID = in.readString();
    }

    public static final Creator<AgooParams> CREATOR = new Creator<AgooParams>() {
        @Override
        public AgooParams createFromParcel(Parcel source) {
            return new AgooParams(source);
        }

        @Override
        public AgooParams[] newArray(int size) {
            return new AgooParams[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAppkey);
        dest.writeString(this.mAppSecret);
        dest.writeString(this.mTTID);
        dest.writeString(this.mUniqueID);
    }

    public String getAppkey() {
        return mAppkey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getTTID() {
        return mTTID;
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    @Override
    public String toString() {
        return "[mAppkey:" + mAppkey + ", mAppSecret:" + mAppSecret + ", mTTID:" + mTTID + ", mUniqueID:" + mUniqueID + "]";
    }

    public static AgooParams.Builder newBuilder() {
        return new AgooParams.Builder();
    }

    public static class Builder {
        private AgooParams mAGOOParams;

        private Builder() {
            mAGOOParams = new AgooParams();
        }

        public AgooParams.Builder setAppkey(String appkey) {
            mAGOOParams.mAppkey = appkey;
            return this;
        }

        public AgooParams.Builder setAppSecret(String appSecret) {
            mAGOOParams.mAppSecret = appSecret;
            return this;
        }

        public AgooParams.Builder setTTID(String TTID) {
            mAGOOParams.mTTID = TTID;
            return this;
        }

        public AgooParams.Builder setUniqueID(String uniqueID) {
            mAGOOParams.mUniqueID = uniqueID;
            return this;
        }

        /**
         * The app key, TTID and unique ID must pass StringUtil.isEmpty as non-empty, while the app
         * secret is not checked. Each call returns the same instance, so setters used after create
         * change the object already returned.
         */
        public AgooParams create() {
            if (StringUtil.isEmpty(mAGOOParams.mAppkey) ||
                    StringUtil.isEmpty(mAGOOParams.mTTID) ||
                    StringUtil.isEmpty(mAGOOParams.mUniqueID)) {
                throw new RuntimeException("Please check AgooParams, someone is null or empty!");
            }
            return mAGOOParams;
        }

    }
}
