/*
 * Lets the user browse the file system from /sdcard and pick an image as a widget's background.
 * onCreate takes the widget id from the intent's data string, then browseTo either lists a
 * directory or, for a file, asks for confirmation. fill rebuilds mDirectoryEntries as the current
 * path, an optional up entry and the children shown relative to that path, and onListItemClick
 * maps a row back to a File. openFile writes the result under "bgpath" plus the widget id in
 * "simpleprefs" and closes the screen.
 */
package com.dw.notewidget;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class AndroidFileBrowser extends ListActivity {

	private enum DISPLAYMODE{ ABSOLUTE, RELATIVE; }

	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	/**
	 * Row texts in list order; onListItemClick indexes this same list by position, so it must
	 * match the adapter.
	 */
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();
	private File mCurrentDirectory = new File("/");

	int appWidgetId;
	public static final String PREFS_NAME = "simpleprefs";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The data string must be the numeric widget id; Integer.parseInt throws on null or
		// non-numeric data.
		appWidgetId = Integer.parseInt(intent.getDataString());
		browseToRoot();
	}

	private void browseToRoot() {
		File f = new File("/sdcard/");
		// mkdirs creates the start folder when missing, so browseTo normally finds a directory to
		// list.
		f.mkdirs();
		browseTo(f);
	}

	private void browseTo(final File f){
		if(f.isDirectory()){
			this.mCurrentDirectory = f;
			fill(f.listFiles());
		}
		else{
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					openFile(f);
				}
			};
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			new AlertDialog.Builder(this)
			.setTitle("Question")
			.setMessage("Do you want to select this file?\n"+f.getName())
			.setPositiveButton("OK", okButtonListener)
			.setNegativeButton("Cancel", cancelButtonListener)
			.show();
		}
	}

	private void fill(File[] files) {
		// listFiles() returns null for directories that cannot be read
		if (files == null)
			files = new File[0];

		this.mDirectoryEntries.clear();
		// Row 0 is always the current path; clicking it re-lists the same directory.
		this.mDirectoryEntries.add(mCurrentDirectory.getPath());

		if(this.mCurrentDirectory.getParent() != null)
			this.mDirectoryEntries.add(getString(R.string.up_one_level));

		switch(mDisplayMode){
		case ABSOLUTE:
			for (File file : files)
				this.mDirectoryEntries.add(file.getPath());
			break;
		case RELATIVE: // On relative mode, strip the current path from the beginning
			// Children are shown with the parent's absolute path removed: in /sdcard,
			// /sdcard/a.png shows as /a.png, and at / (length 1), /etc shows as etc.
			int currentPathStringLenght = this.mCurrentDirectory.getAbsolutePath().length();
			for (File file : files)
				this.mDirectoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
			break;
		}

		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this, R.layout.file_row, this.mDirectoryEntries);
		this.setListAdapter(directoryList);
	}

	private void openFile(File f) {
		// A non-image still writes the "bgpath" key, with the same "xxx" value getMIMEType uses
		// for unknown types, then finishes.
		if(getMIMEType(f).equals("image"))
		{
			SharedPreferences settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("bgpath"+appWidgetId, f.getAbsolutePath());
			editor.commit();
			finish();
		}
		else
		{
			Toast.makeText(this,"Must be a .png/.jpg/.jpeg file",Toast.LENGTH_SHORT).show();
			SharedPreferences settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("bgpath"+appWidgetId, "xxx");
			editor.commit();
			finish();
		}
	}

	private String getMIMEType(File f){
		// The extension is the text after the last dot, lower-cased: Photo.JPG gives jpg and
		// counts as an image. A name with no dot (lastIndexOf returns -1) uses the whole name,
		// e.g. README gives readme and the type stays "xxx".
		String end = f.getName().substring(f.getName().lastIndexOf(".") + 1,f.getName().length()).toLowerCase();
		String type = "xxx";

		if (end.equals("png"))
			type = "image";
		else if (end.equals("jpg"))
			type = "image";
		else if (end.equals("jpeg"))
			type = "image";

		return type;
	}

	private void upOneLevel(){
		if(this.mCurrentDirectory.getParent() != null)
			this.browseTo(this.mCurrentDirectory.getParentFile());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectionRowID = position;
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		if(selectionRowID == 0)
		{
			this.browseTo(this.mCurrentDirectory);
		}
		else if(selectedFileString.equals(getString(R.string.up_one_level)))
		{
			this.upOneLevel();
		}
		else
		{
			File clickedFile = null;
			switch(this.mDisplayMode){
			case ABSOLUTE:
				clickedFile = new File(selectedFileString);
				break;
			case RELATIVE:
				// Rebuilds the full path by putting the current directory back in front of the
				// relative row text: /sdcard plus /a.png gives /sdcard/a.png, and / plus etc gives
				// /etc.
				clickedFile = new File(this.mCurrentDirectory.getAbsolutePath() +
						this.mDirectoryEntries.get(selectionRowID));
				break;
			}
			if(clickedFile != null){
				Log.d("AndroidFileBrowser", "File "+clickedFile+" exists? "+clickedFile.exists());
				this.browseTo(clickedFile);}
		}
	}
}
