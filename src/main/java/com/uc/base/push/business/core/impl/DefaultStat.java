/*
 * Accepts push statistics and discards them, because stat() has an empty body.
 */
package com.uc.base.push.business.core.impl;

import com.uc.base.push.business.delegate.IStatDelegate;

import java.util.Map;

/**
 * 
 * 默认的推送统计
 *
 */
public class DefaultStat implements IStatDelegate {


	@Override
	public void stat(String pageName, String category, Map<String, String> stats) {

	}

}
