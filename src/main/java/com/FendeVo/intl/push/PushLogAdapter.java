package com.FendeVo.intl.push;

import com.uc.base.push.business.core.impl.DefaultLoger;

/**
 * The app's push log: the Android log.
 */
public class PushLogAdapter extends DefaultLoger {
}
