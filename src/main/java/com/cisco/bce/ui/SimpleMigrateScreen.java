/*
 * Puts the migrate fragment into the content frame only when the frame is empty, so a recreated
 * activity keeps the fragment the manager restored instead of stacking a second one.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.fragment.MigrateFragment;

/**
 * Offers to migrate the accounts of the old database, or to clear it. It runs no startup steps,
 * so the migration check does not send it back here.
 */
public class SimpleMigrateScreen extends CommActivity implements RequestHost {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		if (getFragmentManager().findFragmentById(R.id.content) == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.content, MigrateFragment.newInstance())
					.commit();
		}
	}
}
