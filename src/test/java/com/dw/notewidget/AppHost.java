/*
 * One test drives the app through the screens a user would first meet and asserts nothing, so it
 * fails only if a step throws. Each screen goes through show, which logs the visible texts
 * depth-first and renders the view into a PNG. A view that has not been laid out yet is first
 * given a fixed 320 x 160 size. Native graphics mode makes the drawing produce real pixels rather
 * than empty bitmaps.
 */
package com.dw.notewidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.notewidget.activities.Start;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric is the phone, its launcher and its home screen. It launches Start as the
 * launcher does and places one note widget as a home screen does, then prints the texts of each
 * screen and saves a picture of each under target/. Run: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
	@Test
	public void run() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, Start.class);
		// setup() runs the activity through its lifecycle until it is visible, so its views are
		// attached and can be drawn.
		Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
		show("start", start.getWindow().getDecorView());
		// Start may show no dialog, in which case this is null and the dialog picture is skipped.
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		if (welcome != null)
			show("start-dialog", welcome.getWindow().getDecorView());

		// The shadow host creates the widget and lets NoteWidget draw it, as a launcher placing
		// the widget would.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(NoteWidget.class, R.layout.widget_message);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, NoteConfig.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		NoteConfig config = Robolectric.buildActivity(NoteConfig.class, configure).setup().get();
		show("noteconfig", config.getWindow().getDecorView());
		// This is the widget as the host holds it after NoteConfig's setup, not a freshly redrawn
		// copy.
		show("widget", shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId));
	}

	private static void show(String name, View view) throws Exception
	{
		System.out.println("== " + name);
		printTexts(view);
		// A zero width means the view was never laid out, as with the widget's view. It is
		// measured at exactly 320 x 160, the widget's 2:1 shape.
		if (view.getWidth() == 0)
		{
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 320, 160);
		}
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The white fill makes transparent parts show as white in the picture.
		picture.eraseColor(0xFFFFFFFF);
		view.draw(new Canvas(picture));
		// The relative path requires target/ to exist under the working directory, which a Maven
		// run provides. Otherwise the stream cannot be opened.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: target/" + name + ".png");
	}

	private static void printTexts(View view)
	{
		// A hidden view is skipped along with its children, so controls set to GONE print nothing.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
