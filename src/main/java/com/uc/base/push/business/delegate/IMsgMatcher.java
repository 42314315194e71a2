/*
 * Looks up the message processor for a business type string.
 */
package com.uc.base.push.business.delegate;

public interface IMsgMatcher {
    IMsgProcessor match(String busType);
}
