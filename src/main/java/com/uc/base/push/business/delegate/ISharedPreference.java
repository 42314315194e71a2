/*
 * Typed key-value store contract with a get and put pair for int, boolean, long and String, plus
 * key removal.
 */
package com.uc.base.push.business.delegate;

public interface ISharedPreference {
    /**
     * Each getter is given a default value by its caller.
     */
    public int getIntValue(String key, int defValue);
    public void putIntValue(String key, int value);

    public boolean getBooleanValue(String key, boolean defValue);
    public void putBooleanValue(String key, boolean value);

    public long getLongValue(String key, long defValue);
    public void putLongValue(String key, long value);

    public String getStringValue(String key, String defValue);
    public void putStringValue(String key, String value);

    public void removeValue(String key);
}
