/*
 * Application object that prepares the app at process start and exposes shared services through
 * static accessors. onCreate first stores the singleton and initializes logging and the production
 * database, creating the config table when the database file is absent. It then runs initApp to
 * handle version changes and call-home flags, installs the configuration, and, when initApp asks
 * for it, resets sync locks and wipes per-account storage. Last, it starts the read-by status
 * service and builds the mail service holder and preference value that startCallHome uses. Storage
 * controllers come lazily from a registry keyed by ControllerType, and every preference name is
 * escaped before it reaches the platform.
 */
package com.cisco.bce.applicationController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.asyncRequests.CallHomeAsyncRequest;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseMode;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.holder.ValueHolderImpl;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.h.SlashEscaper;
import com.cisco.bce.service.MailEnvelopeService;
import com.cisco.bce.service.ReadByStatusCheckService;
import com.cisco.bce.service.ReadServerLocalesService;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.service.SettingsProvider;
import com.cisco.bce.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ApplicationContext extends ResourcesApplication 
        implements PreferencesProvider, ServiceBridge, SettingsProvider {

    /**
     * Set in onCreate and null before that, so getInstance and getStorage depend on onCreate
     * having run.
     */
    private static ApplicationContext instance = null;

    private static AppLogger appComponent;
    /**
     * Built by the first getStorage call with the application instance, then reused for every
     * controller lookup.
     */
    private static ControllerProvider storageFactory;
    /**
     * Launch extras and the start times are plain static values written and read only through the
     * setters and getters below; this class never sets them itself.
     */
    private static Bundle launchExtras = null;
    private static long firstStartTime = 0;

    private static long lastStartTime = 0;

    public static ApplicationContext getInstance() {
        return instance;
    }

    public static AppCallback getStorage(ControllerType storageType) {

        if(null == storageFactory) {
            storageFactory = new ControllerRegistry(instance);
        }

        return storageFactory.getController(storageType);
    }

    public static void setFirstStartTime(long firstStartTime) {
        ApplicationContext.firstStartTime = firstStartTime;
    }

    public static AppLogger getAppComponent() {
        return ApplicationContext.appComponent;
    }

    public static void setLastStartTime(long currentTime) {
        lastStartTime = currentTime;
    }

    public static void setLaunchExtras(Bundle extras) {
        launchExtras = extras;
    }

    public static Bundle getLaunchExtras() {
        return launchExtras;
    }

    public static long getFirstStartTime() {
        return firstStartTime;
    }

    public static long getLastStartTime() {
        return lastStartTime;
    }

    private ServiceHost2 appService;
    private ValueHolder callHomeHandler;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, which is the main thread
     * for the application object, so post2 runs runnables there.
     */
    private Handler handler = new Handler();

    private void startReadByStatusCheck() {
        Intent statusCheck = new Intent(this, ReadByStatusCheckService.class);
        startService(statusCheck);
    }

    @Override
    public SharedPreferences getSharedPreferences2(String name) {
        // Goes through the getSharedPreferences override below, so the name is slash-escaped.
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void dispatch(Bundle b) {

    }

    @Override
    public void post2(Runnable runnable) {
        handler.post(runnable);
    }

    public byte[] readUriBytes(Uri uri)  throws IOException {

        // files with the secure storage scheme are loaded from secure storage
        boolean fromSecureStorage = "cisco://".contains(uri.getScheme());

        if (fromSecureStorage) { // For those from secure storage
            ContentStorage storage = (ContentStorage) 
                    ApplicationContext.getStorage(ControllerType.STORAGE);

            // The storage controller returns the object stored under this URI, which must be a
            // byte array.
            byte[] rawBytes = (byte[]) storage.getObject(uri);
            return rawBytes;
        }
        else { // For others, use our own reader
            return FileUtils.readUriBytes(uri, getContentResolver());
        }
    }
    
    /** 
     * Performs tasks required to initialize application.
     * 
     * <ul>
     * <li>Verifies that there is a new version of the application: 
     * if that is the case - creates the configuration folder and installs the default configuration.</li>
     * <li>Verifies that it is the first start after software install.</li>
     * <li>Starts the server locales service if call home was requested.</li>
     * <li>Updates version-specific shared preferences.</li>
     * 
     * </ul>
     */
    public boolean initApp() {

        getAppComponent().info(ApplicationContext.class.getName() + ".initApp: app initialization started");

        // Becomes true only on a later start of the same version that finds the call-home flag
        // still set.
        boolean runReadServiceOnCallHome = false;

        try {
            // install default configuration in internal storage
            SharedPreferences prefs = getSharedPreferences(ApplicationContext.class.getName(), 
                    Context.MODE_PRIVATE);

            // The version check and baseline copy run only when the app root is ready. Otherwise a
            // short toast is shown, and the flag handling below still runs.
            if (ConfigInstaller.isRootReady()) {
                String storedVersion = CommonMethods.getStoredAppVersion();
                String appVersion = CommonMethods.getAppVersion(this);
                // Any difference in version strings counts as new, a downgrade included.
                boolean newVersion = !storedVersion.equals(appVersion);

                // perform installation tasks for a new version
                if (newVersion) {
                    getAppComponent().info(ApplicationContext.class.getName() + ".initApp: new version detected");
                    // make sure that config directory exists
                    CommonMethods.ensureConfigDirectory();
                    getAppComponent().info(ApplicationContext.class.getName() + ".initApp: folder for Acme configuration files created");
                    // override stored config with baseline
                    CommonMethods.copyBaselineConfig(this,(ContentStorage) getStorage(ControllerType.STORAGE));
                    getAppComponent().info(ApplicationContext.class.getName() + ".initApp: default configuration file installed");
                    // remove call home flag if new version installed
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(getString(R.string.prefkey_call_home_requested), false);
                    // Committed at once, so the call-home flag is cleared even if a later step
                    // throws.
                    editor.commit();
                }
            }
            else {
                String errorMsg = getResources().getString(R.string.msg_cannot_read_write_to_media);
                Toast toast = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
                toast.show();
                getAppComponent().info(ApplicationContext.class.getName() + ".initApp: Cannot Read/Write to storage media");
            }

            // check if it a first start after installation or upgrade
            String versionedFlag = CommonMethods.getAppVersion(getInstance());
            // The key is the version string itself, defaulting to true. For version "2.0.0" the
            // first read returns true and "2.0.0" is then stored as false, so later starts of that
            // version read false.
            boolean firstTimeStart = prefs.getBoolean(versionedFlag, true);

            getAppComponent().info(ApplicationContext.class.getName() + ".initApp: firstTimeStart=" + firstTimeStart);
            // This editor gathers the flag resets and the version strings, and all of them are
            // committed once below.
            SharedPreferences.Editor editor = prefs.edit();
            // remove version-specific flags for next start up
            if(firstTimeStart){
                editor.putBoolean(versionedFlag, false);
                editor.putBoolean(getString(R.string.prefkey_call_home_requested), false);
            }

            // check if call home request have been completed yet
            if(!firstTimeStart && prefs.getBoolean(getString(R.string.prefkey_call_home_requested), false)){
                runReadServiceOnCallHome = true;
                Intent serverLocalesService = new Intent(this, ReadServerLocalesService.class);
                startService(serverLocalesService);
                runReadServiceOnCallHome = true;
            }
            else
            {
                runReadServiceOnCallHome = false;
            }
            editor.putString(getString(R.string.prefkey_app_version), CommonMethods.getAppVersion(this));
            editor.putString(getString(R.string.prefkey_sdk_version), CommonMethods.getSdkVersion());
            editor.commit();
            getAppComponent().info(ApplicationContext.class.getName() + ".initApp: app and sdk versions set");
        }
        catch (Exception e) {
            // Any exception is logged with its full stack trace. The method then returns whatever
            // runReadServiceOnCallHome held at that moment.
            getAppComponent().onMessage(ApplicationContext.class.getName() + ".initApp: " + ExceptionUtils.getFullStackTrace(e));
        }
        getAppComponent().info(ApplicationContext.class.getName() + ".initApp: app initialization ended");
        return runReadServiceOnCallHome;
    }
    
    public void checkStartup() {

        // Called from onCreate after initApp: it initializes the logger with the application, then
        // installs the configuration.
        ApplicationContext.getAppComponent().init(ApplicationContext.getInstance());
        ConfigInstaller.installConfig(this);
    }

    /**
     * Uses appService and callHomeHandler, which are assigned only at the end of onCreate.
     */
    public void startCallHome() {
    	
        CallHomeAsyncRequest asyncRequest = new CallHomeAsyncRequest();
        asyncRequest.executeInBackground(this, appService, callHomeHandler, null, null);

    }
    
    @Override
    public SharedPreferences getDefaultPreferences() {
        // Uses the same preference file as initApp, so the version and call-home flags live in the
        // default preferences.
        return getSharedPreferences(ApplicationContext.class.getName(), Context.MODE_PRIVATE);
    }

    @Override
    public Context getContext(){

        return this;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {

        // Every preference name opened through this context has its slashes escaped first, because
        // the platform rejects names that contain a path separator.
        String escapedName = SlashEscaper.escapeSlash(
                name);

        return super.getSharedPreferences(escapedName, mode);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: getStorage and getInstance, used further down, read this field.
        instance = this;

        appComponent = AppLogger.getInstance();

        ApplicationContext.getAppComponent().info(ApplicationContext.class.getName() + ".onCreate: start application creation");

        // The database is initialized and put in production mode before any getDatabase call
        // below.
        DatabaseManager.init2(instance);
        DatabaseManager.setMode(com.cisco.bce.db.DatabaseMode.PRODUCTION);

        // Whether this database file exists decides if the config table is created; on a fresh
        // install the file is absent.
        File file = this.getDatabasePath("ciscobce2_0_0.sqlite");

        if(null == file || !file.exists()) {
            DatabaseProvider db = DatabaseManager.getDatabase();

            db.getConfigDao().create();
        }

        // Prepares the app root before initApp checks ConfigInstaller.isRootReady.
        ConfigInstaller.initAppRoot(this);

        boolean runReadByService = initApp();
        checkStartup();

        ContentStorage storage = (ContentStorage) getStorage(ControllerType.STORAGE);

        // Cleanup runs only when initApp returned true: sync locks are reset, then secure storage
        // is wiped for each contact entry of each account.
        if(runReadByService) {
            DatabaseProvider database = DatabaseManager.getDatabase();
            database.getAccountFolderDao().resetSyncLocks();

            // and also remove storage leftovers
            List<Account> accounts = database.getAccountDao().getAll();

            for(Account account:accounts) {
                List<SecureAccount> values = DatabaseManager.getDatabase().getContactDao().listByAccount(account.getId());

                if(!(null == values || values.isEmpty())) {
                    for(SecureAccount value:values) {
                        try {
                            // The storage name is label, underscore, server; for example label
                            // "work" and server "srv1" give "work_srv1". An IOException is ignored
                            // so the loop goes on to the next entry.
                            storage.wipeDatabase(account.getLabel() + "_" + value.getServer());

                            ApplicationContext.getAppComponent().info(ApplicationContext.class.getName() + ".onCreate: purified storage for account " + account.getLabel() + "_" + value.getServer());
                        } catch (IOException e) {
                        }
                    }
                }
            }

        }

        startReadByStatusCheck();
        ApplicationContext.getAppComponent().info(ApplicationContext.class.getName() + ".onCreate: readby check service launched");

        // storageFactory cannot be null here, since the getStorage call above created it.
        MailEnvelopeService api = new MailEnvelopeService(this, this.getContentResolver(), DatabaseManager.getDatabase(), (ContentStorage)storageFactory.getController(ControllerType.STORAGE), this, new Handler(), this, this);
        ApplicationControllerApi controller = (ApplicationControllerApi) storageFactory.getController(ControllerType.ENCRYPTION);
        ServiceHolder holder = new ServiceHolder(api, controller);
        // appService and callHomeHandler become usable only from here, so startCallHome needs
        // onCreate to have finished.
        appService = holder;

        callHomeHandler = new ValueHolderImpl();
        EncryptionPrefs prefs = new EncryptionPrefs(this);
        // The holder carries EncryptionPrefs, which startCallHome hands to the call-home request.
        callHomeHandler.setValue(prefs);

        ApplicationContext.getAppComponent().info(ApplicationContext.class.getName() + ".onCreate: end application creation");
    }
}
