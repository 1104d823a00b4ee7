package com.dw.notewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dw.notewidget.activities.Start;
import com.dw.notewidget.bm.Media;
import com.dw.notewidget.io.IOSD;
import com.dw.notewidget.objects.Note;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The configuration screen for the NoteWidget component.
 */

public class NoteConfig extends Activity implements View.OnClickListener
{
	private static final String PREFS_NAME = "simpleprefs";
	static final String TAG = "ExampleAppWidgetConfigure";
	/**
	 * Stays invalid until update finds an id in the data string or extras.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	EditText text;
	EditText title;
	Button confirm;
	private Button settings;
	ImageButton record, play, speechrec, ibbg, ibfont, ibsettings, ibshare;
	LinearLayout recordlayout;
	CheckBox todo;
	private Context context;
	/**
	 * Matched in onActivityResult to tell speech results from settings screens (111).
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private static final String PREF_PREFIX_KEY = "prefix_";
	Note note;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// A window feature must be requested before content is set, so this has to come before
		// update calls setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		update();
		// text is only assigned inside update, so the focus request must follow it.
		text.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void update()
	{
		// Starts as cancelled so that leaving without confirm reports failure to whoever started
		// the screen; confirm replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.note_edit);
		SharedPreferences prefs = getBaseContext().getSharedPreferences("simpleprefs", MODE_PRIVATE);
		title = (EditText) findViewById(R.id.title);
		text = (EditText) findViewById(R.id.body);
		confirm = (Button) findViewById(R.id.confirm);
		settings = (Button) findViewById(R.id.settings);
		record = (ImageButton) findViewById(R.id.Button_record);
		play = (ImageButton) findViewById(R.id.Button_play);
		speechrec = (ImageButton) findViewById(R.id.Button_speech);
		recordlayout = (LinearLayout) findViewById(R.id.recordlayout);
		todo = (CheckBox) findViewById(R.id.CheckBox_todo_nc);
		ibbg = (ImageButton) findViewById(R.id.ibbg);
		ibfont = (ImageButton) findViewById(R.id.ibfont);
		ibshare = (ImageButton) findViewById(R.id.ibshare);
		ibsettings = (ImageButton) findViewById(R.id.ibsettings);

		ibsettings.setOnClickListener(this);
		ibfont.setOnClickListener(this);
		ibshare.setOnClickListener(this);
		ibbg.setOnClickListener(this);
		confirm.setOnClickListener(this);
		settings.setOnClickListener(this);
		record.setOnClickListener(this);
		play.setOnClickListener(this);
		speechrec.setOnClickListener(this);
		Intent intent = getIntent();
		// A data string holding the widget id takes priority over the standard EXTRA_APPWIDGET_ID
		// extra.
		if (intent.getDataString() != null)
		{
			mAppWidgetId = Integer.parseInt(intent.getDataString());
		}
		else
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}

			if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				// finish() only schedules closing; the rest of update still runs with the invalid
				// id.
				finish();
			}
		}
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		int day = cal.getTime().getDate();
		// Date months count from 0 and years from 1900, hence the +1 and +1900; these parts only
		// feed the fallback title below.
		int month = cal.getTime().getMonth() + 1;
		int year = cal.getTime().getYear() + 1900;
		
		note = App.getDb().fetchNoteForWidgetId(mAppWidgetId);
		if (note == null)
			note = new Note("Widget");
		try
		{

			title.setText(note.title);
			text.setText(note.text);

		}
		catch (Exception e)
		{

			// Fallback reads the older per-widget "title" and "note" keys; the default title is
			// "Notewidget ", the id, then year-month-day.
			title.setText(prefs.getString("title" + mAppWidgetId, "Notewidget " + mAppWidgetId + " " + year + "-" + month + "-" + day));
			text.setText(prefs.getString("note" + mAppWidgetId, context.getString(R.string.appwidget_prefix_default)));
		}
		updatewindow();
	}

	public void updatewindow()
	{
		// Every optional control is hidden first and then shown only if its per-widget setting is
		// on, so calling this again after a settings screen reflects any change.
		speechrec.setVisibility(View.GONE);
		recordlayout.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		todo.setVisibility(View.GONE);

		SharedPreferences prefs = getBaseContext().getSharedPreferences("simpleprefs", MODE_PRIVATE);
		todo.setChecked(prefs.getBoolean("todo" + mAppWidgetId, false));
		if (prefs.getBoolean("settings_todo" + mAppWidgetId, false))
		{
			todo.setVisibility(CheckBox.VISIBLE);
		}

		if (prefs.getBoolean("settings_voice" + mAppWidgetId, false))
		{
			recordlayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		if (prefs.getBoolean("settings_speechrec" + mAppWidgetId, false))
		{
			speechrec.setVisibility(ImageButton.VISIBLE);
		}

		if (prefs.getBoolean("settings_title" + mAppWidgetId, false))
		{
			title.setVisibility(EditText.VISIBLE);
			prefs.getString("title" + mAppWidgetId, context.getString(R.string.title));
		}
		else
		{
			// When titles are turned off the hidden field is reset to the stored title, so confirm
			// saves that rather than any edit.
			title.setText(note.title);
			title.setVisibility(EditText.GONE);
		}
	}

	public void onClick(View v)
	{
		// A Media object for this widget id is built on every click but is used only by the record
		// and play branches.
		Media m = new Media(this, mAppWidgetId);

		if (v.equals(confirm))
		{
			confirm();
		}
		else if (v.equals(record))
		{
			m.record();
		}
		else if (v.equals(play))
		{
			m.play();
		}
		else if (v.equals(settings))
		{
			this.openOptionsMenu();
		}
		else if (v.equals(speechrec))
		{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getResources().getString(R.string.voicetips));
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		}
		else if (v.equals(ibbg))
		{
			Intent itx = new Intent(this, SettingsBg.class);
			// The widget id travels as the intent's data string, the same form update parses with
			// Integer.parseInt.
			itx.setData(Uri.parse("" + mAppWidgetId));
			// Request code 111 makes onActivityResult refresh the visible controls when the
			// settings screen returns.
			startActivityForResult(itx, 111);
		}
		else if (v.equals(ibfont))
		{
			Intent i = new Intent(this, SettingsTx.class);
			i.setData(Uri.parse("" + mAppWidgetId));
			startActivityForResult(i, 111);
		}
		else if (v.equals(ibshare))
		{
			// There are no share buttons here, so the options menu is opened
			// and the user can choose a share method
			this.openOptionsMenu();
		}
		else if (v.equals(ibsettings))
		{
			// The item position (0, 1, 2) chooses the switch case in the listener below.
			CharSequence[] items = { "Background", "Font", "General" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Configure..");
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					Log.i("test", item + "");
					switch (item)
					{
					// BACKGROUND
						case (0):
							Intent itx = new Intent(NoteConfig.this, SettingsBg.class);
							itx.setData(Uri.parse("" + mAppWidgetId));
							startActivityForResult(itx, 111);
							break;
						// FONT
						case (1):
							Intent i = new Intent(NoteConfig.this, SettingsTx.class);
							i.setData(Uri.parse("" + mAppWidgetId));
							startActivityForResult(i, 111);
							break;
						// GENERAL
						case (2):
							Intent iset = new Intent(NoteConfig.this, SettingsGeneral.class);
							iset.setData(Uri.parse("" + mAppWidgetId));
							startActivityForResult(iset, 111);
							break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Saves the note to the database: the note loaded for this widget is updated, a new one (id 0)
	 * is created. Its row is also stored under "rowid" plus the id.
	 */
	public void confirm()
	{
		
		note.text = text.getText().toString();
		note.title = title.getText().toString();
		note.widgetid = mAppWidgetId;
		Log.d("Note save", text.getText().toString() + "  .. "+note.toString());
		if (note.id<=0)
		{
			long id =  App.getDb().createNote(note);
			// Only a positive id is kept. Otherwise note.id stays 0 and the next confirm tries
			// createNote again.
			if (id > 0)
				note.id = id;
		}
		else
			App.getDb().updateNote(note);

		// first save, then set
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		SharedPreferences settings = getSharedPreferences("simpleprefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (!settings.getBoolean("settings_todo" + mAppWidgetId, false))
			todo.setChecked(false);

		editor.putBoolean("todo" + mAppWidgetId, todo.isChecked());
		editor.putLong("rowid" + mAppWidgetId, note.id);
		editor.commit();

		// The widget is redrawn with the saved text before the result is returned.
		NoteWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId, note.text);
		// close setup screen with success status
		Intent resultValue = new Intent();
		// RESULT_OK together with the widget id tells the starter that configuration succeeded.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Per-widget title under "prefix_" plus the id; loadTitlePref returns the default string
	 * resource when none is stored.
	 */
	static void saveTitlePref(Context context, int appWidgetId, String text)
	{
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
		prefs.commit();
	}

	public static String loadTitlePref(Context context, int appWidgetId)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
		if (prefix != null)
		{
			return prefix;
		}
		else
		{
			return context.getString(R.string.appwidget_prefix_default);
		}
	}

	static void loadAllTitlePrefs(Context context, ArrayList<Integer> appWidgetIds, ArrayList<String> texts)
	{
	}

	static void deleteTitlePref(Context context, int appWidgetId)
	{
	}

	@Override
	public void onBackPressed()
	{
		Log.i("1",""+note.text);
		
		Log.i("1",""+text.getText().toString());
		
		// Only the body text is compared, so an edited title alone quits without asking.
		if (note.text.equals(text.getText().toString()))
			finish();
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Quit without saving?");
			builder.setPositiveButton("Yes, quit",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();								
				}
			});
			// Dismissing the dialog, e.g. with back, also quits without saving; only "No, save"
			// goes through confirm, which then finishes itself.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					finish();
				}
			});
			builder.setNegativeButton("No, save",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					confirm();								
				}
			});
			
			builder.create().show();	
		}
	}

	// MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		SharedPreferences prefs = getBaseContext().getSharedPreferences("simpleprefs", MODE_PRIVATE);

		// Item ids are the case labels handled in onOptionsItemSelected.
		menu.add(0, 0, 0, context.getResources().getString(R.string.memailnote));
		menu.add(0, 8, 0, context.getResources().getString(R.string.savetosd));
		// The email-with-attachment item (id 1) appears only when voice recording is enabled for
		// this widget.
		if (prefs.getBoolean("settings_voice" + mAppWidgetId, false))
		{
			menu.add(0, 1, 0, context.getResources().getString(R.string.memailnoteattatch));
		}
		menu.add(0, 7, 0, context.getResources().getString(R.string.mesendtocal));
		menu.add(0, 6, 0, context.getResources().getString(R.string.msms));

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Email, SMS and calendar send the edit field's text, confirmed or not, as the calendar
		// title comes from the title field.
		String note = text.getText().toString();
		Intent emailIntent;
		Intent sendIntent;
		switch (item.getItemId())
		{
		case 0:
			emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NoteWidget!");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, note);
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			return true;
		case 1:
			emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NoteWidget!");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, note);
			// The attachment is the file named after the widget id under NoteWidget on external
			// storage, e.g. widget 5 gives NoteWidget/5.3gp.
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/NoteWidget/" + mAppWidgetId + ".3gp"));
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			return true;
		case 2:
			Intent i = new Intent(this, SettingsTx.class);
			i.setData(Uri.parse("" + mAppWidgetId));
			startActivityForResult(i, 111);
			return true;
		case 3:
			Intent itx = new Intent(this, SettingsBg.class);
			itx.setData(Uri.parse("" + mAppWidgetId));
			startActivityForResult(itx, 111);
			return true;
		case 4:
			Intent ihelp = new Intent(this, Start.class);
			startActivityForResult(ihelp, 111);
			return true;
		case 5:
			Intent iset = new Intent(this, SettingsGeneral.class);
			iset.setData(Uri.parse("" + mAppWidgetId));
			startActivityForResult(iset, 111);
			return true;
		case 6:
			sendIntent = new Intent(Intent.ACTION_VIEW);
			// The text goes in the "sms_body" extra, which the messaging screen picks up as the
			// draft body.
			sendIntent.putExtra("sms_body", note);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
			return true;
		case 7:
			Intent intent = new Intent(Intent.ACTION_EDIT);
			// Opens a new calendar event to edit, with the note text as its description and the
			// title field as its title.
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("description", "" + note);
			intent.putExtra("title", title.getText().toString());
			startActivity(intent);
			return true;
		case 8:
			// Saves what is currently in the fields, saved to the database or not, and shows the
			// returned string as a toast.
			String save = IOSD.saveSingleNote(mAppWidgetId, title.getText().toString(), text.getText().toString());
			Toast.makeText(context, save, Toast.LENGTH_SHORT).show();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every returned screen so visibility follows any changed setting.
		updatewindow();
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)
		{
			try
			{
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// With several matches the user picks one, which replaces the text. Otherwise each
				// match is added followed by a space, e.g. ["buy milk"] becomes "buy milk ". A
				// null intent or missing results list throws NullPointerException, which is caught
				// and leaves the text unchanged.
				if (matches.size() > 1)
				{
					final CharSequence[] items = new CharSequence[matches.size()];
					for (int i = 0; i < matches.size(); i++)
					{
						items[i] = matches.get(i);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Pick the best result");
					builder.setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int item)
						{
							text.setText(items[item]);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				}
				else
				{
					String total = "";
					for (int i = 0; i < matches.size(); i++)
					{
						total += matches.get(i) + " ";
					}
					text.setText(total);
				}
			}
			catch (NullPointerException npe)
			{

			}
		}

		if (requestCode == 111)
		{
			// For settings screens (111) updatewindow runs a second time, after the call made
			// above for every result.
			updatewindow();
		}
	}
}
