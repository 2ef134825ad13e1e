/*
 * Hosts the call home fragment in a single content container, and the action bar up button closes
 * the screen.
 */
package com.cisco.bce.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.cisco.bce.R;
import com.cisco.bce.fragment.CallHomeFragment;

public class SimpleCallHomeDetailsScreen extends CommActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		// The fragment is added only on first creation; after a configuration change the restored
		// one is kept.
		if (getFragmentManager().findFragmentById(R.id.content) == null) {
			CallHomeFragment fragment = CallHomeFragment.newInstance();
			getFragmentManager().beginTransaction().add(R.id.content, fragment)
					.commit();
		}
		// Back navigation
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is the only case, so the missing break changes nothing; super still runs and
			// supplies the return value.
			closeScreen();
		}
		return super.onOptionsItemSelected(item);
	}

}
