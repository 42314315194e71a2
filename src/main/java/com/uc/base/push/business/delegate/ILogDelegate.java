/*
 * Logging contract with one method per level, each taking a tag and a message string.
 */
package com.uc.base.push.business.delegate;

public interface ILogDelegate {
    public void v(String tag, String msg);

    public void d(String tag, String msg);

    public void w(String tag, String msg);

    public void i(String tag, String msg);

    public void e(String tag, String msg);
}
