/*
 * Immutable description of a notification channel: id, user-visible name, importance, description,
 * whether it vibrates and whether sound is off. PushChannelType picks one of these for push
 * messages.
 */
package com.uc.base.push.business.core.notification;

/**
 * The notification channel push messages are posted on.
 */
public class ChannelType {
    private final String mId;
    private final String mName;
    /**
     * PushChannelType's default sets this to NotificationManager.IMPORTANCE_HIGH.
     */
    private final int mImportance;
    private final String mDescription;
    private final boolean mVibrationEnabled;
    private final boolean mSoundForbidden;

    public ChannelType(String id, String name, int importance, String description,
                       boolean vibrationEnabled, boolean soundForbidden) {
        mId = id;
        mName = name;
        mImportance = importance;
        mDescription = description;
        mVibrationEnabled = vibrationEnabled;
        mSoundForbidden = soundForbidden;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getImportance() {
        return mImportance;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isVibrationEnabled() {
        return mVibrationEnabled;
    }

    public boolean isSoundForbidden() {
        return mSoundForbidden;
    }
}
