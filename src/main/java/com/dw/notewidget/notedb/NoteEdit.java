package com.dw.notewidget.notedb;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dw.notewidget.App;
import com.dw.notewidget.NoteWidget;
import com.dw.notewidget.R;
import com.dw.notewidget.objects.Note;

/**
 * Edits the note given by the extra "_id", or a new note without it. The controls that belong to
 * a widget's NoteConfig are hidden.
 */
public class NoteEdit extends Activity implements View.OnClickListener
{
	private static final int[] WIDGET_CONTROLS = { R.id.settings, R.id.recordlayout, R.id.Button_speech,
			R.id.CheckBox_todo_nc, R.id.ibbg, R.id.ibfont, R.id.ibshare, R.id.ibsettings };
	EditText title;
	EditText body;
	Note note;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_edit);
		for (int id : WIDGET_CONTROLS)
			findViewById(id).setVisibility(View.GONE);
		title = (EditText) findViewById(R.id.title);
		body = (EditText) findViewById(R.id.body);
		findViewById(R.id.confirm).setOnClickListener(this);

		if (getIntent().hasExtra("_id"))
			note = App.getDb().fetchNote(getIntent().getLongExtra("_id", 0));
		if (note == null)
			note = new Note(getString(R.string.title));
		title.setText(note.title);
		body.setText(note.text);
	}

	@Override
	public void onClick(View v)
	{
		note.title = title.getText().toString();
		note.text = body.getText().toString();
		if (note.id > 0)
			App.getDb().updateNote(note);
		else
			note.id = App.getDb().createNote(note);
		// A note shown on a widget is redrawn there, as NoteConfig's confirm does.
		if (note.widgetid != -1)
			NoteWidget.updateAppWidget(this, AppWidgetManager.getInstance(this), note.widgetid, note.text);
		setResult(RESULT_OK);
		finish();
	}
}
