/*
 * Holds process-wide statics: the Application context captured in onCreate, one lazily created
 * notes database adapter and the "simpleprefs" preferences. getDb and getPrefs both go through
 * get(), so they need onCreate to have run first.
 */
package com.dw.notewidget;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dw.notewidget.notedb.NotesDbAdapter;

public class App extends Application
{
	private static NotesDbAdapter mDbHelper;
	private static Context mContext;
	public static int viewflipper = 0;
	private static SharedPreferences prefs;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = this;
	}

	public static Context get()
	{
		return mContext;
	}
	public static NotesDbAdapter getDb()
	{
		if (mDbHelper == null)
		{
			mDbHelper = new NotesDbAdapter(get());
		}
		// The shared adapter is reopened on demand, so callers always receive it open.
		if (!mDbHelper.isOpen())
			mDbHelper.open();
		return mDbHelper;
	}
	public static SharedPreferences getPrefs()
	{
		if (prefs == null)
			prefs = get().getSharedPreferences("simpleprefs", MODE_PRIVATE);
		return prefs;
	}
}
