/*
 * Builds one widget's background settings screen in code and writes each change to the shared
 * preferences at once, under a key ending in the widget id. Each control starts from the widget's
 * own value, falls back to the "-1" entry, and then to a fixed default. The background radio group
 * packs two stored ints into one value. Picking an SD card kind opens a file browser, and picking
 * the downloaded kind opens a dialog of file names. The row helpers and the colour lists come from
 * SettingsTx.
 */
package com.dw.notewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The background of a widget (its id in the intent data, "-1" for the defaults): its kind and
 * variant, transparency, rounded edges, solid colour, and the picture for the picture kinds.
 */
public class SettingsBg extends Activity implements RadioGroup.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * BACKGROUNDS and BG_VALUES are parallel arrays, so label i stores BG_VALUES[i]. Both must
	 * keep the same length and order.
	 */
	private static final String[] BACKGROUNDS = { "None", "White bar", "Black bar", "Glass bar", "Paper note",
			"Parchment", "Book", "Solid colour", "Frame 1", "Frame 2", "Frame 3", "Android", "Android 2", "Android 3",
			"SD card picture, small", "SD card picture, medium", "SD card picture, large", "Downloaded picture" };
	/**
	 * bg times ten plus bg2, as NoteWidget's branches read them.
	 */
	private static final int[] BG_VALUES = { 0, 10, 11, 12, 20, 21, 22, 30, 40, 41, 42, 50, 51, 52, 60, 61, 62, 70 };
	int appWidgetId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The intent data must be a decimal integer, or parseInt throws and the screen fails to
		// open.
		appWidgetId = Integer.parseInt(getIntent().getDataString());
		LinearLayout ll = SettingsTx.settingsLayout(this);
		int bg = App.getPrefs().getInt("bg" + appWidgetId, App.getPrefs().getInt("bg-1", 0));
		int bg2 = App.getPrefs().getInt("bg2" + appWidgetId, App.getPrefs().getInt("bg2-1", 0));
		// For example, bg 6 with bg2 1 gives 61, which checks "SD card picture, medium". A stored
		// pair that forms no listed value leaves every button unchecked. The listener is attached
		// only after addGroup has checked the current button, so opening the screen neither writes
		// anything nor launches the browser.
		SettingsTx.addGroup(this, ll, "Background", BACKGROUNDS, BG_VALUES, bg * 10 + bg2).setOnCheckedChangeListener(this);

		TextView tv = new TextView(this);
		tv.setText("Transparency");
		ll.addView(tv);
		SeekBar alpha = new SeekBar(this);
		// A maximum of 255 makes the progress the alpha itself, with the default 255 meaning fully
		// opaque.
		alpha.setMax(255);
		alpha.setProgress(App.getPrefs().getInt("bgalpha" + appWidgetId, App.getPrefs().getInt("bgalpha-1", 255)));
		// The listener is attached after setProgress, so the initial value is not written back.
		alpha.setOnSeekBarChangeListener(this);
		ll.addView(alpha);

		CheckBox rounded = new CheckBox(this);
		rounded.setText("Rounded edges");
		rounded.setChecked(App.getPrefs().getBoolean("roundedges" + appWidgetId, App.getPrefs().getBoolean("roundedges-1", true)));
		rounded.setOnCheckedChangeListener(this);
		ll.addView(rounded);

		// The default equals the "Light grey" entry of COLORS, so that button is checked when
		// nothing is stored.
		SettingsTx.addChoice(this, ll, appWidgetId, "Solid colour", "colorsolidbg", SettingsTx.COLOR_NAMES, SettingsTx.COLORS,
				Color.rgb(200, 200, 200));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// This relies on the group holding only the radio buttons, in BACKGROUNDS order. For
		// example, "Parchment" is index 5, which gives 21, stored as bg 2 and bg2 1.
		int value = BG_VALUES[group.indexOfChild(group.findViewById(checkedId))];
		App.getPrefs().edit().putInt("bg" + appWidgetId, value / 10).putInt("bg2" + appWidgetId, value % 10).commit();
		// Dividing by ten groups the three SD card sizes, 60, 61 and 62, into kind 6.
		if (value / 10 == 6)
		{
			// the picked file's path is stored as bgpath by the browser
			Intent i = new Intent(this, AndroidFileBrowser.class);
			i.setData(Uri.parse("" + appWidgetId));
			startActivity(i);
		}
		else if (value / 10 == 7)
		{
			pickDownload();
		}
	}

	/**
	 * Offers the pictures in the folder NoteWidget reads downloaded backgrounds from.
	 */
	private void pickDownload()
	{
		// list() returns null when the folder is missing or is not a directory, so both cases get
		// the toast.
		final String[] files = new File("/sdcard/NoteWidget/downloads/").list();
		if (files == null || files.length == 0)
		{
			Toast.makeText(this, "No downloaded pictures yet", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Downloaded pictures");
		builder.setItems(files, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// Only the bare file name is stored, not its path. Dismissing the dialog stores
				// nothing and keeps the previous choice.
				App.getPrefs().edit().putString("bgDown" + appWidgetId, files[item]).commit();
			}
		});
		builder.show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// This runs on every change, including calls with fromUser false, so a setProgress made in
		// code after this point is stored too.
		App.getPrefs().edit().putInt("bgalpha" + appWidgetId, progress).commit();
	}

	/**
	 * Left empty because only the final values matter, but the interface requires this method.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked)
	{
		App.getPrefs().edit().putBoolean("roundedges" + appWidgetId, isChecked).commit();
	}
}
