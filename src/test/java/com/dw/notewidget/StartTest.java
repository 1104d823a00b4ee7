/*
 * Drives the Start activity under Robolectric against the fixture's database and widget host,
 * checking the notes list, the page flipper, the long-press actions, the erase-all menu and the
 * settings, help and themes pages. Each test seeds notes with the fixture's note helper before
 * calling launch, since Start reads them when it is built. The edit helper opens the next recorded
 * intent in NoteEdit, fills it and confirms, then cycles Start through pause and resume before the
 * caller checks list rows.
 */
package com.dw.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dw.notewidget.activities.Start;
import com.dw.notewidget.notedb.NoteEdit;
import com.dw.notewidget.objects.Note;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppFixture
{
	/**
	 * Set by launch and used by edit to cycle the activity; a second launch replaces both fields.
	 */
	private ActivityController<Start> controller;
	private Start start;

	private void launch()
	{
		// setup runs create, start, post-create, resume and visible, so the list and any
		// first-start dialog exist when this returns.
		controller = Robolectric.buildActivity(Start.class).setup();
		start = controller.get();
	}

	private ListView list()
	{
		return (ListView) start.findViewById(R.id.main_ListView_notes);
	}

	/** The title of the note at a list position; the header is position 0. */
	private String row(int position)
	{
		return ((Note) list().getItemAtPosition(position)).title;
	}

	private void longPress(int position)
	{
		// Calls the list's long-click listener directly with a null view, so the listener must
		// work from the position and id alone.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position, list().getItemIdAtPosition(position));
	}

	private NoteEdit edit(Intent intent, String title, String body)
	{
		// Fails early if the intent targets anything other than NoteEdit, before that activity is
		// built from it.
		assertEquals(NoteEdit.class.getName(), intent.getComponent().getClassName());
		NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.title)).setText(title);
		((EditText) edit.findViewById(R.id.body)).setText(body);
		edit.findViewById(R.id.confirm).performClick();
		assertTrue(edit.isFinishing());
		// Puts Start through onPause and onResume before callers read the list, which is where the
		// edited titles are expected to appear.
		controller.pause().resume();
		return edit;
	}

	@Test
	public void listsNotesNewestFirstAndWelcomesOnce()
	{
		// Created times 100000 and 200000 put Recent at row 1 and Old at row 2, although Old is
		// inserted first.
		Note old = new Note("Old");
		old.created = 100000;
		App.getDb().createNote(old);
		Note recent = new Note("Recent");
		recent.created = 200000;
		App.getDb().createNote(recent);
		launch();
		assertEquals("First start", shadowOf(dialog()).getTitle());
		assertEquals("Recent", row(1));
		assertEquals("Old", row(2));
		// Builds row 1's view to check that it shows the title in text1 and the creation time from
		// Note.getCreated in text2.
		View first = list().getAdapter().getView(1, null, list());
		assertEquals("Recent", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(recent.getCreated(), ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

		// Clears the recorded dialogs so the null check below can only see a dialog from the
		// second launch, which must show none.
		ShadowAlertDialog.reset();
		launch();
		assertNull(dialog());
	}

	@Test
	public void pagesSwitchAndBackGoesHome()
	{
		launch();
		ViewFlipper pages = (ViewFlipper) start.findViewById(R.id.vf_1);
		View back = start.findViewById(R.id.btnback);
		assertEquals(View.GONE, back.getVisibility());
		// Each click is paired with the expected page in shown: btnone shows page 2 and btnhome
		// page 0, and back is visible on every page but 0.
		int[] buttons = { R.id.btntwo, R.id.btnone, R.id.btnthree, R.id.btnhome, R.id.btnthree };
		int[] shown = { 1, 2, 3, 0, 3 };
		for (int i = 0; i < buttons.length; i++)
		{
			start.findViewById(buttons[i]).performClick();
			assertEquals(shown[i], pages.getDisplayedChild());
			assertEquals(shown[i] == 0 ? View.GONE : View.VISIBLE, back.getVisibility());
		}

		// Destroying and relaunching checks that the last page, 3, is restored rather than page 0.
		controller.pause().stop().destroy();
		launch();
		pages = (ViewFlipper) start.findViewById(R.id.vf_1);
		assertEquals(3, pages.getDisplayedChild());

		// The first back press returns to page 0 without finishing; a second back press on page 0
		// finishes Start.
		KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		start.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
		assertEquals(0, pages.getDisplayedChild());
		assertFalse(start.isFinishing());
		start.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
		assertTrue(start.isFinishing());
	}

	@Test
	public void newNoteIsSavedAndListed()
	{
		launch();
		start.findViewById(R.id.Button_main_newnote).performClick();
		edit(next(), "Shopping", "milk");
		assertEquals("Shopping", row(1));
		assertEquals("milk", App.getDb().fetchNotes().get(0).text);
	}

	@Test
	public void editedNoteIsSavedListedAndRedrawnOnItsWidget()
	{
		int widgetId = place();
		long id = note("Shopping", "milk", widgetId).id;
		launch();
		// Position 1 is the only note, just below the header; the intent must carry its database
		// id under _id.
		list().performItemClick(null, 1, list().getItemIdAtPosition(1));
		Intent intent = next();
		assertEquals(id, intent.getLongExtra("_id", -1));
		NoteEdit edit = edit(intent, "Groceries", "bread");
		assertEquals("Groceries", row(1));
		assertEquals("bread", App.getDb().fetchNote(id).text);
		View widget = host().getViewFor(widgetId);
		assertEquals("bread", ((TextView) widget.findViewById(R.id.message)).getText().toString());
		// With no voice setting stored for this widget, the record controls are expected to be
		// hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.recordlayout).getVisibility());
	}

	@Test
	public void longPressSendsTheNote() throws Exception
	{
		long id = note("Shopping", "milk", -1).id;
		launch();
		// Choices 0 then 0 after the long press are expected to give a calendar edit intent with
		// the title and body as extras.
		longPress(1);
		pick(0);
		pick(0);
		Intent calendar = next();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("milk", calendar.getStringExtra("description"));
		assertEquals("Shopping", calendar.getStringExtra("title"));

		// A memo file named after the note id under NoteWidget on external storage makes the mail
		// choice attach it as EXTRA_STREAM.
		File memo = new File(Environment.getExternalStorageDirectory(), "NoteWidget/" + id + ".3gp");
		memo.getParentFile().mkdirs();
		memo.createNewFile();
		longPress(1);
		pick(0);
		pick(1);
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("milk", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(memo), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(1);
		pick(0);
		pick(2);
		// Choices 0 then 2 give an intent whose sms_body is the note body.
		assertEquals("milk", next().getStringExtra("sms_body"));
	}

	@Test
	public void longPressSavesDeletesAndAttaches() throws Exception
	{
		int widgetId = place();
		note("Shopping", "milk", -1);
		launch();
		longPress(1);
		pick(1);
		// The toast names the saved file, whose path starts at the first slash; the file holds the
		// title, a blank line and the body.
		String saved = ShadowToast.getTextOfLatestToast();
		File file = new File(saved.substring(saved.indexOf('/')));
		assertEquals("Shopping\n\nmilk", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		longPress(1);
		// Choice 3 lists the widget ids; picking the only one, 0, draws the note's body on that
		// widget.
		pick(3);
		assertEquals("" + widgetId, shadowOf(dialog()).getItems()[0].toString());
		pick(0);
		View widget = host().getViewFor(widgetId);
		assertEquals("milk", ((TextView) widget.findViewById(R.id.message)).getText().toString());

		longPress(1);
		pick(2);
		// Choice 2 asks for confirmation; after the positive button the database is empty and the
		// list keeps 2 rows, the header and one more fixed row.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, App.getDb().fetchNotes().size());
		assertEquals(2, list().getCount());
	}

	@Test
	public void eraseAllNotesAsksThenEmptiesTheList()
	{
		note("One", "1", -1);
		note("Two", "2", -1);
		launch();
		// Menu item 1 only asks first: the list still has 4 rows, 2 notes plus 2 fixed rows, until
		// the positive button is pressed.
		shadowOf(start).clickMenuItem(1);
		assertEquals(4, list().getCount());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, App.getDb().fetchNotes().size());
		assertEquals(2, list().getCount());
	}

	@Test
	public void settingsPageOpensEachScreen()
	{
		launch();
		int[] buttons = { R.id.defset_setgeneral, R.id.defset_settx, R.id.defset_setbg, R.id.defset_setsizes, R.id.defset_backup };
		Class<?>[] screens = { SettingsGeneral.class, SettingsTx.class, SettingsBg.class, SizeSelect.class, BackupRestore.class };
		for (int i = 0; i < buttons.length; i++)
		{
			start.findViewById(buttons[i]).performClick();
			Intent intent = next();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The first three screens get the data string -1, the key suffix that WidgetTest shows
			// acting as the default settings, while the sizes and backup screens get no data.
			assertEquals(i < 3 ? "-1" : null, intent.getDataString());
		}
	}

	@Test
	public void helpAndThemesPages()
	{
		launch();
		start.findViewById(R.id.Button_help_howto).performClick();
		// The how-to button shows the addingwidgets text in a dialog, the mail button sends a
		// wrapped mail intent, and the rate button opens a market search.
		assertEquals(start.getString(R.string.addingwidgets), shadowOf(dialog()).getMessage().toString());
		start.findViewById(R.id.Button_help_mail).performClick();
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		start.findViewById(R.id.Button_help_rate).performClick();
		assertEquals("market://search?q=pub:ExamplePublisher", next().getDataString());
		// The themes WebView has already loaded its page once Start is built, with no click
		// needed.
		WebView themes = (WebView) start.findViewById(R.id.webview_tab);
		assertEquals("http://publisher.example/notewidget/themescreen.php", shadowOf(themes).getLastLoadedUrl());
	}
}
