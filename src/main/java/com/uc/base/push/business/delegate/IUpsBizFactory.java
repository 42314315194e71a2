/*
 * Factory contract that creates the UpsBizImpl instance.
 */
package com.uc.base.push.business.delegate;

import com.uc.base.push.business.UpsBizImpl;

public interface IUpsBizFactory {
    public UpsBizImpl createChannelBizImpl();
}
