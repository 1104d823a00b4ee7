/*
 * Exercises the note widget through the fixture's widget host. It covers NoteConfig saving a note
 * when a widget is placed or tapped, and NoteWidget drawing text, font, color, alignment, title
 * and background from per-widget preferences. It also covers NoteConfig's settings shortcuts,
 * menu, voice memo and speech input. Preference keys are a setting name followed by the widget id,
 * and the drawn helper redraws a widget after each preference change. The widgetids preference
 * holds the placed ids as a comma-terminated list that placing appends to and deleting trims.
 */
package com.dw.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class WidgetTest extends AppFixture
{
	/**
	 * Body field of NoteConfig, used both to type a note and to read the text it loaded.
	 */
	private static EditText body(Activity config)
	{
		return (EditText) config.findViewById(R.id.body);
	}

	@Test
	public void placingAWidgetSavesItsNoteOrCancels()
	{
		int widgetId = place();
		NoteConfig config = configure(widgetId);
		body(config).setText("Call mom");
		config.findViewById(R.id.confirm).performClick();
		// Confirming must return RESULT_OK with the widget id, as Android expects from a widget
		// configuration activity, and must both store the note and draw its text.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals("Call mom", App.getDb().fetchNoteForWidgetId(widgetId).text);
		assertEquals("Call mom", ((TextView) host().getViewFor(widgetId).findViewById(R.id.message)).getText().toString());
		// With the database emptied, configuring the same widget again must create a new note for
		// it.
		App.getDb().deleteAllNotes();
		NoteConfig again = configure(widgetId);
		body(again).setText("Call dad");
		again.findViewById(R.id.confirm).performClick();
		assertEquals("Call dad", App.getDb().fetchNoteForWidgetId(widgetId).text);

		// Backing out of a new widget's configuration must return RESULT_CANCELED, which tells the
		// host not to add the widget.
		NoteConfig left = configure(place());
		left.onBackPressed();
		assertTrue(left.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
	}

	@Test
	public void drawingFollowsTheSettingsAndRecordsTheIds()
	{
		// Creating two widgets records each id followed by a comma; for ids 5 and 6 the list reads
		// 5,6, with the trailing comma.
		int[] ids = host().createWidgets(NoteWidget.class, R.layout.widget_message, 2);
		assertEquals(ids[0] + "," + ids[1] + ",", App.getPrefs().getString("widgetids", null));
		note("Shop", "milk", ids[0]);
		App.getPrefs().edit().putInt("textsize" + ids[0], 40).putInt("txfont" + ids[0], 2).putInt("color" + ids[0], Color.RED)
				.putBoolean("todo" + ids[0], true).putInt("bg" + ids[0], 1).putInt("bg2" + ids[0], 1).commit();
		TextView message = (TextView) drawn(ids[0], R.id.message);
		Spanned text = (Spanned) message.getText();
		assertEquals("milk", text.toString());
		assertEquals(40, text.getSpans(0, 4, AbsoluteSizeSpan.class)[0].getSize());
		assertEquals("monospace", text.getSpans(0, 4, TypefaceSpan.class)[0].getFamily());
		assertEquals(Color.RED, message.getCurrentTextColor());
		View widget = host().getViewFor(ids[0]);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.ImageView_check).getVisibility());
		assertEquals(R.drawable.bgbarblack, shadowOf(((ImageView) widget.findViewById(R.id.ImageView)).getDrawable()).getCreatedFromResId());

		// Deleting the second widget removes only its id, and a newly placed widget is appended
		// after the one that remains.
		new NoteWidget().onDeleted(context, new int[] { ids[1] });
		assertEquals(ids[0] + ",", App.getPrefs().getString("widgetids", null));
		int third = place();
		assertEquals(ids[0] + "," + third + ",", App.getPrefs().getString("widgetids", null));
	}

	@Test
	public void aWidgetsKeyComesBeforeTheDefaultsKeyBeforeTheConstant()
	{
		int widgetId = place();
		// Color lookup order: with nothing stored the text is black, color-1 applies to widgets
		// without their own key, and color plus the widget id wins over both.
		assertEquals(Color.BLACK, ((TextView) drawn(widgetId, R.id.message)).getCurrentTextColor());
		App.getPrefs().edit().putInt("color-1", Color.BLUE).commit();
		assertEquals(Color.BLUE, ((TextView) drawn(widgetId, R.id.message)).getCurrentTextColor());
		App.getPrefs().edit().putInt("color" + widgetId, Color.RED).commit();
		assertEquals(Color.RED, ((TextView) drawn(widgetId, R.id.message)).getCurrentTextColor());
	}

	@Test
	public void alignmentPicksOneOfTheThreeTextViews()
	{
		int widgetId = place();
		int[] views = { R.id.message, R.id.messageL, R.id.messageR };
		for (int alignment = 0; alignment < 3; alignment++)
		{
			// Alignments 0, 1 and 2 show message, messageL and messageR in turn and hide the other
			// two.
			App.getPrefs().edit().putInt("centeredtx" + widgetId, alignment).commit();
			drawn(widgetId, R.id.message);
			for (int i = 0; i < 3; i++)
				assertEquals(i == alignment ? View.VISIBLE : View.GONE, host().getViewFor(widgetId).findViewById(views[i]).getVisibility());
		}
	}

	@Test
	public void theTitleRowIsLargerAndBold()
	{
		int widgetId = place();
		note("Shop", "milk", widgetId);
		App.getPrefs().edit().putBoolean("settings_title" + widgetId, true).commit();
		Spanned text = (Spanned) ((TextView) drawn(widgetId, R.id.message)).getText();
		assertEquals("Shop\nmilk", text.toString());
		// Several size spans may cover the title; the last one found is the title size 35, and it
		// ends at 4, the length of Shop, with bold over the same range.
		AbsoluteSizeSpan[] sizes = text.getSpans(0, 4, AbsoluteSizeSpan.class);
		assertEquals(35, sizes[sizes.length - 1].getSize());
		assertEquals(4, text.getSpanEnd(sizes[sizes.length - 1]));
		assertEquals(Typeface.BOLD, text.getSpans(0, 4, StyleSpan.class)[0].getStyle());
		// An empty title and body still leave the newline that separates title from body.
		int empty = place();
		note("", "", empty);
		App.getPrefs().edit().putBoolean("settings_title" + empty, true).commit();
		assertEquals("\n", ((TextView) drawn(empty, R.id.message)).getText().toString());
	}

	@Test
	public void anUnknownBackgroundVariantResetsTheBackground()
	{
		int widgetId = place();
		// Variants 4 and 5 are unknown, so drawing writes 0 back to both keys and shows the empty
		// image; the -9 default proves a value was stored.
		App.getPrefs().edit().putInt("bg" + widgetId, 4).putInt("bg2" + widgetId, 5).commit();
		ImageView background = (ImageView) drawn(widgetId, R.id.ImageView);
		assertEquals(0, App.getPrefs().getInt("bg" + widgetId, -9));
		assertEquals(0, App.getPrefs().getInt("bg2" + widgetId, -9));
		assertEquals(R.drawable.empty, shadowOf(background.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingAWidgetEditsItsNoteAndBackAsksFirst()
	{
		int widgetId = place();
		NoteConfig placed = configure(widgetId);
		body(placed).setText("milk");
		placed.findViewById(R.id.confirm).performClick();
		// Tapping the widget's note area sends an intent back to NoteConfig, which loads the saved
		// body.
		host().getViewFor(widgetId).findViewById(R.id.widget_note).performClick();
		Intent tap = next();
		assertEquals(NoteConfig.class.getName(), tap.getComponent().getClassName());
		NoteConfig config = configure(tap);
		assertEquals("milk", body(config).getText().toString());
		body(config).setText("bread");
		// Back after an edit shows a confirm dialog instead of finishing; after the negative
		// button the activity finishes and the widget shows the edited text.
		config.onBackPressed();
		assertFalse(config.isFinishing());
		assertEquals("Quit without saving?", shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(config.isFinishing());
		assertEquals("bread", ((TextView) host().getViewFor(widgetId).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void controlsOpenTheSettingsAndFollowTheirFlags()
	{
		int widgetId = place();
		NoteConfig config = configure(widgetId);
		Class<?>[] screens = { SettingsBg.class, SettingsTx.class, SettingsGeneral.class };
		for (int i = 0; i < 3; i++)
		{
			// Settings button choices 0, 1 and 2 open the background, text and general screens,
			// and each gets the widget id as its data.
			config.findViewById(R.id.ibsettings).performClick();
			pick(i);
			Intent intent = next();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals("" + widgetId, intent.getDataString());
		}
		config.findViewById(R.id.ibbg).performClick();
		assertEquals(SettingsBg.class.getName(), next().getComponent().getClassName());
		config.findViewById(R.id.ibfont).performClick();
		assertEquals(SettingsTx.class.getName(), next().getComponent().getClassName());

		assertEquals(View.GONE, config.findViewById(R.id.CheckBox_todo_nc).getVisibility());
		App.getPrefs().edit().putBoolean("settings_todo" + widgetId, true).putBoolean("settings_title" + widgetId, true).commit();
		shadowOf(config).callOnActivityResult(111, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, config.findViewById(R.id.CheckBox_todo_nc).getVisibility());
		assertEquals(View.VISIBLE, config.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.recordlayout).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.Button_speech).getVisibility());
	}

	@Test
	public void menuSendsAndSavesTheNote() throws Exception
	{
		int widgetId = place();
		// The stored note is milk but the body field is changed to bread, so the menu actions are
		// expected to use the field's text.
		App.getPrefs().edit().putBoolean("settings_voice" + widgetId, true).putString("note" + widgetId, "milk").commit();
		NoteConfig config = configure(widgetId);
		((EditText) config.findViewById(R.id.title)).setText("Shop");
		body(config).setText("bread");
		config.findViewById(R.id.settings).performClick();
		// The settings button opens an options menu of five items; the clicks below choose items
		// by id, not by position.
		assertEquals(5, shadowOf(config).getOptionsMenu().size());

		// Item 0 sends the text, 1 sends the memo named after the widget id, 7 opens a calendar
		// edit, 6 an SMS, and 8 saves a text file.
		shadowOf(config).clickMenuItem(0);
		assertEquals("bread", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(config).clickMenuItem(1);
		File memo = new File(Environment.getExternalStorageDirectory(), "NoteWidget/" + widgetId + ".3gp");
		assertEquals(Uri.fromFile(memo), ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		shadowOf(config).clickMenuItem(7);
		Intent calendar = next();
		assertEquals("Shop", calendar.getStringExtra("title"));
		assertEquals("bread", calendar.getStringExtra("description"));
		shadowOf(config).clickMenuItem(6);
		assertEquals("bread", next().getStringExtra("sms_body"));

		shadowOf(config).clickMenuItem(8);
		String saved = ShadowToast.getTextOfLatestToast();
		// As on the Start list, the toast carries the path from its first slash, and the file
		// holds the title, a blank line and the body.
		File file = new File(saved.substring(saved.indexOf('/')));
		assertEquals("Shop\n\nbread", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void voiceMemoRecordsAndPlays() throws Exception
	{
		int widgetId = place();
		App.getPrefs().edit().putBoolean("settings_voice" + widgetId, true).commit();
		NoteConfig config = configure(widgetId);
		assertEquals(View.VISIBLE, config.findViewById(R.id.recordlayout).getVisibility());
		View record = config.findViewById(R.id.Button_record);
		View play = config.findViewById(R.id.Button_play);
		play.performClick();
		// Pressing play before any file exists reports that there is no recording.
		assertEquals("No recording yet", ShadowToast.getTextOfLatestToast());
		// The first record tap starts recording and the second stops and saves.
		record.performClick();
		assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
		record.performClick();
		assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());

		// the microphone's part: the recording itself
		File memo = new File(Environment.getExternalStorageDirectory(), "NoteWidget/" + widgetId + ".3gp");
		memo.createNewFile();
		// Registers the file with the shadow media player as 1000 ms long with no preparation
		// delay, so playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		play.performClick();
		assertEquals("Playing", ShadowToast.getTextOfLatestToast());
		// After two more taps the toast again reads Playing, so play can be started again after
		// the first play.
		play.performClick();
		play.performClick();
		assertEquals("Playing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speechResultsFillTheBody()
	{
		int widgetId = place();
		App.getPrefs().edit().putBoolean("settings_speechrec" + widgetId, true).commit();
		NoteConfig config = configure(widgetId);
		// The speech button sends a recognize-speech intent, and its result comes back under
		// request code 1234.
		config.findViewById(R.id.Button_speech).performClick();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, next().getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("buy milk")));
		// A single result is added to the body with a trailing space.
		shadowOf(config).callOnActivityResult(1234, Activity.RESULT_OK, heard);
		assertEquals("buy milk ", body(config).getText().toString());

		// With two results a choice dialog appears; picking 1 puts by silk in the body in place of
		// the earlier text, with no trailing space.
		heard.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("buy milk", "by silk")));
		shadowOf(config).callOnActivityResult(1234, Activity.RESULT_OK, heard);
		pick(1);
		assertEquals("by silk", body(config).getText().toString());
	}
}
