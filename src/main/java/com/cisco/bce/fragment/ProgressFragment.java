package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.asyncRequests.AuthenticateAsyncRequest;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.EncryptAsyncRequest;
import com.cisco.bce.asyncRequests.NativeSendAsyncRequest;
import com.cisco.bce.model.Request;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.service.ResponseHandler;
import com.cisco.bce.ui.LandscapeCompose;
import com.cisco.bce.ui.SimpleLandingScreenLogin;

import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Shows the progress bar to indicate that the app is busy doing something.
 */
public class ProgressFragment extends Fragment {
	
    /**
     * Set in onPause so onResume can tell a return from the background apart from the first
     * resume.
     */
    private boolean paused;
    Handler handler;
    /**
     * Posted 280 seconds after a return to compose when no pending response exists.
     */
    private Runnable operationCanceledRunnable = new OperationCanceledRunnable(this);
    /**
     * Fires 20 seconds after the request started to show the long wait label.
     */
    private Runnable longWaitRunnable = new LongWaitRunnable(this);
    /**
     * Fires 280 seconds after the long wait label, about 300 seconds after the start, and reports
     * CANCEL.
     */
    Runnable cancelActionRunnable = new CancelActionRunnable(this);
    /**
     * When the request started, in milliseconds.
     */
    private long startMillis;

    TextView progressLabel;

    public ProgressFragment () {
        paused= false;
    }

    /**
     * Creates an instance of the progress fragment with the given arguments.
     * 
     * @param bundle
     *            Contains the information about this fragment.
     * 
     * @return Returns the instance of {@link ProgressFragment}.
     */
    public static ProgressFragment newInstance(Bundle bundle) {
        ProgressFragment f = new ProgressFragment();
        f.setArguments(bundle);
        return f;
    }

	/**
	 * Handles a pending response on the compose screen after the app returns from the background.
	 * A failed authentication shows the bad password alert, other responses are delivered
	 * to the activity's listeners. Without a pending response the operation canceled alert
	 * is scheduled unless the login fragment is shown.
	 */
	private void handleResult () {
		// Only the compose screen is handled, and only while its progress bar is not in mode 8.
		if ((getActivity() instanceof LandscapeCompose)
				&& (((BaseBCEActivity)getActivity()).getScreenState(R.id.progressBar).getMode() != 8)) {
			if (ApplicationContext.getLaunchExtras() != null) {
                final BaseRequest baseRequest = (BaseRequest) ApplicationContext.getLaunchExtras().getParcelable(BaseRequest.class.getName());
				if (baseRequest instanceof AuthenticateAsyncRequest) {
                    Request request = ApplicationContext.getLaunchExtras().getParcelable(Request.class.getName());
                    // A non-zero retry count means the stored credentials were rejected, so the
                    // bad password alert replaces the progress bar.
                    if (0 != request.getRetries()) {
						((BaseBCEActivity)getActivity()).getScreenState(R.id.progressBar).setMode
								(8);
						AlertDialogFragment alrt = AlertDialogFragment.newInstance(0, R.string.PostX_ErrorMessage_2,
								R.string.reply_ok, 0, null);
						((BaseBCEActivity)getActivity()).replaceFragment(0, alrt,
								ScreenId.ALERT_BAD_PASSWORD.name());
						// Clearing the launch extras keeps the same response from being handled
						// again on the next resume.
						ApplicationContext.setLaunchExtras(null);
					} else {  // retry count is zero
						((BaseBCEActivity) getActivity()).getScreenState(R.id.composeScreen).setMode(8);
						List <BundleListener> listeners = ((BaseBCEActivity)getActivity()).getEncryptionListeners();
						if (listeners != null) {
							try {
								for (BundleListener ln : listeners) {
									if (ln != null) {
										ln.deliver(ResponseHandler.handleResponse(ApplicationContext.getLaunchExtras()));
									}
								}
							} catch (Exception e) {
                                // One failing listener stops delivery to the remaining ones, and
                                // the extras are still cleared.
                                ApplicationContext.getAppComponent().onMessage(LoginFragment.class.getName() + ".onReceiveDecrtptResponce: " + ExceptionUtils.getFullStackTrace(e));
                            }
							ApplicationContext.setLaunchExtras(null);
						}
					}
				} else if ((baseRequest instanceof EncryptAsyncRequest)
                        || (baseRequest instanceof NativeSendAsyncRequest)) {
                    List<BundleListener> listeners = ((BaseBCEActivity) getActivity()).getEncryptionListeners();
					if (listeners != null) {
						try {
							for (BundleListener ln : listeners) {
								if (ln != null) {
									ln.deliver(ApplicationContext.getLaunchExtras());
								}
							}
						} catch (Exception e) {
                            ApplicationContext.getAppComponent().onMessage(LoginFragment.class.getName() + ".onReceiveDecrtptResponce: " + ExceptionUtils.getFullStackTrace(e));
                        }
						ApplicationContext.setLaunchExtras(null);
					}
				}
			} else {
				((BaseBCEActivity) getActivity()).getScreenState(R.id.composeScreen).setMode(8);
				// With the login fragment on screen, no cancel timer is scheduled because the user
				// is still signing in.
				if (getActivity().getFragmentManager().findFragmentByTag (ScreenId.LOGIN_FRAGMENT.name()) == null) {
					handler.removeCallbacks(operationCanceledRunnable);
					handler.postDelayed(operationCanceledRunnable, 280000L);
				}
			}
		}
	}

    public void setLabelResId(int labelResId) {
        this.labelResId = labelResId;
    }
	
    private int labelResId;

	/**
	 * {@inheritDoc} Sets the label and restarts the long wait timers from the saved start time.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The label is set here and not in onCreateView because setLabelResId may be called after
        // the fragment is built.
        if (labelResId != 0) {
            progressLabel.setText(labelResId);
        }
        if (savedInstanceState != null) {
            startMillis = savedInstanceState.getLong("requestStartMillis");
            // A zero start time means nothing was saved, so no timer is restarted.
            if (startMillis != 0) {
                handler.removeCallbacks(longWaitRunnable);
                long millisPassed = System.currentTimeMillis() - startMillis;
                // Resumes whichever timer the original schedule had reached. For example, 50000 ms
                // elapsed shows the long wait label and fires cancel after 250000 ms; 5000 ms
                // elapsed fires the long wait after 15000 ms.
                if (millisPassed > 20000L) {
                    progressLabel.setText(R.string.label_envelope_is_too_big);
                    handler.postDelayed(cancelActionRunnable,
                            300000L - millisPassed);
                } else {
                    handler.postDelayed(longWaitRunnable,
                            20000L - millisPassed);
                }
            }
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Overwritten in onActivityCreated when a saved start time exists, so elapsed time
        // survives recreation.
        startMillis = System.currentTimeMillis();
        // This first long wait timer is posted even on recreation, where onActivityCreated may
        // replace it.
        handler.postDelayed(longWaitRunnable, 20000L);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
	 * {@inheritDoc} Inflates the {@link View} progress bar layout.
	 */
	@Override
	public View onCreateView (final LayoutInflater inflater,
								final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragm_progress, container, false);
        progressLabel = (TextView) view.findViewById(R.id.progressBarLabel);
		return view;
	}

	
	/**
	 * {@inheritDoc} Remembers that the fragment was paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * {@inheritDoc} After a pause, restarts the login activity or handles the pending result.
	 */
	@Override
	public void onResume() {
		super.onResume();
        if (paused) {
            paused = false;
            final Activity activity = getActivity();
            Intent intent = activity.getIntent();
            // The login screen is restarted from its own intent instead of resuming the progress
            // state.
            if (activity instanceof SimpleLandingScreenLogin) {
                activity.finish();
                startActivity(intent);
            } else {
                handleResult();
            }
        }
	}

    /**
     * {@inheritDoc} Store the start time of the request.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("requestStartMillis", startMillis);
        super.onSaveInstanceState(outState);
    }
}
