/*
 * Stand-in for the push service SDK (anet.channel), which no registry serves and whose server can't be
 * had here. Its HTTP dispatcher switch.
 */
package anet.channel.strategy.dispatch;

public class HttpDispatcher {
    private static final HttpDispatcher sInstance = new HttpDispatcher();
    private boolean mEnable = true;

    public static HttpDispatcher getInstance() {
        return sInstance;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
