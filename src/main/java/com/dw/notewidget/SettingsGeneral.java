/*
 * Shows one checkbox per optional NoteConfig control. Each box starts from its key plus the widget
 * id, with no "-1" fallback and false when unset, and each toggle is written straight back.
 */
package com.dw.notewidget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Turns the optional controls of a widget (its id in the intent data, "-1" for the defaults) on
 * or off.
 */
public class SettingsGeneral extends Activity implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * KEYS and LABELS are parallel arrays, so label i controls key i.
	 */
	private static final String[] KEYS = { "settings_todo", "settings_voice", "settings_speechrec", "settings_title" };
	private static final String[] LABELS = { "To-do box", "Voice memo", "Speech recognition", "Title" };
	int appWidgetId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appWidgetId = Integer.parseInt(getIntent().getDataString());
		LinearLayout ll = SettingsTx.settingsLayout(this);
		for (int i = 0; i < KEYS.length; i++)
		{
			CheckBox cb = new CheckBox(this);
			cb.setText(LABELS[i]);
			// The tag carries the key so that the single listener can tell which box changed.
			cb.setTag(KEYS[i]);
			cb.setChecked(App.getPrefs().getBoolean(KEYS[i] + appWidgetId, false));
			cb.setOnCheckedChangeListener(this);
			ll.addView(cb);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked)
	{
		// For example, the tag "settings_voice" and id 7 give the key "settings_voice7".
		App.getPrefs().edit().putBoolean(cb.getTag() + "" + appWidgetId, isChecked).commit();
	}
}
