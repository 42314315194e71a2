/*
 * Implements the process model's statistician hook: stat ignores every call, and sampleRate
 * answers 0 for any action.
 */
package com.FendeVo.intl;

import android.content.SharedPreferences;

import com.uc.processmodel.ProcessClient;

import java.util.HashMap;

public class ProcessStatistician implements ProcessClient.IStatistician {
    private static final String SP_FILE_NAME = "26a00d9e3d30420f";
    private SharedPreferences mSp;

    @Override
    public void stat(HashMap<String, String> params, boolean noSample) {
    }

    @Override
    public int sampleRate(String action) {
        return 0;
    }

}
