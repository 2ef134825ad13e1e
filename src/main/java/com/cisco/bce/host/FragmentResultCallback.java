package com.cisco.bce.host;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Used to send a result back to the requester when a fragment has done its work.
 * @params:
 * Fragment fragment: pass back the fragment object who did the work for the identification
 * Bundle: the data sent back from the fragment
 *
 */
public interface FragmentResultCallback {
	/**
	 * The resultCode is a String chosen by the sending fragment.
	 */
	public void onFragmentResult(Fragment fragment, String resultCode, Bundle data);
}
