/*
 * Base activity for screens that send requests to the encryption service and act on its replies.
 * onCreate registers failure-dialog tasks keyed by request status, binds the service and creates
 * the token receiver. onStart registers a local receiver for SEND broadcasts with the "broadcast"
 * scheme, and onStop unregisters it. startRequest tags each bundle with a fresh token and queues
 * it on the bound service, and deliver and restoreState run the task registered for the request's
 * operation. A LifecycleDispatcher mirrors the activity callbacks, so showDialog refuses to show
 * once the activity is paused or saved. A bundle of view visibilities survives recreation through
 * the saved state.
 */
package com.cisco.bce.applicationController;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.applicationController.task.TaskRegistry;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.fragment.AlertDialogFragment;
import com.cisco.bce.fragment.HtmlDialogFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.intents.IntentHandler;
import com.cisco.bce.model.Request;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.receivers.EncryptionReceiver;
import com.cisco.bce.service.EncryptionService;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ServiceBinder;
import com.cisco.bce.startup.StartupSteps;
import com.cisco.bce.startup.StepList;
import com.cisco.bce.ui.CommActivity;
import com.cisco.bce.ui.LifecycleDispatcher;
import com.cisco.bce.ui.LifecycleState;
import com.cisco.bce.ui.actions.Action;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.filter2.MenuCallbacksBase;
import com.cisco.bce.ui.fragments.requests.FragmentRequest;
import com.cisco.bce.ui.host.ModeHolder;
import com.cisco.bce.utils.DeviceInfo;
import com.cisco.bce.utils.FileUtils;
import com.cisco.bce.widget.views.ViewModeHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang.exception.ExceptionUtils;

public abstract class BaseBCEActivity extends CommActivity
        implements ServiceConnection, ActivityHost, IntentHandler,
        PreferencesProvider, BundleListener,
        com.cisco.bce.ui.host.ActivityHost {

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    private EncryptionService getEncryptionService () {

        return encryptionService;
    }

    /**
     * Called once from onCreate, before the service is bound, so a task exists for each of these
     * failure statuses before any reply arrives; restoreState looks tasks up in this registry.
     */
    private void registerFailureDialogs() {

        taskRegistry.putTask(RequestStatus.BACKEND_FAILURE, 
                new ActivityTaskOne(this, ScreenId.ALERT_MEMORY_FAILURE, 0, R.string.msg_unavailable_access_to_backend, 
                R.string.reply_ok, 0, 0));
        taskRegistry.putTask(RequestStatus.GENERAL_SDK_FAILURE, 
                new ActivityTaskThree(this, ScreenId.ALERT_GENERAL_SDK_FAILURE, 0, R.string.msg_general_sdk_failure, 
                        R.string.reply_ok, 0, 0));
        taskRegistry.putTask(RequestStatus.MEMORY_FAILURE, 
                new ActivityTaskFour(this, ScreenId.ALERT_MEMORY_FAILURE, 0, R.string.msg_not_enough_memory, 
                        R.string.reply_ok, 0, 0));
        taskRegistry.putTask(RequestStatus.CONNECTION_FAILURE, 
                new ActivityTaskFive(this, ScreenId.ALERT_CONNECTION_FAILURE, 
                        0, R.string.msg_no_connection, R.string.reply_ok, 0, 0));

        taskRegistry.putTask(RequestStatus.NOT_REGISTERED,
                new ActivityTaskSix(this, ScreenId.ALERT_NOT_REGISTERED, 
                        0, 0, R.string.reply_register, R.string.reply_cancel, 0));

        taskRegistry.putTask(RequestStatus.INVALID_CREDENTIALS, 
                new ActivityTaskSeven(this, ScreenId.ALERT_INVALID_CREDENTIALS, 0, 
                        R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));
        taskRegistry.putTask(RequestStatus.BAD_PASSWORD, new ActivityTaskEight(this, 
                ScreenId.ALERT_BAD_PASSWORD, 0, R.string.PostX_ErrorMessage_2, R.string.reply_ok, 0, 0));

        taskRegistry.putTask(RequestStatus.RECIPIENT_BLOCKED, new ActivityTaskNine(this, 
                ScreenId.ALERT_DEFAULT, 0, 0, R.string.reply_ok, 0, 0));

        taskRegistry.putTask(RequestStatus.RECIPIENT_LOCKED, new ActivityTaskTen(this, 
                ScreenId.ALERT_DEFAULT, R.string.recipient_locked_dialog_title, 0,
                R.string.reply_ok, 0, 0));

        taskRegistry.putTask(RequestStatus.RECIPIENT_SUSPENDED, new ActivityTaskTwo(this, 
                ScreenId.ALERT_DEFAULT, R.string.title_account_suspended, 0, 
                R.string.reply_ok, 0, 0));
    }

    /**
     * Assigned only from service binding callbacks; startRequest checks it for null.
     */
    private EncryptionService encryptionService;
    /**
     * Created in onCreate; its token is saved in onSaveInstanceState, restored in onCreate and
     * onStart, and reset in onStop.
     */
    private RequestTokenReceiver tokenReceiver; 
    private EncryptionReceiver receiver;

    private Menu optionsMenu;
    private Handler handler = new Handler();
    private TaskRegistry taskRegistry = new TaskRegistry();
    private List menuCallbacks = new Vector();
    private List pending = new ArrayList();
    /**
     * Filled through addAction and walked in insertion order by showRequest.
     */
    private List actions = new ArrayList();

    /**
     * Maps the key of view id plus class name to GONE or VISIBLE. It is saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private Bundle viewVisibilities = new Bundle();

    /**
     * Matches only ACTION_SEND with the default category and the "broadcast" data scheme. onStart
     * registers it with LocalBroadcastManager, so only broadcasts sent inside the app arrive.
     */
    private IntentFilter buildIntentFilter() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("broadcast");
        return filter;
    }

    public int getMemoryStatusCode(long size) {

        return DeviceInfo.getMemoryStatusCode(size);
    }

    @Override
    public Fragment getFragment(int containerViewId) {
        return getFragmentManager().findFragmentById(containerViewId);
    }

    public Fragment getFragmentByTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public Cursor query2(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void reload() {
        // Releases the current request token with true; onBackPressed also goes through here.
        tokenReceiver.releaseToken(true);
    }

    @Override
    public void replaceFragment(int containerViewId, Fragment fragment, String tag) {

        // Uses add, not replace, so existing fragments in the container stay; setFragment does the
        // replacement. Nothing goes on the back stack. The dialog helpers pass container 0, which
        // adds the fragment without placing it in a view.
        getFragmentManager().beginTransaction()
                .add(containerViewId, fragment, tag)
                .commit();
    }

    public void showDialog(ScreenId screenId, int iconResId, int messageResId, int positiveResId, int negativeResId, 
            Bundle arguments) throws StateSavedException {

        // With a message id of 0, the text shown is the token of the Request parcelable in
        // arguments. That bundle must then hold a Request under its class name.
        if (messageResId != 0) {
            showDialog(screenId, iconResId, getString(messageResId), positiveResId, negativeResId, arguments);
        }
        else {
            Request request = arguments.getParcelable(Request.class.getName());
            showDialog(screenId, iconResId, request.getToken(), positiveResId, negativeResId, arguments);
        }
    }

    /**
     * Show HTML dialog fragment with parameters.
     * 
     * @param screenId
     *            - identifier of dialog to reuse it if needed
     * @param messageResId
     *            - ID of message text
     * @param headerResId
     *            - ID of header
     * @param positiveResId
     *            - ID of ok button text
     * @param negativeResId
     *            - ID of cancel button text
     * @param message
     *            - String with message text
     * @param arguments
     *            - arguments (in case response is needed
     */
    public void showHtmlDialog(ScreenId screenId, int messageResId, int headerResId, int positiveResId, int negativeResId, 
            String message, Bundle arguments) {

        Fragment dialog = HtmlDialogFragment.newInstance(headerResId, messageResId, message, positiveResId, negativeResId, 
                arguments);

        replaceFragment(0, dialog, screenId.name());
    }

    /**
     * Display pre-constructed AlertDialogFragment with the help of DialogFragment configuration parameters
     * 
     * @param screenId
     *            - identifier of dialog to reuse it if needed
     * @param iconResId
     *            - ID of icon
     * @param headerResId
     *            - ID of header
     * @param message
     *            - String with message text
     * @param positiveResId
     *            - ID of ok button text
     * @param negativeResId
     *            - ID of cancel button text
     * @param arguments
     *            - arguments (in case response is needed
     */
    public void showAlertDialog(ScreenId screenId, int iconResId, int headerResId, String message, int positiveResId, int negativeResId, 
            Bundle arguments) {

        Fragment dialog = AlertDialogFragment.newInstanceWithIcon(headerResId, iconResId, message, positiveResId, negativeResId, 
                arguments);

        replaceFragment(0, dialog, screenId.name());
    }

    /**
     * Show alert dialog unless the activity is paused, stopped, destroyed or has its state saved.
     * 
     * @param screenId
     *            - identifier of dialog to reuse it if needed
     * @param iconResId
     *            - ID of icon
     * @param message
     *            - String with message text
     * @param positiveResId
     *            - ID of ok button text
     * @param negativeResId
     *            - ID of cancel button text
     * @param arguments
     *            - arguments (in case response is needed
     * @throws StateSavedException
     */
    public void showDialog(ScreenId screenId, int iconResId, String message, int positiveResId, int negativeResId, Bundle arguments) 
            throws StateSavedException {

        LifecycleDispatcher dispatcher = getLifecycleOwner();
        LifecycleState state = dispatcher.getState();
        
        // Any of these four states throws StateSavedException before a fragment transaction is
        // attempted, so callers must handle it.
        if(state == LifecycleState.STOPPED ||
           state == LifecycleState.DESTROYED ||
                state == LifecycleState.STATE_SAVED ||
                state == LifecycleState.PAUSED) {

            throw new StateSavedException("Activity already has its state saved");
        }

        // prepareDialog does nothing here; subclasses can override it to adjust the arguments
        // before the dialog is built.
        prepareDialog(arguments);
        showAlertDialog(screenId, 0, iconResId, message, positiveResId, negativeResId, arguments);
    }

    public void showPlainDialog(ScreenId screenId, int iconResId, String head, String message, int positiveResId, int negativeResId, Bundle arguments) {
        Fragment dialog = AlertDialogFragment.newInstanceWithPlainTitleAndMessage(head, iconResId, message, positiveResId, negativeResId, arguments);
        replaceFragment(0, dialog, screenId.name());
    }

    public void addListener(BundleListener listener) {
        receiver.addListener(listener);
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    public void addMenuCallbacks(MenuCallbacksBase callback) {
        menuCallbacks.add(callback);
    }

    @Override
    public void showRequest(FragmentRequest request) {
        // Each registered action receives the same request, in the order it was added.
        final Iterator i = actions.iterator();

        while(i.hasNext()) {
            final Action action =(Action) i.next();
            // action is responsible for processing the actions
            action.process(this, request);
        }
    }

    public void post2(Runnable runnable) {

        if (handler != null) {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void setProgressVisible(boolean visible) {

        // A no-op until onCreateOptionsMenu has stored the menu, or when the menu has no progress
        // item.
        if (optionsMenu != null) {
            MenuItem progress = optionsMenu.findItem(R.id.menu_progress);

            if (progress != null) {
                if (visible) {
                    progress.setActionView(R.layout.widget_refresh);
                }
                else {
                    progress.setActionView(null);
                }
            }
        }
    }

    /**
     * Replies reach this screen by their request token alone.
     */
    @Override
    public boolean accepts(Bundle bundle) {
        // Always false, so bundles are never accepted by this check.
        return false;
    }

    public boolean startRequest(Bundle bundle) {

        boolean result = false;
        // The token goes into the bundle before the service check, so the bundle is tagged even
        // when the request is not queued.
        String requestToken = tokenReceiver.generateToken();
        bundle.putString(UUID.class.getName(), requestToken);

        EncryptionService service = getEncryptionService();
        // Returns false without queueing while the service is still unbound, since binding in
        // onCreate completes asynchronously.
        if (service != null) {

            service.queueRequest(bundle);
            result = true;
        }

        return result;
    }
    
    public byte[] readUriBytes(Uri uri) throws IOException {

        // files with the secure storage scheme are loaded from secure storage
        boolean fromSecureStorage = "cisco://".contains(uri.getScheme());

        // Uses the same scheme test as the application's reader, so a "cisco" URI reads from the
        // storage controller and other schemes go through the content resolver.
        if(fromSecureStorage) { // For those from secure storage
            ContentStorage storage = (ContentStorage) 
                    ApplicationContext.getStorage(ControllerType.STORAGE);

            byte[] rawBytes = ((byte[]) storage.getObject(uri));
            return rawBytes;
        }
        else { //For others, use our own reader
            return FileUtils.readUriBytes(uri, getContentResolver());
        }
    }

    public int getConnectivityStatus(long minSize) {
        return DeviceInfo.checkConnectivityStatus(minSize);
    }

    public void setFragment(int containerId, Fragment fragment, String tag) {

        // Replaces whatever the container holds and commits without adding to the back stack.
        getFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }

    public void showDialogSafe(ScreenId screenId, int iconResId, int messageResId, int positiveResId, int negativeResId, Bundle arguments) {

        // Does the same message choice as showDialog, but skips the lifecycle check and
        // prepareDialog.
        if (messageResId != 0) {
            showAlertDialog(screenId, 0, iconResId, getString(messageResId), positiveResId, negativeResId, arguments);
        }
        else {
            Request request = (Request) arguments.getParcelable(Request.class.getName());
            showAlertDialog(screenId, 0, iconResId, request.getToken(), positiveResId, negativeResId, arguments);
        }
    }

    public void removeListener(BundleListener listener) {
        receiver.removeListener(listener);
    }

    /** Lets a screen's facade hear the mailbox sync broadcasts. */
    public void setSyncResultReceiver(BundleListener syncResultReceiver) {
        addListener(syncResultReceiver);
    }

    public void loadPreferenceDefaults(String prefName) {
        SharedPreferences sheredPrefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);

        String keyDefaultExpiration = getString(R.string.prefkey_default_expiration);
        String keyDefaultReadBy = getString(R.string.prefkey_default_readby);
        String keyRequestReadReceipt = getString(R.string.prefkey_request_read_receipt);
        String keyAllowReply = getString(R.string.prefkey_allow_reply);
        String keyAllowReplyAll = getString(R.string.prefkey_allow_reply_all);
        String keyAllowForward = getString(R.string.prefkey_allow_forward);
        String securityKey = getString(R.string.prefkey_message_security);

        // Each stored value is read with a default: 0 for the longs and false for the booleans. It
        // is then written back through PreferenceUtils as text with a fresh editor, so longs
        // become decimal strings and booleans "1" or "0"; for example, an unset allow-reply flag
        // is written as "0".
        long defaultExpiration = sheredPrefs.getLong(keyDefaultExpiration, 0);
        PreferenceUtils.putPreferenceValue(this, sheredPrefs.edit(), keyDefaultExpiration, String.valueOf(defaultExpiration));

        long defaultReadBy = sheredPrefs.getLong(keyDefaultReadBy, 0);
        PreferenceUtils.putPreferenceValue(this, sheredPrefs.edit(), keyDefaultReadBy, String.valueOf(defaultReadBy));

        boolean requestReadReceipt = sheredPrefs.getBoolean(keyRequestReadReceipt, false);
        PreferenceUtils.putPreferenceValue(this, sheredPrefs.edit(), keyRequestReadReceipt, (requestReadReceipt) ? "1" : "0");

        boolean allowReply = sheredPrefs.getBoolean(keyAllowReply, false);
        PreferenceUtils.putPreferenceValue(this, sheredPrefs.edit(), keyAllowReply, (allowReply) ? "1" : "0");

        boolean allowReplyAll = sheredPrefs.getBoolean(keyAllowReplyAll, false);
        PreferenceUtils.putPreferenceValue(this, sheredPrefs.edit(), keyAllowReplyAll, (allowReplyAll) ? "1" : "0");

        boolean allowForward = sheredPrefs.getBoolean(keyAllowForward, false);
        PreferenceUtils.putPreferenceValue(this, sheredPrefs.edit(), keyAllowForward, (allowForward) ? "1" : "0");

        // The security default is the third entry of the security-levels array. Whatever is read
        // is mapped through Priority.levelToValue before it is stored.
        String security = sheredPrefs.getString(securityKey, getResources().getStringArray(R.array.spinner_security_levels)[2]);
        security = Priority.levelToValue(security);
        PreferenceUtils.putPreferenceValue(this, sheredPrefs.edit(), securityKey, security);
    }

    @Override
    public boolean getBoolean2(int booleanId) {
        return getResources().getBoolean(booleanId);
    }

    @Override
    public boolean handleIntent(Intent intent) {

        // The broadcast runnable is posted 300 ms later on the activity's handler. handleIntent
        // returns true whether or not anything receives it.
        Runnable toPost = new LocalBroadcastRunnable(this, intent);

        postDelayed(toPost, 300);
        return true;
    }

    protected boolean isNullBundle(Bundle arguments) {

        return (arguments == null);
    }

    public int getBackStackCount() {

        return getFragmentManager().getBackStackEntryCount();
    }

    public void prepareDialog(Bundle arguments) {

    }

    /**
     * Test if fragment with specified Id exists.
     * 
     * @param id
     *            - id of fragment
     * @return - true if there is fragment with such Id, false otherwise
     */
    public boolean hasFragment(int id) {

        return (getFragmentManager().findFragmentById(id) != null);
    }

    @Override
    public ModeHolder getScreenState(int id){ 
        View view = findViewById(id);
        ViewModeHolder result = new ViewModeHolder(view);

        return result;
    }

    public String getClientType() {

        return CommonMethods.getClientType(getPackageManager(), getPackageName());
    }

    /**
     * Run the task registered for the operation of the request in extras.
     * 
     * @param extras
     *            - extras to pass to the task
     * @throws StateSavedException 
     */
    @Override
    public void restoreState(Bundle extras) throws StateSavedException {

        // The extras must hold a Request parcelable. When no task is registered for its operation,
        // nothing happens.
        Request request = extras.getParcelable(Request.class.getName());
        BaseTask result = getTaskRegistry().getTask(request.getOperation());

        if(result != null) {
            // setArguments returns the task itself, so compute runs with these extras.
            result.setArguments(extras).compute();
        }
    }

    /**
     * A result broadcast for this screen runs its registered task, as restoreState does.
     */
    @Override
    public void deliver(Bundle extras) throws StateSavedException {
        restoreState(extras);
    }

    /**
     * Pop the back stack, finishing the activity if that fails.
     */
    @Override
    public void finish2() {
        // Any exception from popping the back stack is logged with its stack trace and then ends
        // the activity.
        try {
            getFragmentManager().popBackStack();
        }
        catch (Exception e) {
            ApplicationContext.getAppComponent().onMessage(BaseBCEActivity.class.getName() + ".popBackStack: " + ExceptionUtils.getFullStackTrace(e));
            finish();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requires a focused view, because the window token is taken from getCurrentFocus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public Context getContext(){
        return this;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {

        String escapedName = SlashEscaper.escapeSlash(
                name);

        return super.getSharedPreferences(escapedName, mode);
    }

    private LifecycleDispatcher lifecycle =
            new LifecycleDispatcher();

    @Override
    public LifecycleDispatcher getLifecycleOwner() {
        return lifecycle;
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);

        // The key is the view id followed by its class name; for example, id 42 on a TextView
        // gives "42android.widget.TextView".
        String key = String.valueOf(view.getId()) + view.getClass().getName();

        viewVisibilities.putInt(
                key, View.GONE);
    }

    public void restartActivity() {
        // Finishes this instance, then starts a new one with the same launching intent.
        finish();
        startActivity(getIntent());
    }

    public TaskRegistry getTaskRegistry() {
        return taskRegistry;
    }

    public List getMenuCallbacks() {
        return menuCallbacks;
    }

    @Override
    public StepList getStepList() {
        return new StartupSteps();
    }

    public void finishWithResult() {
        setResult(1001);
        finish();
    }

    public List getEncryptionListeners() {
        return receiver.getListeners();
    }

    @Override
    public void onBackPressed() {
        // The token is released before the default back handling finishes or pops the screen.
        reload();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tasks are registered before the lifecycle mirror and the service binding start.
        registerFailureDialogs();

        lifecycle.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected fills
        // encryptionService later.
        this.bindService(new Intent(this, EncryptionService.class), this, BIND_AUTO_CREATE);

        tokenReceiver = new RequestTokenReceiver(this, this);

        // A recreated activity gets back the token and view visibilities that onSaveInstanceState
        // stored.
        if(null != savedInstanceState) {
            tokenReceiver.setToken(savedInstanceState.getString(
                    RequestTokenReceiver.class.getName()));

            viewVisibilities = savedInstanceState.getBundle("viewVisibilities");
        }

        receiver = new EncryptionReceiver();
        // The token receiver is the first listener; the receiver itself is registered for
        // broadcasts only in onStart.
        receiver.addListener(tokenReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unbinds from the service bound in onCreate before the platform tears down the activity.
        unbindService(this);
        super.onDestroy();

        lifecycle.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        lifecycle.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        lifecycle.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These two entries are read back in onCreate, not in onRestoreInstanceState.
        outState.putString(RequestTokenReceiver.class.getName(), tokenReceiver.getToken());
        outState.putBundle("viewVisibilities", viewVisibilities);

        lifecycle.onSaveInstanceState();
    }

    @Override
    public void onServiceConnected (ComponentName name,
            IBinder service){

        // The service's binder must be a ServiceBinder, otherwise this cast throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) service;
        encryptionService = binder.getService();
    }

    @Override
    public void onServiceDisconnected (ComponentName name){
        encryptionService = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = buildIntentFilter();
        // Works only for messages inside application
        LocalBroadcastManager.getInstance(
                this).registerReceiver(receiver, filter);

        // The token is restored after the receiver is registered, and the lifecycle mirror is
        // updated last.
        tokenReceiver.restoreToken();
        lifecycle.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(
                this).unregisterReceiver(receiver);
        // The receiver is unregistered first and the token then reset, so no replies reach this
        // screen while it is stopped.
        tokenReceiver.resetToken();
        super.onStop();

        lifecycle.onStop();
    }

    public void restoreView(View view) {

        String key = String.valueOf(view.getId()) + view.getClass().getName();
        // A value of -1 means no state was recorded for the view. Like any value other than
        // VISIBLE or GONE, it leaves the view as it is.
        int visibility = viewVisibilities.getInt(key, -1);

        if(visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        else if(visibility == View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);

        String key = String.valueOf(view.getId()) + view.getClass().getName();

        viewVisibilities.putInt(
                key, View.VISIBLE);
    }
}
