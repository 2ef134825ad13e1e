package com.cisco.bce.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.cisco.bce.R;

public class BceSwitchPreference extends SwitchPreference {
  private final SwitchCheckListener switchListener = new SwitchCheckListener(this);
  private boolean checked;

  {
    setWidgetLayoutResource(R.layout.widget_switch);
  }

  public BceSwitchPreference(Context context) {
    super(context);
  }

  public BceSwitchPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BceSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @SuppressLint("NewApi")
  public BceSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  @SuppressLint("NewApi")
  protected void onBindView(View view) {
    super.onBindView(view);
    final Switch switchWidget = (Switch) view.findViewById(R.id.switchWidget);
    if (switchWidget != null) {
      // The switch shows the persisted value, or the state that its fragment set when nothing is
      // stored or the preference is not persistent, each time the view is bound.
      checked = getPersistedBoolean(isChecked());
      switchWidget.setChecked(checked);
      switchWidget.setOnCheckedChangeListener(switchListener);
    }
  }

  @Override
  protected void onClick() {
    // The change listener is asked first, as the switch's check listener does; on a yes the local
    // flag toggles and is persisted, so the next bind reads back the same state.
    if (!callChangeListener(!checked)) return;
    checked = !checked;
    setChecked(checked);
    persistBoolean(checked);
  }

  /**
   * Opened to this package, where the switch's check listener asks before a change.
   */
  @Override
  protected boolean callChangeListener(Object newValue) {
    return super.callChangeListener(newValue);
  }
}
