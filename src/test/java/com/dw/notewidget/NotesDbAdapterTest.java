/*
 * Checks that stored bodies decode both as JSON and in the older ";;" form, and that notes can be
 * found by widget id. The older rows are inserted through a second raw connection to the same
 * database file, so they bypass Note.getBody().
 */
package com.dw.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.notewidget.notedb.NotesDbAdapter;

import org.junit.Test;

public class NotesDbAdapterTest extends AppFixture
{
	@Test
	public void bodiesInJsonAndInTheLegacyFormComeBackWithTextAndWidgetId()
	{
		NotesDbAdapter db = App.getDb();
		long json = note("Shop", "milk;;bread", 7).id;
		// "data" is the adapter's database name. Flag 0 opens the file read-write.
		SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("data").getPath(), null, 0);
		ContentValues legacy = new ContentValues();
		legacy.put("title", "Old");
		legacy.put("body", "Buy milk;;42");
		// In this form the body splits at ";;" into the text "Buy milk" and the widget id 42.
		long old = raw.insert("notes", null, legacy);
		legacy.put("body", "No widget");
		// A body without ";;" yields widget id -1. In contrast, the JSON note keeps ";;" inside
		// its text unchanged.
		long plain = raw.insert("notes", null, legacy);
		raw.close();

		assertEquals("milk;;bread", db.fetchNote(json).text);
		assertEquals(7, db.fetchNote(json).widgetid);
		assertEquals("Buy milk", db.fetchNote(old).text);
		assertEquals(42, db.fetchNote(old).widgetid);
		assertEquals(-1, db.fetchNote(plain).widgetid);
	}

	@Test
	public void fetchNoteForWidgetIdFindsTheWidgetsNoteOrNull()
	{
		note("One", "1", -1);
		note("Two", "2", 12);
		assertEquals("Two", App.getDb().fetchNoteForWidgetId(12).title);
		assertNull(App.getDb().fetchNoteForWidgetId(13));
		// Deleting the only note with widget 12 makes the lookup return null.
		App.getDb().deleteNote(App.getDb().fetchNoteForWidgetId(12).id);
		assertNull(App.getDb().fetchNoteForWidgetId(12));
	}
}
