/*
 * Shows a single fragment in the content container and closes when Up is pressed.
 */
package com.cisco.bce.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.cisco.bce.R;
import com.cisco.bce.fragment.ServicePickerFragment;

/**
 * First step of adding a mail account: hosts the service picker, which opens AddAccountScreen for
 * the chosen provider.
 */
public class AddAccountPickServiceScreen extends CommActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		// The picker is added only when the container is empty, so a recreated screen keeps its
		// restored fragment instead of stacking a second one on top.
		if (getFragmentManager().findFragmentById(R.id.content) == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.content, ServicePickerFragment.newInstance()).commit();
		}
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up finishes this screen through closeScreen; it does not navigate to a parent.
			closeScreen();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
