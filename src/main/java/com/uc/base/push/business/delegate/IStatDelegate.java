/*
 * Statistics contract in which one call records a key under a category, with a map of extra string
 * fields.
 */
package com.uc.base.push.business.delegate;

import java.util.Map;

public interface IStatDelegate {
    public void stat(String category, String key, Map<String, String> ext);
}
