/*
 * Callback that reports a named stat action with string arguments.
 */
package cn.uc.com.pushchannel.core.delegate;

import java.util.Map;

public interface IChannelStatDelegate {
    void stat(String action, Map<String, String> args);
}
