package com.dw.notewidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.notewidget.objects.Note;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * What the tests share: a fresh App for each test, and notes and dialogs at hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture
{
	protected Application context;

	@Before
	public void freshApp() throws Exception
	{
		// App keeps its database and preferences in statics, which outlive one test's application.
		for (String name : new String[] { "mDbHelper", "prefs" })
		{
			Field field = App.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		App.viewflipper = 0;
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeDb()
	{
		App.getDb().close();
	}

	protected static Note note(String title, String text, int widgetId)
	{
		Note note = new Note(title);
		note.text = text;
		note.widgetid = widgetId;
		note.id = App.getDb().createNote(note);
		return note;
	}

	protected ShadowAppWidgetManager host()
	{
		return shadowOf(AppWidgetManager.getInstance(context));
	}

	/** A widget placed on the home screen, drawn by NoteWidget.onUpdate. */
	protected int place()
	{
		return host().createWidget(NoteWidget.class, R.layout.widget_message);
	}

	/** A view of the widget after NoteWidget has drawn it anew. */
	protected View drawn(int widgetId, int view)
	{
		NoteWidget.updateAppWidget(context, AppWidgetManager.getInstance(context), widgetId, "");
		return host().getViewFor(widgetId).findViewById(view);
	}

	protected NoteConfig configure(Intent intent)
	{
		return Robolectric.buildActivity(NoteConfig.class, intent).setup().get();
	}

	/** NoteConfig as the home screen starts it for a new widget. */
	protected NoteConfig configure(int widgetId)
	{
		return configure(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, NoteConfig.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	protected Intent next()
	{
		return shadowOf(context).getNextStartedActivity();
	}

	/** The view showing a text, for screens built in code. */
	protected static View labelled(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = labelled(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	protected static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void pick(int item)
	{
		shadowOf(dialog()).clickOnItem(item);
	}

	protected static void press(int button)
	{
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
