/*
 * Keeps matchers in order and returns the first non-null processor; preappend puts a matcher ahead
 * of all earlier ones, so it wins for any business type both accept.
 */
package com.uc.base.push.business.core;

import com.uc.base.push.business.delegate.IMsgMatcher;
import com.uc.base.push.business.delegate.IMsgProcessor;

import java.util.LinkedList;
import java.util.List;

/**
 * MatcherProxy
 *
 */
public class MsgMatcherProxy implements IMsgMatcher {
    private List<IMsgMatcher> mBusMatchers = new LinkedList<IMsgMatcher>();

    public void append(IMsgMatcher _msgMather){
        mBusMatchers.add(_msgMather);
    }

    public void preappend(IMsgMatcher _msgMather){
        mBusMatchers.add(0,_msgMather);
    }

    @Override
    public IMsgProcessor match(String busType) {
        IMsgProcessor msgProcessor;
        for (IMsgMatcher matcher:mBusMatchers){
            msgProcessor = matcher.match(busType);
            if (msgProcessor!=null){
                return msgProcessor;
            }
        }
        // Returned when the list is empty or every matcher declines.
        return null;
    }
}
