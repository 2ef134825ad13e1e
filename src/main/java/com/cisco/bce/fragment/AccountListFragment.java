/*
 * Shows the loaded accounts in a list, each followed by its Inbox, Sent and, when allowed,
 * Management rows, and turns taps on those rows into result bundles for the host activity. A
 * loader, restarted in onStart and by reloadSelection, feeds onAccountsLoaded. That method builds
 * the rows with collectMetrics, fills the NavigationAdapter, re-highlights the folder named in the
 * fragment arguments, then runs the tasks waiting in pendingTasks. Request events arrive through a
 * listener registered between onResume and onPause; they either recreate the view or reload
 * accounts on a background thread that posts its result back through handler. The ClientSession
 * made in onActivityCreated must exist before any loader or background load starts, since both
 * hand it to NavigationDataLoader.
 */
package com.cisco.bce.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cisco.bce.R;
import com.cisco.bce.adapter.NavigationAdapter;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.AccountMetrics;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.FolderMetrics;
import com.cisco.bce.dbObject.NavigationElement;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.host.FragmentResultCallback;
import com.cisco.bce.host.ItemSelectListener;
import com.cisco.bce.host.PreferencesProvider;
import com.cisco.bce.loader.NavigationDataLoader;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.session.ClientSession;
import com.cisco.bce.ui.SimpleLaunchScreen;
import com.cisco.bce.utils.FragmentAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * List fragment showing the accounts together with their folders.
 */
public class AccountListFragment extends ResourceListFragment implements
		LoaderManager.LoaderCallbacks, ItemSelectListener,
		PreferencesProvider {

	/**
	 * Selection tasks queued by reloadSelection; they wait here until the next non-empty account
	 * load drains them in onAccountsLoaded.
	 */
	private Queue pendingTasks = new LinkedBlockingQueue();
	/**
	 * Created in onActivityCreated and read by onCreateLoader and LoadAccountsRunnable, so it is
	 * null until that callback has run.
	 */
	ClientSession dataLoader;
	/**
	 * Created along with the fragment; LoadAccountsRunnable posts its result through it so the
	 * list update runs on this handler's looper rather than on the loading thread.
	 */
	Handler handler = new Handler();

	public static AccountListFragment newInstance(Bundle bundle) {
		final AccountListFragment fragment = new AccountListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Flattens the account metrics into list rows in display order: an account row, then Inbox and
	 * Sent rows, then an optional Management row. For example, an account whose user name is
	 * "offline" yields 3 rows. An online account whose recall preference is "1" and that has
	 * stored entries yields 4 rows. An account whose preferences come back null adds no rows at
	 * all. The folders argument is not read.
	 */
	List collectMetrics(List accounts, Folder[] folders) {

		List<NavigationElement> navigationElements = new ArrayList<NavigationElement>();
		final String fieldName = getString(R.string.prefkey_support_recall);
		for (AccountMetrics accountMetrics : (List<AccountMetrics>) accounts) {

			// Preferences are looked up under a name taken from the account's config path.
			SharedPreferences prefs = getSharedPreferences(accountMetrics
					.getAccount().getConfigPath(), Context.MODE_PRIVATE);

			if (prefs != null) {
				navigationElements.add(accountMetrics);

				FolderMetrics inbox = new FolderMetrics();
				inbox.setFolder(Folder.INBOX);
				inbox.setAccount(accountMetrics.getAccount());
				inbox.setCount(accountMetrics.getUnreadCount());
				navigationElements.add(inbox);

				FolderMetrics sent = new FolderMetrics();
				sent.setFolder(Folder.SENT);
				sent.setAccount(accountMetrics.getAccount());
				sent.setCount(accountMetrics.getDeletedCount());
				navigationElements.add(sent);

				// A missing recall preference defaults to "1", so an account with no stored
				// setting counts as supporting recall.
				String emailSupportsRecall = prefs.getString(fieldName, "1");
				// Entries stored for this account id; the Management row is added only when this
				// list has at least one element.
				List folderList = DatabaseManager.getDatabase().getContactDao()
						.listByAccount(accountMetrics.getAccount().getId());

				// Only add the Management listing for online accounts that
				// support recall and have entries stored for them
				if (!accountMetrics.getAccount().getUserName().equals("offline")
						&& emailSupportsRecall.equalsIgnoreCase("1")
						&& folderList.size() > 0) {

					FolderMetrics folderRecall = new FolderMetrics();
					folderRecall.setFolder(Folder.MANAGE);
					folderRecall.setAccount(accountMetrics.getAccount());
					// Each row carries a count from the account metrics, and the adapter receives
					// these counts along with the folder.
					folderRecall.setCount(accountMetrics.getTotalCount());
					navigationElements.add(folderRecall);

				}

			}
		}
		return navigationElements;
	}

	/**
	 * Starts the Sent folder sync at most once per account label. The first call sets the UI flag,
	 * so later calls skip everything. The service starts only if the separate sync flag is still
	 * false at that moment. The folderId parameter is not read; the folder id always comes from
	 * Folder.SENT.
	 */
	private void syncSentFolder(Account account, long folderId) {
		SharedPreferences accountPreferences = getSharedPreferences(
				account.getLabel(), Context.MODE_PRIVATE);

		if (!accountPreferences.getBoolean(getResources().getString(
				R.string.prefkey_sent_folder_sync_ui), false)) {
			// The flag is committed before the service starts, so a second tap on Sent cannot
			// start a second sync even if this one fails.
			accountPreferences.edit().putBoolean(
					getResources().getString(
							R.string.prefkey_sent_folder_sync_ui), true)
					.commit();
			if (!accountPreferences.getBoolean(getResources().getString(
					R.string.prefkey_sent_folder_sync), false)) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("SYNC_LATEST", true);

				// populate the extras bundle passed on to start the sent
				// folder sync.
				ExtrasBundle extrasBundle = new ExtrasBundle(bundle);
				extrasBundle.setAccountId(account.getId());
				extrasBundle.setFolderId(Folder.SENT.getCode());

				bundle = extrasBundle.getBundle();
				MailAccountUtils
						.startImapFolderService(getActivity(), bundle);
			}
		}
	}

	/**
	 * Installs an empty adapter once, so later loads and restores can update it in place instead
	 * of replacing it.
	 */
	private void setupAdapter() {
		NavigationAdapter adapter = (NavigationAdapter) getListAdapter();
		if (adapter == null) {
			adapter = new NavigationAdapter(getActivity(),
					R.layout.landing_account_item,
					new ArrayList<NavigationElement>());
			adapter.setItemClickListener(this);
			setListAdapter(adapter);
		}
	}

	/**
	 * Refills the list from the rows that onSaveInstanceState stored under the NavigationElement
	 * class name. When onActivityCreated calls this after setupAdapter, the adapter already exists
	 * and the update branch runs.
	 */
	private void restoreAdapter(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			ArrayList<NavigationElement> items = savedInstanceState
					.getParcelableArrayList(NavigationElement.class.getName());
			//retrieve the current adapter
			NavigationAdapter adapter = (NavigationAdapter) getListAdapter();
			if (adapter == null) {
				//Set the adapter if it is null
				adapter = new NavigationAdapter(getActivity(),
						R.layout.landing_account_item, items);
				adapter.setItemClickListener(this);
				setListAdapter(adapter);
			} else {
				//Not null so lets retrieve the items and set it....
				adapter.updateItems(items);
			}
		}
	}

	/**
	 * Detaching and re-attaching the fragment in one transaction tears down and rebuilds its view.
	 * Nothing happens when the fragment has no activity.
	 */
	public void refreshFragment() {
		Activity activity = getActivity();
		if (activity != null) {
			FragmentManager fragmentManager = activity.getFragmentManager();
			if (fragmentManager != null) {
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				if (fragmentTransaction != null
						&& fragmentTransaction != null) {
					fragmentTransaction.detach(this);
					fragmentTransaction.attach(this);
					fragmentTransaction.commit();
				}
			}
		}
	}
	
	/**
	 * Shared by the loader callback and indirectly by the background path. An empty account list
	 * sends the user to the launch screen. Otherwise the rows are rebuilt, the current folder is
	 * re-highlighted and the queued tasks run.
	 */
	@SuppressLint("NewApi")
	public void onAccountsLoaded(Loader loader, List accounts) {
		if (accounts.isEmpty()) {
			Activity activity = getActivity();
			if (activity != null) {
				final TaskStackBuilder taskStackBuilder = TaskStackBuilder
						.create(activity);
				taskStackBuilder.addNextIntent(new Intent(activity,
						SimpleLaunchScreen.class));
				taskStackBuilder.startActivities();
				activity.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		} else {

			List navigationItems = collectMetrics(accounts, Folder.values());
			NavigationAdapter adapter = (NavigationAdapter) getListAdapter();
			if (adapter == null) {
				adapter = new NavigationAdapter(getActivity(),
						R.layout.landing_account_item, navigationItems);
				adapter.setItemClickListener(this);
				setListAdapter(adapter);
			} else {
				adapter.updateItems(navigationItems);
			}
			selectCurrentFolder(getArguments());
			setListShown(true);
			// Each queued task runs once and is then removed, so a selection queued by
			// reloadSelection applies only to the load that follows it.
			for (final BaseTask task : (Queue<BaseTask>)pendingTasks) {
				task.run();
				pendingTasks.remove(task);
			}			
		}
	}

	/**
	 * Builds the result for the host activity, which must implement FragmentResultCallback. An
	 * account row sends action ACCOUNT with the account. A folder row is checked in the list and
	 * sends action FOLDER with the account and folder. Either case saves the account label as
	 * selectedRecipient in the preferences named after ApplicationContext.
	 */
	@Override
	public void onItemSelected(View view, int position) {
		ListView listView = getListView();

		// Single choice mode must be on before setItemChecked can highlight a row.
		if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		Object navigationItem = getListAdapter().getItem(position);

		final Bundle bundle = new Bundle();
		final ExtrasBundle extrasBundle = new ExtrasBundle(bundle);
		final SharedPreferences emailPreferences = getSharedPreferences(
				ApplicationContext.class.getName(), Context.MODE_PRIVATE);
		final SharedPreferences.Editor emailPreferencesEditor = emailPreferences.edit();
		if (navigationItem instanceof AccountMetrics) {
			AccountMetrics accountMetrics = (AccountMetrics) navigationItem;
			bundle.putParcelable(Account.class.getName(), accountMetrics
					.getAccount());
			extrasBundle.setAccountId(accountMetrics.getAccount().getId());
			extrasBundle.putString("FragmentAction", FragmentAction.ACCOUNT
					.name());
			emailPreferencesEditor.putString("selectedRecipient", accountMetrics
					.getAccount().getLabel());
			emailPreferencesEditor.commit();
		} else if (navigationItem instanceof FolderMetrics) {
			FolderMetrics folderMetrics = (FolderMetrics) navigationItem;
			listView.setItemChecked(position, true);
			// The ids are written into the fragment's own arguments so that selectCurrentFolder
			// can highlight this folder again after the next load.
			Bundle arguments = getArguments();
			if (arguments != null) {
				arguments
						.putLong("accountId", folderMetrics
								.getAccount().getId());
				arguments.putLong("folderId", folderMetrics
						.getFolder().getCode());
			}
			bundle.putParcelable(Account.class.getName(), folderMetrics
					.getAccount());
			bundle.putSerializable(Folder.class.getName(), folderMetrics
					.getFolder());
			extrasBundle.setAccountId(folderMetrics.getAccount().getId());
			extrasBundle.setFolderId(folderMetrics.getFolder().getCode());
			extrasBundle
					.putString("FragmentAction", FragmentAction.FOLDER.name());
			emailPreferencesEditor.putString("selectedRecipient", folderMetrics
					.getAccount().getLabel());
			emailPreferencesEditor.commit();
			// Selecting Sent may also kick off the one-time Sent folder sync for that account.
			if (folderMetrics.getFolder().getCode() == Folder.SENT.getCode()) {
				syncSentFolder(folderMetrics.getAccount(), folderMetrics
						.getFolder().getCode());
			}
		}

		((FragmentResultCallback) getActivity()).onFragmentResult(this,
				getTag(), extrasBundle.getBundle());
	}

	/**
	 * Loads navigation data on a new plain thread, which avoids going through the loader.
	 * UpdateListRunnable then applies the result through handler.
	 */
	public void loadAccountsAsync() {
		new Thread(new LoadAccountsRunnable(this)).start();
	}

	/**
	 * Selects the current folder (if the accountId and folderId exist in the
	 * bundle) to keep the current account folder highlighted. If there is no
	 * such element the welcome action is sent to the host activity, and if
	 * the list is empty the empty text is shown.
	 */
	public void selectCurrentFolder(Bundle bundle) {
		// Bundle.getLong returns 0 for a missing key, so arguments without both ids fail the
		// greater-than-zero test and leave the list untouched.
		if (bundle != null) {
			long accountId = bundle.getLong("accountId");
			long folderId = bundle.getLong("folderId");
			if (accountId > 0 && folderId > 0) {
				int position = -1;
				ListView listView = getListView();

				NavigationAdapter adapter = (NavigationAdapter) getListAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					NavigationElement navigationElement = (NavigationElement) adapter
							.getItem(i);
					if (navigationElement instanceof FolderMetrics) {
						if (((FolderMetrics) navigationElement).getAccount()
								.getId() == accountId
								&& ((FolderMetrics) navigationElement).getId() == folderId) {
							// Header views shift list positions. With one header and a match at
							// adapter index 2, the checked list position is 3.
							position = listView.getHeaderViewsCount() + i;
							break;
						}
					}
				}

				if (position != -1) {
					if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
						listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					}
					listView.setItemChecked(position, true);
				} else {
					// No matching folder: send the welcome action to the
					// host activity.
					if (adapter.getCount() > 0) {
						Bundle welcomeBundle = new Bundle();
						welcomeBundle.putString("FragmentAction",
								FragmentAction.WELCOME.name());
						((FragmentResultCallback) getActivity())
								.onFragmentResult(this, getTag(),
										welcomeBundle);
						// Checking and then unchecking the first row leaves single choice mode on
						// with nothing highlighted.
						int itemPosition = 0;
						if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
							listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						}
						listView.setItemChecked(itemPosition, true);
						listView.setItemChecked(itemPosition, false);
					} else {
						setEmptyText(getString(R.string.msg_no_accounts));
					}
				}
			}
		}
	}

	/**
	 * Restarts the loader and queues a task that reselects the current
	 * recipient and folder once the data is loaded.
	 */
	public void reloadSelection(Bundle bundle) {
		// Loader id 0 is the one started in onStart; restarting it delivers fresh data to
		// onLoadFinished, which then runs the task queued below.
		getLoaderManager().restartLoader(0, bundle, this);
		BaseTask task = new SelectionTask(this);
		task.setArguments(bundle);
		pendingTasks.add(task);
	}

	/**
	 * Checks the list item of the selected recipient, or of its folder when
	 * the bundle holds a folder id.
	 */
	public void selectRecipient(Bundle bundle) {
		// Finds the account row whose label equals selectedRecipient, then stops at the first such
		// row whether or not a folder row gets checked.
		String selectedRecipient = bundle.getString("selectedRecipient");
		if (selectedRecipient != null) {
			final ListAdapter adapter = getListAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof AccountMetrics) {
					if (((AccountMetrics) adapter.getItem(i)).getAccount().getLabel().equals(
							selectedRecipient)) {
						ExtrasBundle extrasBundle = new ExtrasBundle(bundle);
						// With a folder id, up to Folder.values().length rows after the account
						// are scanned for a FolderMetrics whose id matches. For example, an
						// account at index 4 and a match at index 6 checks row 6. Without a match
						// nothing is checked.
						if (extrasBundle.getFolderId() != 0) {
							for (int offset = 1; offset <= Folder.values().length
									&& i + offset < adapter.getCount(); offset++) {
								NavigationElement element = (NavigationElement) getListView()
										.getAdapter().getItem(i + offset);
								if (element instanceof FolderMetrics) {
									if (((FolderMetrics) element).getId() == extrasBundle
											.getFolderId()) {
										getListView().setItemChecked(i + offset, true);
										return;
									}
								}
							}
						} else {
							// Without a folder id the row right after the account is checked;
							// collectMetrics puts the Inbox row there.
							getListView().setItemChecked(i + 1,	true);
						}
						return;
					}
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before restoreAdapter, so that saved rows update it rather than
		// create a second one.
		setupAdapter();
		restoreAdapter(savedInstanceState);
		setListShown(true);
		getView().setBackgroundResource(R.drawable.picture_frame_bordered_grey);
		ContentStorage storage = (ContentStorage) ApplicationContext
				.getStorage(ControllerType.STORAGE);
		// Must be built here, before onStart restarts the loader, because onCreateLoader passes it
		// to NavigationDataLoader.
		dataLoader = new ClientSession(DatabaseManager.getDatabase(), this,
				this, storage);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		NavigationDataLoader loader = new NavigationDataLoader(getActivity(),
				dataLoader);
		return loader;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onAccountsLoaded(loader, (List) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// On reset the list gets a fresh empty adapter, so rows from the old data are no longer
		// shown.
		setListAdapter(new NavigationAdapter(getActivity(),
				R.layout.landing_account_item, new ArrayList<NavigationElement>()));
	}

	/**
	 * Registered with the host activity while the fragment is resumed and removed in onPause; a
	 * new instance is made on each resume.
	 */
	private BundleListener requestListener;

	@Override
	public void onPause() {
		final BaseBCEActivity activity = (BaseBCEActivity) getActivity();
		activity.removeListener(requestListener);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		requestListener = new RequestEventListener(this);
		((BaseBCEActivity) getActivity()).addListener(requestListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Copies the adapter rows into a list under the key that restoreAdapter reads. With no
		// adapter an empty list is stored.
		final NavigationAdapter adapter = (NavigationAdapter) getListAdapter();
		final ArrayList items = new ArrayList();

		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getItem(i));
			}
		}
		outstate.putParcelableArrayList(NavigationElement.class.getName(),
				items);
	}

	@Override
	public void onStart() {
		super.onStart();
		LoaderManager loaderManager = getLoaderManager();
		// Restarting instead of initializing reloads the accounts every time the fragment starts.
		if (loaderManager != null)
			loaderManager.restartLoader(0, new Bundle(), this);
	}
}
