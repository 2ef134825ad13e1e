/*
 * Extends Component2 with one callback that receives a Bundle when a request fails.
 */
package com.cisco.bce.fragment;

import android.os.Bundle;

/**
 * Host callback registered on a fragment as a component; the host also hears when a request the
 * fragment started has failed.
 */
public interface FragmentListener extends Component2 {
	void onRequestFailed(Bundle bundle);
}
