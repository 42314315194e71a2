/*
 * Initializes the process client and asks it to start the resident process; any exception,
 * including one from a failed descriptor, is swallowed.
 */
package cn.uc.com.pushchannel.resident;

import android.content.Context;

import com.uc.processmodel.ProcessClient;

public class ResidentProxy {
	public static void init(Context context) {
		try {
			ProcessClient.getInstance().init(context, null, null);
			ProcessClient.getInstance().startProcess(ResidentProcess.getDescriptor());
		} catch (Exception ignore) {

		}
	}
}
