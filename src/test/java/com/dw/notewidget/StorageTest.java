/*
 * Checks that the BackupRestore screen writes all notes to a backup and restores them, keeping
 * each note's widget id and creation time. It also checks that restore leaves the notes alone when
 * the backup is missing or unreadable. Buttons are found by their labels and results are read from
 * the latest toast.
 */
package com.dw.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dw.notewidget.objects.Note;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StorageTest extends AppFixture
{
	/**
	 * Returns the toast shown by the click; callers match only its start where more text may
	 * follow.
	 */
	private static String click(Activity screen, String button)
	{
		labelled(screen.getWindow().getDecorView(), button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void backupAndRestoreBringTheNotesBack()
	{
		Note shop = note("Shop", "milk", 7);
		note("Call", "mom", -1);
		Activity screen = Robolectric.buildActivity(BackupRestore.class).setup().get();
		assertTrue(click(screen, "Create Backup").startsWith("2 notes backed up"));
		// Emptying the database first proves the two notes come back from the file.
		App.getDb().deleteAllNotes();
		assertEquals("2 notes restored", click(screen, "Restore Backup"));
		ArrayList<Note> notes = App.getDb().fetchNotes();
		assertEquals(2, notes.size());
		assertEquals("Shop milk", notes.get(0).toString());
		assertEquals(7, notes.get(0).widgetid);
		assertEquals(shop.created, notes.get(0).created);
		assertEquals("Call mom", notes.get(1).toString());
	}

	@Test
	public void restoreWithoutAReadableBackupKeepsTheNotes() throws Exception
	{
		note("Shop", "milk", -1);
		Activity screen = Robolectric.buildActivity(BackupRestore.class).setup().get();
		assertTrue(click(screen, "Restore Backup").startsWith("No backup found"));
		File backup = new File(Environment.getExternalStorageDirectory(), "NoteWidget/backup.json");
		FileWriter out = new FileWriter(backup);
		// A truncated JSON array leaves a backup file that exists but cannot be read.
		out.write("[{\"title\":\"broken\"");
		out.close();
		assertTrue(click(screen, "Restore Backup").startsWith("Could not read the backup"));
		assertEquals(1, App.getDb().fetchNotes().size());
	}
}
