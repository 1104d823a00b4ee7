/*
 * Builds the text settings screen and provides the row helpers that SettingsBg reuses.
 * settingsLayout installs a scrolling vertical column as the content view. addGroup adds a label
 * and a radio group with the current value checked. addChoice reads the start value from key plus
 * id, then from key plus "-1", then from a default, and writes each pick back under key plus id. A
 * default is only shown, never stored, until the user picks.
 */
package com.dw.notewidget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Text size, font, alignment and colour of a widget (its id in the intent data, "-1" for the
 * defaults).
 */
public class SettingsTx extends Activity
{
	/**
	 * COLOR_NAMES and COLORS are parallel arrays, shared with the solid colour choice in
	 * SettingsBg.
	 */
	static final String[] COLOR_NAMES = { "Black", "White", "Light grey", "Red", "Green", "Blue", "Yellow" };
	static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.rgb(200, 200, 200), Color.RED, Color.rgb(0, 128, 0),
			Color.BLUE, Color.YELLOW };
	int appWidgetId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appWidgetId = Integer.parseInt(getIntent().getDataString());
		LinearLayout ll = settingsLayout(this);
		// The number itself is stored, so "Large" stores 40. The default 30 checks "Normal".
		addChoice(this, ll, appWidgetId, "Text size", "textsize", new String[] { "Small", "Normal", "Large", "Huge" },
				new int[] { 20, 30, 40, 50 }, 30);
		addChoice(this, ll, appWidgetId, "Font", "txfont", new String[] { "Serif", "Sans-serif", "Monospace" },
				new int[] { 0, 1, 2 }, 1);
		addChoice(this, ll, appWidgetId, "Alignment", "centeredtx", new String[] { "Centered", "Left", "Right" },
				new int[] { 0, 1, 2 }, 0);
		addChoice(this, ll, appWidgetId, "Colour", "color", COLOR_NAMES, COLORS, Color.BLACK);
	}

	static LinearLayout settingsLayout(Activity a)
	{
		// The ScrollView wraps the single column so that a long list of rows can scroll.
		ScrollView sv = new ScrollView(a);
		LinearLayout ll = new LinearLayout(a);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);
		// The content view is set here, so callers add their rows to the returned layout and do
		// not call setContentView again.
		a.setContentView(sv);
		return ll;
	}

	/**
	 * A labelled list of choices with the one whose value is current checked.
	 */
	static RadioGroup addGroup(Activity a, LinearLayout ll, String label, String[] names, int[] values, int current)
	{
		TextView tv = new TextView(a);
		tv.setText(label);
		ll.addView(tv);
		RadioGroup group = new RadioGroup(a);
		ll.addView(group);
		for (int i = 0; i < names.length; i++)
		{
			RadioButton rb = new RadioButton(a);
			rb.setText(names[i]);
			// RadioGroup gives a button created in code an id when it is added, so check must come
			// after addView.
			group.addView(rb);
			// If no value matches, no button is checked. If two values are equal, the later button
			// ends up checked.
			if (values[i] == current)
				group.check(rb.getId());
		}
		return group;
	}

	/**
	 * Stores the picked value under key plus the id; shows the value NoteWidget would use.
	 */
	static void addChoice(Activity a, LinearLayout ll, final int appWidgetId, String label, final String key,
			String[] names, final int[] values, int def)
	{
		SharedPreferences prefs = App.getPrefs();
		RadioGroup group = addGroup(a, ll, label, names, values, prefs.getInt(key + appWidgetId, prefs.getInt(key + "-1", def)));
		// The listener is attached after addGroup's initial check, so opening the screen stores
		// nothing.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// This maps the checked button's position back to its value, so names and values
				// must stay parallel.
				int value = values[group.indexOfChild(group.findViewById(checkedId))];
				App.getPrefs().edit().putInt(key + appWidgetId, value).commit();
			}
		});
	}
}
