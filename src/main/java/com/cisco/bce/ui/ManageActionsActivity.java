/*
 * Runs manage actions such as lock and expiration on the list shown by ManageActionsFragment.
 * Dialog results arrive in onFragmentResult; submitAction builds a request bundle from the launch
 * extras and the dialog result; retryWithAuth attaches the credentials and starts the request.
 * Responses come back through tasks registered per request status, and handleResponse passes the
 * result to the fragment. The fragment under manageScreen is looked up fresh each time, and each
 * step does nothing when it is absent.
 */
package com.cisco.bce.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.ManageActionsAsyncRequest;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.ManageInfo;
import com.cisco.bce.fragment.BaseFragment;
import com.cisco.bce.fragment.ExpiryDateTimeDialogFragment;
import com.cisco.bce.fragment.LockDialogFragment;
import com.cisco.bce.fragment.ManageActionListener;
import com.cisco.bce.fragment.ManageActionsFragment;
import com.cisco.bce.fragment.ManageMode;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.ManageWrapper;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.utils.FragmentAction;

public class ManageActionsActivity extends BaseBCEActivity implements
		ManageActionListener, FragmentResultCallback {

	private Bundle arguments;

	private void registerListeners() {
		// restoreState looks tasks up in this same registry by the operation of the returned
		// request; when nothing is found it does nothing.
		this.getTaskRegistry().putTask(RequestStatus.MANAGE,
				new ManageActionsTask(this));
        this.getTaskRegistry().putTask(RequestStatus.BAD_PASSWORD,
                new DetailViewHolder(this));
	}

	/**
	 * initialized the actions required to perform different manage actions for
	 * ex : lock,unlock etc.
	 */
	private void initManageScreen() {
		setContentView(R.layout.activity_manage_actions_page);
		Fragment fragment = (Fragment) getFragmentManager().findFragmentById(
				R.id.manageScreen);
		if (fragment == null) {
			// The mode extra must be the exact name of a ManageMode constant, otherwise valueOf
			// throws IllegalArgumentException; a missing mode string makes valueOf throw
			// NullPointerException.
			fragment = ManageActionsFragment.newInstance(
					ManageMode.valueOf(getIntent().getExtras().getString(
							"mode")), getIntent().getBundleExtra(
							"data"));
			getFragmentManager().beginTransaction()
					.add(R.id.manageScreen, fragment, ScreenId.CONTAINER_FRAGMENT.name())
					.commit();

		}
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).registerComponent(this,
					ManageActionListener.class);
		}
	}

	@Override
	public void onFragmentResult(Fragment fragment, String screenId,
			Bundle result) {
		FragmentAction action;
		ScreenId reference;
		// An unknown screen name makes valueOf throw. Each handled case returns, except
		// ALERT_LOCK_REASON, which breaks out of the switch to the lock submission below; for
		// example a lock reason result with OK calls submitAction(LOCK, result).
		reference = ScreenId.valueOf(screenId);
		switch (reference) {
		// Login results return here so they never reach the lock submission at the end.
		case LOGIN_FRAGMENT:
			action = FragmentAction.valueOf(result
					.getString("FragmentAction"));
			switch (action) {
			case OK:
				retryWithAuth(result);
				break;
			case FORGOT_PASSWORD:
				openBrowser(result);
				break;
			}
			return;

		case CONTAINER_FRAGMENT:
			action = FragmentAction.valueOf(result.getString("FragmentAction"));
			switch (action) {
			case REQUEST_DATE_TIME:
				ManageInfo info = result
						.getParcelable(ManageInfo.class.getName());
				// -1 is used when the result holds no recipient index.
				int recipIndex = result.getInt("recipientArg", -1);
				ExpiryDateTimeDialogFragment dialog = ExpiryDateTimeDialogFragment
						.newInstance(info.getLastUpdated(),
								recipIndex);
				// Results reported as ALERT_DATE_TIME with OK submit an EXPIRATION action in the
				// case below.
				getFragmentManager().beginTransaction()
						.add(dialog, ScreenId.ALERT_DATE_TIME.name()).commit();
				break;
			}
			return;

		case ALERT_LOCK_REASON:
			break;
		case ALERT_DATE_TIME:
			action = FragmentAction.valueOf(result.getString("FragmentAction"));
			switch (action) {
			case OK:
				submitAction(ManageMode.EXPIRATION, result);
			}
			return;
		default:
			return;
		}

		// lock reason results end here: OK submits a lock
		action = FragmentAction.valueOf(result.getString("FragmentAction"));
		switch (action) {
		case OK:
			submitAction(ManageMode.LOCK, result);
			break;
		}

	}

	@Override
	public void onPersonTagChanged(ManageActionsFragment manageFragment,
			ManageInfo info, String emailId, int position) {
		// It is added under the ALERT_LOCK_REASON tag, the screen id whose OK result ends in
		// submitAction with LOCK.
		LockDialogFragment fragment = LockDialogFragment.newInstance(info,
				emailId, R.string.reply_lock, position);
		getFragmentManager().beginTransaction()
				.add(fragment, ScreenId.ALERT_LOCK_REASON.name()).commit();
	}

	/**
	 * initiates a submit action when the user submits any manage list action
	 * for ex: lock, unlock, delete
	 */
	public void submitAction(ManageMode type, Bundle result) {
		// A request is sent only when the launch extras, the fragment and a stored Auth are all
		// present; the extras must also hold an Account, whose label and user name go into the
		// request bundle.
		Bundle manageActionArgs = arguments;
		if (arguments != null) {
			Account account = manageActionArgs.getParcelable(Account.class.getName());
			ManageActionsFragment manageFragment = (ManageActionsFragment) getFragmentManager()
					.findFragmentById(R.id.manageScreen);
			if (manageFragment != null) {
                manageFragment.prepareUpdate(type, result);
				Bundle bundle = ManageActionsAsyncRequest.createBundle(result,
						account.getLabel(), account.getUserName(), getClientType());
				Auth auth = manageActionArgs.getParcelable(Auth.class.getName());
				if (auth != null) {
					String[] updatedIds = result.getStringArray("updatedIds");
					ManageWrapper wrapper = new ManageWrapper(result);
					bundle.putParcelable(Auth.class.getName(), auth);
					// The password and remember flag are copied under these keys because
					// retryWithAuth rebuilds the Auth from the bundle and then overwrites those
					// two fields from them.
					bundle.putString("ResponsePassword", auth.getPassword());
					bundle.putBoolean("ResponseRememberPassword",
							auth.isRememberMe());
					bundle.putStringArray("updatedIds", updatedIds);
					bundle.putParcelable(ManageWrapper.class.getName(), wrapper);
					// The updated ids and the wrapper travel along so retryWithAuth can put them
					// back into the bundle it regenerates.
					retryWithAuth(bundle);
				}

			}
		}
	}

	@Override
	public void onRequestFailed(Bundle bundle) {
		ManageActionsFragment manageFragment = (ManageActionsFragment) getFragmentManager()
				.findFragmentById(R.id.manageScreen);
		if (manageFragment != null) {
			manageFragment.hideProgress();
		}
	}

	@Override
	public void restoreState(Bundle bundle) throws StateSavedException {
		Request request = bundle.getParcelable(Request.class.getName());
		// The bundle must hold a Request parcelable, otherwise this fails with a
		// NullPointerException.
		BaseTask task = this.getTaskRegistry().getTask(
				request.getOperation());
		if (task != null) {

			task.setArguments(bundle).compute();
		}

	}

	public void handleResponse(Bundle bundle) throws StateSavedException {
		LifecycleState state = getLifecycleOwner().getState();
		// Any of these four states rejects the response with StateSavedException and leaves the
		// fragment untouched; only other states reach the update below.
		if (state == LifecycleState.STOPPED || state == LifecycleState.DESTROYED || state == LifecycleState.STATE_SAVED || state == LifecycleState.PAUSED) {
			throw new StateSavedException("Activity already has its state saved");
		} else {
			ManageActionsFragment manageFragment = (ManageActionsFragment) getFragmentManager()
					.findFragmentById(R.id.manageScreen);
			if (manageFragment != null) {
				manageFragment.hideProgress();
				// The response bundle must hold a ManageWrapper, like the one retryWithAuth adds
				// to each request bundle; its inner bundle is what the fragment receives.
				ManageWrapper info = (ManageWrapper) bundle.getParcelable(ManageWrapper.class.getName());

				manageFragment.onManageResult(info.getBundle());
			}
		}
	}

	public void retryWithAuth(Bundle bundle) {
		ManageActionsFragment manageFragment = (ManageActionsFragment) getFragmentManager()
				.findFragmentById(R.id.manageScreen);
		if (manageFragment != null) {
			// Progress shown here is hidden again by handleResponse or onRequestFailed.
			manageFragment.showProgress();
			Auth auth = Auth.fromBundle(bundle);
			auth.setPassword(bundle.getString("ResponsePassword"));
			auth.setRememberMe(bundle.getBoolean("ResponseRememberPassword"));
			String[] updatedIds = bundle.getStringArray("updatedIds");
			ManageWrapper wrapper = (ManageWrapper) bundle.getParcelable(ManageWrapper.class.getName());
			// The bundle must already hold the request under the BaseRequest key. After the Auth
			// is set, toBundle gives a fresh bundle, so the ids and wrapper read above are copied
			// into it before startRequest.
			ManageActionsAsyncRequest request = bundle.getParcelable(BaseRequest.class.getName());
			request.setAuth(auth);
			bundle = request.toBundle();
			bundle.putStringArray("updatedIds", updatedIds);
			bundle.putParcelable(ManageWrapper.class.getName(), wrapper);
			startRequest(bundle);
		}
	}

	/**
	 * opens the forgot password page in a browser
	 */
	public void openBrowser(Bundle bundle) {
		try {
			AndroidEnvelopeCover envelopeCover = AndroidEnvelopeCover.fromBundle(bundle);
			Uri uri = Uri.parse(envelopeCover.getSignature());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			// Any failure, such as a bundle without an envelope cover or no activity able to view
			// the link, is rethrown as a bare IllegalArgumentException.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * used to send the result of an activity when it is finished
	 */
	public void finishWithResult(Bundle result) {
		Intent intent = new Intent();
		// The caller gets the original launch extras back in the result intent.
		intent.putExtras(arguments);
		setResult(1002, intent);
		closeScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tasks are registered before the screen is built, and arguments is assigned only after
		// initManageScreen, so nothing run during initManageScreen can read it.
		registerListeners();
		initManageScreen();
		arguments = getIntent().getExtras();

	}

	@Override
	public void recreateView() {
		// Recreating runs onCreate again, which registers the tasks again and reuses the restored
		// fragment.
		recreate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.landing_page_login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
