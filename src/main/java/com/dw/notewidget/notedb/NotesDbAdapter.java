/*
 * Wraps one SQLite table of notes. open() must run before any other call, because each query uses
 * mDb, which only open() sets. Each Note is written as its title plus Note.getBody() and is read
 * back through Note's Cursor constructor. The row id is therefore the only column kept outside the
 * body.
 */
package com.dw.notewidget.notedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.notewidget.objects.Note;

import java.util.ArrayList;

/**
 * The notes table: each row holds a title and a body, the body being Note.getBody().
 */
public class NotesDbAdapter
{
	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "notes";
	/**
	 * With an empty onUpgrade, raising this version would leave the existing table unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, even after deleteAllNotes.
	 */
	private static final String DATABASE_CREATE = "create table notes (_id integer primary key autoincrement, "
			+ "title text not null, body text not null);";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// This runs only when the database file does not exist yet.
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	public NotesDbAdapter(Context ctx)
	{
		this.mCtx = ctx;
	}

	public NotesDbAdapter open()
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Closing the helper closes mDb as well, so isOpen reports false afterwards.
		mDbHelper.close();
	}

	public boolean isOpen()
	{
		return mDb != null && mDb.isOpen();
	}

	private ContentValues values(Note note)
	{
		ContentValues values = new ContentValues();
		// The id is left out, so an insert gets a fresh row id and an update never changes it.
		values.put("title", note.title);
		values.put("body", note.getBody());
		return values;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public long createNote(Note note)
	{
		return mDb.insert(DATABASE_TABLE, null, values(note));
	}

	public boolean updateNote(Note note)
	{
		// The result is true when at least one row with this id was changed.
		return mDb.update(DATABASE_TABLE, values(note), "_id=?", new String[] { "" + note.id }) > 0;
	}

	public boolean deleteNote(long rowId)
	{
		return mDb.delete(DATABASE_TABLE, "_id=?", new String[] { "" + rowId }) > 0;
	}

	public void deleteAllNotes()
	{
		// A null where clause deletes every row.
		mDb.delete(DATABASE_TABLE, null, null);
	}

	public Note fetchNote(long rowId)
	{
		Cursor c = mDb.query(DATABASE_TABLE, null, "_id=?", new String[] { "" + rowId }, null, null, null);
		// When no row matches, moveToFirst returns false and the method returns null.
		Note note = c.moveToFirst() ? new Note(c) : null;
		c.close();
		return note;
	}

	public ArrayList<Note> fetchNotes()
	{
		ArrayList<Note> notes = new ArrayList<Note>();
		// Ordering by _id returns the notes in the order they were inserted.
		Cursor c = mDb.query(DATABASE_TABLE, null, null, null, null, null, "_id");
		while (c.moveToNext())
			notes.add(new Note(c));
		c.close();
		return notes;
	}

	/**
	 * The widget id lives inside the body, so each note is read to find it.
	 */
	public Note fetchNoteForWidgetId(int widgetId)
	{
		// The first match in row id order wins if two notes share a widget id. The result is null
		// when none matches.
		for (Note note : fetchNotes())
		{
			if (note.widgetid == widgetId)
				return note;
		}
		return null;
	}
}
