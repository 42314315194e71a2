package com.uc.processmodel.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

public class Utils {
    private static final int MIN_BUSINESS_CATEGORY = 0x1;
    private static final int MAX_BUSINESS_CATEGORY = 0x3fff;

    /**
     * A business category fits the 14 bits above the message type: 0x1 to 0x3fff.
     */
    public static boolean isBusinessCategoryValid(int category) {
        return category >= MIN_BUSINESS_CATEGORY && category <= MAX_BUSINESS_CATEGORY;
    }

    /**
     * Flattens the bundle, with its Parcelable and Serializable values, into a Base64 string.
     */
    public static String bundleToString(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The reverse of {@link #bundleToString(Bundle)}; throws a RuntimeException on a string it
     * did not make.
     */
    public static Bundle stringToBundle(String string) {
        byte[] bytes = Base64.decode(string, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Bundle bundle = parcel.readBundle(Utils.class.getClassLoader());
            if (bundle == null) {
                throw new IllegalArgumentException("not a bundle");
            }
            bundle.size();
            return bundle;
        } finally {
            parcel.recycle();
        }
    }
}
