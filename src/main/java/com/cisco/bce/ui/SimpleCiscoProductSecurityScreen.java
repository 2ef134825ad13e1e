/*
 * Hosts the product security fragment in a single content container, and the action bar up button
 * closes the screen.
 */
package com.cisco.bce.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.cisco.bce.R;
import com.cisco.bce.fragment.ProductSecurityFragment;

/**
 * Screen that hosts the product security fragment.
 */
public class SimpleCiscoProductSecurityScreen extends CommActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		// The fragment is added only when the container is empty, so recreation keeps the restored
		// instance.
		if (getFragmentManager().findFragmentById(R.id.content) == null) {
			ProductSecurityFragment fragment = ProductSecurityFragment.newInstance();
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
			// With home as the only case the missing break is harmless; super still runs and its
			// result is returned.
			closeScreen();
		}
		return super.onOptionsItemSelected(item);
	}
}
