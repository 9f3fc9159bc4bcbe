/*
 * Reads the device ID from the telephony service when created and discards it; no layout is set.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class ChkUpdate extends Activity {

	private TelephonyManager telMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telMgr.getDeviceId();
	}

}
