/*
 * Drives the settings screens through their real entry points, namely Start's buttons and
 * NoteConfig's buttons and dialogs. Each test checks the effect where it lands: on NoteConfig's
 * controls, on the views and pixels of a redrawn widget, or in the preferences. Screens built in
 * code are operated by finding views by their visible text. Each test starts from a fresh App
 * provided by AppFixture.
 */
package com.dw.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.notewidget.activities.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class SettingsTest extends AppFixture
{
	private static <T extends Activity> T open(Class<T> screen, Intent intent)
	{
		// Checking the target class first makes a launch of the wrong screen fail here, instead of
		// building an activity the intent never named.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Intent fromStart(int button)
	{
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.findViewById(button).performClick();
		// This is the activity that the click started, as recorded by the application's shadow.
		return next();
	}

	private static void choose(Activity screen, String... labels)
	{
		for (String label : labels)
			labelled(screen.getWindow().getDecorView(), label).performClick();
	}

	@Test
	public void generalSettingsTurnNoteConfigsControlsOn()
	{
		int widgetId = place();
		NoteConfig config = configure(widgetId);
		config.findViewById(R.id.ibsettings).performClick();
		// This picks the third item of the dialog that the settings button opens, which the next
		// line expects to start SettingsGeneral.
		pick(2);
		choose(open(SettingsGeneral.class, next()), "Voice memo", "Speech recognition");
		// This simulates the result NoteConfig receives under request code 111 when the settings
		// screen closes.
		shadowOf(config).callOnActivityResult(111, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, config.findViewById(R.id.recordlayout).getVisibility());
		assertEquals(View.VISIBLE, config.findViewById(R.id.Button_speech).getVisibility());
		// The to-do box was left unchecked, so its control stays hidden.
		assertEquals(View.GONE, config.findViewById(R.id.CheckBox_todo_nc).getVisibility());
	}

	@Test
	public void textDefaultsFromStartDrawEveryWidget()
	{
		// The widget is placed only after these picks and has no values of its own, so it can draw
		// with them only through the default keys.
		choose(open(SettingsTx.class, fromStart(R.id.defset_settx)), "Large", "Serif", "Right", "Red");
		TextView message = (TextView) drawn(place(), R.id.messageR);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(Color.RED, message.getCurrentTextColor());
		Spanned text = (Spanned) message.getText();
		// "Large" stores 40 in SettingsTx, which appears here as the span's size.
		assertEquals(40, text.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
		assertEquals("serif", text.getSpans(0, 1, TypefaceSpan.class)[0].getFamily());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backgroundSettingsDrawTheWidgetsBackground() throws Exception
	{
		int widgetId = place();
		NoteConfig config = configure(widgetId);
		config.findViewById(R.id.ibbg).performClick();
		Activity screen = open(SettingsBg.class, next());
		// labelled searches depth-first, so "Solid colour" hits the background radio button before
		// the colour section's heading with the same text.
		choose(screen, "Solid colour", "Blue");
		View label = labelled(screen.getWindow().getDecorView(), "Transparency");
		ViewGroup settings = (ViewGroup) label.getParent();
		((SeekBar) settings.getChildAt(settings.indexOfChild(label) + 1)).setProgress(128);
		Bitmap solid = ((BitmapDrawable) ((ImageView) drawn(widgetId, R.id.ImageView)).getDrawable()).getBitmap();
		// (120, 60) is the centre of the 240 x 120 bitmap. The corner pixel checked below is
		// transparent because rounded edges default to on and cut the corners away.
		assertEquals(128, Color.alpha(solid.getPixel(120, 60)));
		assertEquals(255, Color.blue(solid.getPixel(120, 60)));
		assertEquals(0, Color.red(solid.getPixel(120, 60)));
		assertEquals(0, Color.alpha(solid.getPixel(0, 0)));

		// This is the folder that pickDownload lists.
		File downloads = new File("/sdcard/NoteWidget/downloads");
		downloads.mkdirs();
		File picture = new File(downloads, "test-green.png");
		picture.deleteOnExit();
		Bitmap green = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(picture);
		green.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// This button's value is 61, whose kind 6 opens the file browser with the widget id as its
		// data.
		choose(screen, "SD card picture, medium");
		Intent intent = next();
		assertEquals("" + widgetId, intent.getDataString());
		AndroidFileBrowser browser = open(AndroidFileBrowser.class, intent);
		// Entries below the root are listed with a leading "/", so each name must be given that
		// way.
		click(browser, "/NoteWidget");
		click(browser, "/downloads");
		click(browser, "/test-green.png");
		press(DialogInterface.BUTTON_POSITIVE);
		Bitmap sd = ((BitmapDrawable) ((ImageView) drawn(widgetId, R.id.ImageView)).getDrawable()).getBitmap();
		// The picture comes back 240 wide, with the same alpha of 128 and the same cut corners as
		// the solid colour.
		assertEquals(240, sd.getWidth());
		assertEquals(128, Color.alpha(sd.getPixel(120, 60)));
		assertEquals(255, Color.green(sd.getPixel(120, 60)));
		assertEquals(0, Color.alpha(sd.getPixel(0, 0)));

		choose(screen, "Downloaded picture");
		// The file is picked by its name's position in the dialog, because the order of
		// File.list() is not fixed.
		pick(Arrays.asList(shadowOf(dialog()).getItems()).indexOf("test-green.png"));
		Bitmap downloaded = ((BitmapDrawable) ((ImageView) drawn(widgetId, R.id.ImageView)).getDrawable()).getBitmap();
		// Unlike the SD card picture, the downloaded one comes back 320 wide and opaque at its
		// centre.
		assertEquals(320, downloaded.getWidth());
		assertEquals(Color.GREEN, downloaded.getPixel(160, 90));
	}

	private static void click(AndroidFileBrowser browser, String entry)
	{
		// Every item equal to the entry is clicked, with a null view because the browser reads
		// only the position.
		ListView list = browser.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (entry.equals(list.getItemAtPosition(i)))
				list.performItemClick(null, i, i);
	}

	@Test
	public void fileBrowserStoresAPictureAndRefusesOtherFiles() throws Exception
	{
		// The upper-case extension checks that such a picture is still accepted.
		File picture = new File("/sdcard/test-picture.JPG");
		File text = new File("/sdcard/test-notes.txt");
		new File("/sdcard").mkdirs();
		picture.createNewFile();
		text.createNewFile();
		picture.deleteOnExit();
		text.deleteOnExit();
		// Data "5" makes the browser store its choice under bgpath5.
		Intent intent = new Intent(context, AndroidFileBrowser.class).setData(Uri.parse("5"));
		AndroidFileBrowser browser = open(AndroidFileBrowser.class, intent);
		assertEquals("/sdcard", browser.getListView().getItemAtPosition(0));
		// The browser starts in /sdcard, and ".." moves it to the root.
		click(browser, "..");
		assertEquals("/", browser.getListView().getItemAtPosition(0));
		click(browser, "sdcard");
		click(browser, "/test-picture.JPG");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(browser.isFinishing());
		assertEquals(picture.getPath(), App.getPrefs().getString("bgpath5", null));

		browser = open(AndroidFileBrowser.class, intent);
		click(browser, "/test-notes.txt");
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming a file that is not a picture overwrites bgpath5 instead of keeping the
		// earlier path.
		assertEquals("xxx", App.getPrefs().getString("bgpath5", null));
	}

	@Test
	public void sizeSelectShowsTheWidgetsSize()
	{
		ViewGroup content = (ViewGroup) open(SizeSelect.class, fromStart(R.id.defset_setsizes)).findViewById(android.R.id.content);
		// For example, (146 + 30) / 70 = 2 and (72 + 30) / 70 = 1 in integer division give 2 x 1
		// cells.
		assertEquals("Note widget: 2 x 1 cells (146 x 72 dp)", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
