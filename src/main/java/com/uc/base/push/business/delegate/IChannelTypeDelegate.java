/*
 * Contract that supplies a ChannelType value to its caller.
 */
package com.uc.base.push.business.delegate;

import com.uc.base.push.business.core.notification.ChannelType;

public interface IChannelTypeDelegate {
	ChannelType getChannelType();
}
