/*
 * Reads and writes files in one folder on external storage, making the folder on each access.
 * saveSingleNote writes a title and text to a new timestamped text file. saveAllNotes and
 * restoreNotes round-trip every database note through backup.json, an array of objects holding a
 * title and the body parsed as JSON. All three public methods catch their failures and return them
 * as text to show instead of throwing.
 */
package com.dw.notewidget.io;

import android.content.Context;
import android.os.Environment;

import com.dw.notewidget.App;
import com.dw.notewidget.notedb.NotesDbAdapter;
import com.dw.notewidget.objects.Note;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notes on external storage, in the folder NoteWidget beside the voice memos: single notes as
 * text files, and a backup of all notes as one JSON file. Each method returns the text to show.
 */
public class IOSD
{
	/**
	 * The app's folder on external storage, made when missing.
	 */
	public static File folder()
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "NoteWidget");
		dir.mkdirs();
		return dir;
	}

	private static File backupFile()
	{
		return new File(folder(), "backup.json");
	}

	private static void write(File f, String text) throws IOException
	{
		FileOutputStream out = new FileOutputStream(f);
		try
		{
			// The text is encoded as UTF-8 explicitly, matching the decoding in restoreNotes.
			out.write(text.getBytes("UTF-8"));
		}
		finally
		{
			// The stream is closed in finally, so a failed write does not leave it open.
			out.close();
		}
	}

	public static String saveSingleNote(int widgetId, String title, String text)
	{
		// The millisecond timestamp gives each save its own file, for example note7_<millis>.txt,
		// instead of overwriting the last one.
		File f = new File(folder(), "note" + widgetId + "_" + System.currentTimeMillis() + ".txt");
		try
		{
			write(f, title + "\n\n" + text);
			return "Note saved to " + f.getPath();
		}
		catch (IOException e)
		{
			return "Could not save the note: " + e.getMessage();
		}
	}

	public static String saveAllNotes(Context context)
	{
		ArrayList<Note> notes = App.getDb().fetchNotes();
		File f = backupFile();
		try
		{
			JSONArray backup = new JSONArray();
			for (Note note : notes)
			{
				JSONObject entry = new JSONObject();
				entry.put("title", note.title);
				// The body is embedded as a JSON object, not as a string. A body that does not
				// parse throws, which fails the whole backup.
				entry.put("body", new JSONObject(note.getBody()));
				backup.put(entry);
			}
			// The file is written only after every entry has been built, so a failed backup leaves
			// the earlier file as it was.
			write(f, backup.toString());
			return notes.size() + " notes backed up to " + f.getPath();
		}
		catch (Exception e)
		{
			return "Backup failed: " + e.getMessage();
		}
	}

	/**
	 * Replaces the notes in the database with those of the backup.
	 */
	public static String restoreNotes(Context context)
	{
		File f = backupFile();
		if (!f.isFile())
			return "No backup found at " + f.getPath();
		try
		{
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try
			{
				in.read(data);
			}
			finally
			{
				in.close();
			}
			// Every entry is parsed before the database is touched, so a malformed backup leaves
			// the existing notes in place.
			JSONArray backup = new JSONArray(new String(data, "UTF-8"));
			ArrayList<Note> notes = new ArrayList<Note>();
			for (int i = 0; i < backup.length(); i++)
			{
				JSONObject entry = backup.getJSONObject(i);
				notes.add(new Note(entry.getString("title"), entry.getJSONObject("body")));
			}
			NotesDbAdapter db = App.getDb();
			// The notes are recreated as new rows with new row ids. Their widget ids survive
			// because they travel inside the body.
			db.deleteAllNotes();
			for (Note note : notes)
				db.createNote(note);
			return notes.size() + " notes restored";
		}
		catch (Exception e)
		{
			return "Could not read the backup: " + e.getMessage();
		}
	}
}
