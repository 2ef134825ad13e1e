package com.cisco.bce.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.ResourcePreferenceFragment;
import com.cisco.bce.h.PreferenceConverter;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.utils.DateUtils;

import java.util.Calendar;

/**
 * Shows the envelope options for one account. Values are read from a per-account temporary
 * preferences file and overlaid with the envelope's own extras.
 */
public class EnvelopeSettingsFragment extends ResourcePreferenceFragment implements Preference.OnPreferenceChangeListener {

	private AndroidEnvelopeContent envelopeContent;

	public static PreferenceFragment newInstance(Account account, Bundle arguments) {
		PreferenceFragment fragment = new EnvelopeSettingsFragment();
		// Writes the account into the caller's bundle, so that bundle is changed.
		arguments.putParcelable(Account.class.getName(), account);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Walks the tree depth-first, sets summaries and registers this fragment as change listener on
	 * every preference, groups included. The bundle's values win over the stored ones.
	 */
	private void updateSummaries(PreferenceGroup group, Bundle sharedValues) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			String summary = null;
			if (preference instanceof PreferenceGroup) {
				updateSummaries((PreferenceGroup) preference, sharedValues);
			}
			if (preference instanceof DurationPreference || preference instanceof DurationPreferenceWithSwitch) {
				// Durations are stored in milliseconds: -1 means always, 0 means never.
				long durationMillis = getPreferenceScreen().getSharedPreferences().getLong(preference.getKey(), 0);
				if (sharedValues != null) {
					String normalized = sharedValues.getString(preference.getKey());
					// Bundle values come as strings and are normalized before parsing; a
					// non-numeric result throws NumberFormatException.
					if (normalized != null && !TextUtils.isEmpty(normalized)) {
						durationMillis = Long.parseLong(PreferenceConverter.normalizePrefValue(this, preference.getKey(), normalized));
					}
				}
				if (durationMillis == -1) {
					summary = getActivity().getString(R.string.label_always);
				} else if (durationMillis == 0) {
					summary = getActivity().getString(R.string.label_never);
				} else {
					// Seconds are dropped; example: 90061000 ms gives 1 day, 1 hour, 1 minute.
					long durationMinutes = durationMillis / 60000L;
					int days = (int) (durationMinutes / 60L / 24L);
					int hours = (int) (durationMinutes / 60L % 24L);
					int minutes = (int) (durationMinutes % 60L);
					summary = getActivity().getString(R.string.duration_formatter_expanded, days, hours, minutes);
				}
			} else if (preference instanceof NumberPickerPreference) {
				int value = getPreferenceScreen().getSharedPreferences().getInt(preference.getKey(), 0);
				summary = String.valueOf(value);
				if (sharedValues != null) {
					String normalized = sharedValues.getString(preference.getKey());
					if (normalized != null && !TextUtils.isEmpty(normalized)) {
						summary = PreferenceConverter.normalizePrefValue(this, preference.getKey(), normalized);
					}
				}
			} else if (preference instanceof BceSwitchPreference) {
				
			} else if (preference instanceof DateTimePreference) {
				long time = 0;
				// Dates are read from the matching default key, not from the preference's own key.
				if (preference.getKey().equals(getString(R.string.prefkey_expiration))) {
					time = getPreferenceScreen().getSharedPreferences().getLong(getString(R.string.prefkey_default_expiration), 0);
				} else if (preference.getKey().equals(getString(R.string.prefkey_readby))) {
					time = getPreferenceScreen().getSharedPreferences().getLong(getString(R.string.prefkey_default_readby), 0);
				}

				if (sharedValues != null) {
					String normalized = sharedValues.getString(preference.getKey());
					if (normalized != null && !TextUtils.isEmpty(normalized)) {
						time = Long.parseLong(PreferenceConverter.normalizePrefValue(this, preference.getKey(), normalized));
					}
				}
				Calendar calendar = Calendar.getInstance();
				// 0 stands for unset. The preference is then given -1 with the current clock
				// fields, so its pickers open at now.
				if (time != 0) {
					summary = DateUtils.formatDateShort(time);
					calendar.setTimeInMillis(time);
					((DateTimePreference) preference).onDateTimeChanged(null, null, calendar.getTimeInMillis(),
							calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));
				} else {
					summary = getActivity().getString(R.string.label_never);
					((DateTimePreference) preference).onDateTimeChanged(null, null, -1L, calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE));
				}
			} else {
				summary = getPreferenceScreen().getSharedPreferences().getString(preference.getKey(), null);
				if (sharedValues != null) {
					String normalized = sharedValues.getString(preference.getKey());
					if (normalized != null && !TextUtils.isEmpty(normalized)) {
						summary = PreferenceConverter.normalizePrefValue(this, preference.getKey(), normalized);
					}
				}
			}
			// A null summary leaves the one from the XML in place.
			if (summary != null) {
				preference.setSummary(summary);
			}
			preference.setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * Puts switch and list values from the bundle onto the widgets. sharedValues must be non-null.
	 */
	public void restoreValues(PreferenceGroup group, Bundle sharedValues) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				restoreValues((PreferenceGroup) preference, sharedValues);
			}
			if (preference instanceof BceSwitchPreference) {
				String normalized = sharedValues.getString(preference.getKey());
				if (normalized != null && !TextUtils.isEmpty(normalized)) {
					boolean checked = Boolean.parseBoolean(PreferenceConverter.normalizePrefValue(this, preference.getKey(), normalized));
					((BceSwitchPreference) preference).setChecked(checked);
				}
			} else if (preference instanceof ListPreference) {
				String normalized = sharedValues.getString(preference.getKey());
				if (normalized != null && !TextUtils.isEmpty(normalized)) {
					normalized = PreferenceConverter.normalizePrefValue(this, preference.getKey(), normalized);
					((ListPreference) preference).setValue(normalized);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Account account = getArguments().getParcelable(Account.class.getName());
		this.envelopeContent = AndroidEnvelopeContent.fromBundle(getArguments());
		Bundle sharedValues = null;
		if (envelopeContent != null) {
			sharedValues = envelopeContent.getExtras();
		}
		// Each account gets its own temporary preference file, named from the account's config path
		// plus "_temp". This must be set before the XML loads, or the preferences bind to the
		// default file.
		getPreferenceManager().setSharedPreferencesName(account.getConfigPath() + "_temp");
		addPreferencesFromResource(R.xml.envelope_preferences);
		Bundle value = PreferenceConverter.buildReadbyBundle(getPreferenceScreen().getSharedPreferences(),  getResources());
		PreferenceUtils.updatePreferenceGroup(getPreferenceScreen(), getPreferenceScreen().getSharedPreferences(), sharedValues, value);
		// Summaries are built before restoreValues, so the bundle's switch and list values are
		// only applied to the widgets afterwards.
		updateSummaries(getPreferenceScreen(), sharedValues);
		if(sharedValues != null) {
			restoreValues(getPreferenceScreen(), sharedValues);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String summary = null;
		if (preference instanceof DurationPreference || preference instanceof DurationPreferenceWithSwitch) {
			// Duration preferences must hand over a Long, or this cast throws.
			long maxMillis = (Long) newValue;
			if (maxMillis == -1) {
				summary = getActivity().getString(R.string.label_always);
			} else if (maxMillis == 0) {
				summary = getActivity().getString(R.string.label_never);
			} else {
				long durationMinutes = maxMillis / 60000L;
				int days = (int) (durationMinutes / 60L / 24L);
				int hours = (int) (durationMinutes / 60L % 24L);
				int minutes = (int) (durationMinutes % 60L);
				summary = getActivity().getString(R.string.duration_formatter_expanded, days, hours, minutes);
			}
		} else if (preference instanceof BceSwitchPreference) {

		} else if (preference instanceof DateTimePreference) {
			long time = (Long) newValue;
			// Past times are refused first, so they get the "obsolete" message and not the
			// "processing" one.
			if (preference.getKey().equals(getString(R.string.prefkey_expiration)) && time != DateTimePreference.noValue && time <= System.currentTimeMillis()) {
				Toast.makeText(getActivity(), R.string.msg_obsolete_expiration, Toast.LENGTH_LONG).show();
				return false;
			}
			if (preference.getKey().equals(getString(R.string.prefkey_readby)) && time != DateTimePreference.noValue && time <= System.currentTimeMillis()) {
				Toast.makeText(getActivity(), R.string.msg_obsolete_readby, Toast.LENGTH_LONG).show();
				return false;
			}
			// A time within four minutes from now (240000 ms) is also refused and the "processing"
			// message is shown.
			if (preference.getKey().equals(getString(R.string.prefkey_expiration)) && time != DateTimePreference.noValue && time <= System.currentTimeMillis() + 4 * 60 * 1000) {
				Toast.makeText(getActivity(), R.string.msg_processing, Toast.LENGTH_LONG).show();
				return false;
			}
			if (preference.getKey().equals(getString(R.string.prefkey_readby)) && time != DateTimePreference.noValue && time <= System.currentTimeMillis() + 4 * 60 * 1000) {
				Toast.makeText(getActivity(), R.string.msg_processing, Toast.LENGTH_LONG).show();
				return false;
			}
			if (time != DateTimePreference.noValue) {
				summary = DateUtils.formatDateShort(((Long) newValue).longValue());
			} else {
				summary = getActivity().getString(R.string.label_never);
			}
			if (preference.getKey().equals(getString(R.string.prefkey_expiration))) {
				// The default key stores 0 where the picker uses noValue, matching the time != 0
				// check in updateSummaries.
				if (time != DateTimePreference.noValue) {
					getPreferenceScreen().getSharedPreferences().edit().putLong(getString(R.string.prefkey_default_expiration), time).commit();
				} else {
					getPreferenceScreen().getSharedPreferences().edit().putLong(getString(R.string.prefkey_default_expiration), 0).commit();
				}
			} else if (preference.getKey().equals(getString(R.string.prefkey_readby))) {
				if (time != DateTimePreference.noValue) {
					getPreferenceScreen().getSharedPreferences().edit().putLong(getString(R.string.prefkey_default_readby), time).commit();
				} else {
					getPreferenceScreen().getSharedPreferences().edit().putLong(getString(R.string.prefkey_default_readby), 0).commit();
				}
			}
		} else {
			summary = newValue.toString();
		}
		if (summary != null) {
			preference.setSummary(summary);
		}
		// Every other change is accepted; only the date checks above return false.
		return true;
	}
}
