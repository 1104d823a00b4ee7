/*
 * Renders each home-screen note widget from its stored note and per-widget preferences, and keeps
 * a comma-separated list of live widget ids in the "simpleprefs" file. onUpdate renders every id
 * the system passes and moves it to the end of the "widgetids" list, while onDeleted drops ids
 * from that list. updateAppWidget loads the note, builds a styled text span, shows it in one of
 * three text views, applies a background chosen by two integer settings and sets a tap target that
 * opens NoteConfig. Most settings are read under the widget's own key first, then under the same
 * key suffixed "-1", then a hard-coded default. A background choice that cannot be drawn is
 * written back as 0 so later updates clear it.
 */
package com.dw.notewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.dw.notewidget.bm.BitmapMaker;
import com.dw.notewidget.objects.Note;

public class NoteWidget extends AppWidgetProvider {
	/**
	 * Every preference read and write in this class goes to this one private preferences file.
	 */
	private static final String PREFS_NAME = "simpleprefs";
	/**
	 * Set on each onUpdate; the static updateAppWidget uses the manager passed to it instead.
	 */
	private AppWidgetManager appWidgetManager;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		this.appWidgetManager = appWidgetManager;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String widgetids = prefs.getString("widgetids", "");
		int counter = 0;
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			counter = i;
			int appWidgetId = appWidgetIds[i];

			String titlePrefix = NoteConfig.loadTitlePref(context, appWidgetId);
			// Rebuilds and pushes this widget's whole view before its id is recorded.
			updateAppWidget(context, appWidgetManager, appWidgetId, titlePrefix);
			// Removes any earlier copy of the id before it is re-appended: "5,3," with id 3
			// becomes ",5,3,", then ",5,", then "5,". On an empty list "" becomes "," and back to
			// "", so nothing breaks.
			widgetids = ("," + widgetids).replace("," + appWidgetId + ",", ",").substring(1);
			if (counter < N) {
				widgetids = widgetids + appWidgetId + ",";
			} else {
				widgetids = widgetids + appWidgetId;
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Each id is followed by a comma; ids 3 and 7 added to "5," store "5,3,7,", each id once.
		editor.putString("widgetids", widgetids);
		editor.commit();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String widgetids = prefs.getString("widgetids", "");
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// The leading comma lets the first id match too: "3,5," with id 3 becomes ",3,5,",
			// then ",5,", then "5,".
			widgetids = ("," + widgetids).replace("," + appWidgetId + ",", ",").substring(1);
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The ids passed to this call are taken out of the same key.
		editor.putString("widgetids", widgetids);
		editor.commit();
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			String titlePrefix) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// The id becomes the Intent data below, so each widget's click intent differs in its data
		// and is not merged with another widget's PendingIntent that shares request code 0.
		Uri data = Uri.parse("" + appWidgetId);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_message);
		views.setViewVisibility(R.id.messageL, View.GONE);
		views.setViewVisibility(R.id.messageR, View.GONE);
		views.setViewVisibility(R.id.ImageView_check, View.GONE);

		// A note stored for this widget wins; otherwise text and title come from the "note"+id and
		// "title"+id keys, defaulting to the tap-to-edit and title string resources.
		Note note = App.getDb().fetchNoteForWidgetId(appWidgetId);

		if (note == null) {
			note = new Note("Widget");
			String msg = context.getResources().getString(R.string.taptoedit);
			note.text = prefs.getString("note" + appWidgetId, msg);
			note.title =prefs.getString("title" + appWidgetId, context.getString(R.string.title));
		}

		String s = note.text;
		String title = note.title;
		note.getSetting("test");
		note.setSetting("test", "test");
		context.getResources().getString(R.string.taptoedit);
		// Lookup chain: "textsize7" for widget 7, else "textsize-1", else 30.
		int fsize = prefs.getInt("textsize" + appWidgetId, prefs.getInt("textsize-1", 30));
		boolean addtitle = prefs.getBoolean(
				"settings_title" + appWidgetId, prefs.getBoolean("settings_title-1", false));

		if (addtitle) {
			// With the title on, "Shop" and "milk" give "Shop\nmilk".
			s = title + "\n" + s;
		}
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(s);
		ssb.setSpan(new AbsoluteSizeSpan(fsize), 0, s.length(), Spanned.SPAN_COMPOSING);
		if (addtitle) {
			// the title row is drawn larger and bold
			String x = s.split("\n", -1)[0];
			int firstrow = x.length();
			try {
				ssb.setSpan(new AbsoluteSizeSpan(fsize + 5), 0, firstrow, Spanned.SPAN_COMPOSING);
				ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, firstrow,
						Spanned.SPAN_COMPOSING);
			} catch (Exception e) {
			}
		}

		// The check image stays hidden unless this flag is true.
		boolean todo = prefs.getBoolean("todo" + appWidgetId, prefs.getBoolean("todo-1", false));
		if (todo) {
			views.setViewVisibility(R.id.ImageView_check, View.VISIBLE);
		}

		// 0 maps to serif, 1 to sans-serif, 2 to monospace, and any other value falls back to
		// sans-serif; the default is 1.
		int txfont = prefs.getInt("txfont" + appWidgetId, prefs.getInt("txfont-1", 1));
		if (txfont == 0)
			ssb.setSpan(new TypefaceSpan("serif"), 0, s.length(), Spanned.SPAN_COMPOSING);
		else if (txfont == 1)
			ssb.setSpan(new TypefaceSpan("sans-serif"), 0, s.length(), Spanned.SPAN_COMPOSING);
		else if (txfont == 2)
			ssb.setSpan(new TypefaceSpan("monospace"), 0, s.length(), Spanned.SPAN_COMPOSING);
		else
			ssb.setSpan(new TypefaceSpan("sans-serif"), 0, s.length(), Spanned.SPAN_COMPOSING);

		// Exactly one of message, messageL and messageR is made visible and given the text: 0
		// picks message, 1 picks messageL, anything else picks messageR.
		int l = prefs.getInt("centeredtx" + appWidgetId, prefs.getInt("centeredtx-1", 0));
		if (l == 0) {
			views.setViewVisibility(R.id.message, View.VISIBLE);
			views.setTextViewText(R.id.message, ssb);
			views.setViewVisibility(R.id.messageL, View.GONE);
			views.setViewVisibility(R.id.messageR, View.GONE);
		} else if (l == 1) {
			views.setViewVisibility(R.id.messageL, View.VISIBLE);
			views.setTextViewText(R.id.messageL, ssb);
			views.setViewVisibility(R.id.message, View.GONE);
			views.setViewVisibility(R.id.messageR, View.GONE);
		} else {
			views.setViewVisibility(R.id.messageR, View.VISIBLE);
			views.setTextViewText(R.id.messageR, ssb);
			views.setViewVisibility(R.id.messageL, View.GONE);
			views.setViewVisibility(R.id.message, View.GONE);
		}

		// reset background
		views.setImageViewResource(R.id.ImageView, R.drawable.empty);
		// Both the image and the root background start empty, so only the branch chosen below sets
		// a background.
		views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.empty);

		// Backgrounds
		int bginside = prefs.getInt("bg" + appWidgetId, prefs.getInt("bg-1", 0));
		int bg2inside = prefs.getInt("bg2" + appWidgetId, prefs.getInt("bg2-1", 0));
		int bgalpha = prefs.getInt("bgalpha" + appWidgetId, prefs.getInt("bgalpha-1", 255));
		boolean bgrounded = prefs.getBoolean("roundedges" + appWidgetId, prefs.getBoolean("roundedges-1", true));

		// a sub-choice of -1 resets the background settings
		if ((bg2inside == -1)) {
			// Storing 0 for both keys means the next update takes the bg 0 path.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("bg" + appWidgetId, 0);
			editor.putInt("bg2" + appWidgetId, 0);
			editor.commit();
			views.setImageViewResource(R.id.ImageView, R.drawable.empty);
			views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.empty);
		} else {
			if (bginside == 0) {
				// clear
				views.setImageViewResource(R.id.ImageView, R.drawable.empty);
			} else if (bginside == 1) {
				if (bg2inside == 0) {
					views.setImageViewResource(R.id.ImageView, R.drawable.bgbarwhite);
				} else if (bg2inside == 1) {
					views.setImageViewResource(R.id.ImageView, R.drawable.bgbarblack);
				} else if (bg2inside == 2) {
					views.setImageViewResource(R.id.ImageView, R.drawable.bgbarglass);
				} else {
					// An unknown variant is reset in the stored settings and the views are
					// emptied.
					clearBgSettings(prefs,views,appWidgetId);
				}
			} else if (bginside == 2) {
				// notepaper
				if (bg2inside == 0) {
					views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.bgnotetwo);
				} else if (bg2inside == 1) {
					// parchment
					views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.bgparchmenttwo);
				} else if (bg2inside == 2) {
					// book
					views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.bgbooktwo);
				} else {
					clearBgSettings(prefs,views,appWidgetId);
				}

			} else if (bginside == 3) {
				// solid color
				int bgcolor = prefs.getInt("colorsolidbg" + appWidgetId, Color.rgb(200, 200, 200));
				BitmapMaker bm = new BitmapMaker();
				Bitmap bms = bm.drawSolidColor(bgalpha, bgcolor, bgrounded);
				views.setImageViewBitmap(R.id.ImageView, bms);
			} else if (bginside == 6) {
				// sd card; "xxx" marks an unset path
				String bgpath = prefs.getString("bgpath" + appWidgetId, "xxx");
				// With no stored path, "xxx" is decoded as a file name; a null result sends the
				// flow to clearBgSettings.
				Bitmap bgp = BitmapFactory.decodeFile(bgpath);
				if (bgp != null) {
					// The variant only picks the scaled size, each at 2:1: 0 gives 120x60, 1 gives
					// 240x120, 2 gives 480x240, before alpha and rounding are applied.
					if (bg2inside == 0) {
						if (!bgpath.equals("xxx")) {
							Bitmap b = Bitmap.createScaledBitmap(bgp, 120, 60, true);
							BitmapMaker bm = new BitmapMaker();
							b = bm.getRoundedCornerBitmap(b, bgalpha, bgrounded);
							views.setImageViewBitmap(R.id.ImageView, b);
						} else {
							views.setImageViewResource(R.id.ImageView, R.drawable.empty);
							views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.empty);
						}
					} else if (bg2inside == 1) {
						if (!bgpath.equals("xxx")) {
							Bitmap b = Bitmap.createScaledBitmap(bgp, 240, 120, true);
							BitmapMaker bm = new BitmapMaker();
							b = bm.getRoundedCornerBitmap(b, bgalpha, bgrounded);
							views.setImageViewBitmap(R.id.ImageView, b);
						} else {
							views.setImageViewResource(R.id.ImageView, R.drawable.empty);
							views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.empty);
						}
					} else if (bg2inside == 2) {
						if (!bgpath.equals("xxx")) {
							Bitmap b = Bitmap.createScaledBitmap(bgp, 480, 240, true);
							BitmapMaker bm = new BitmapMaker();
							b = bm.getRoundedCornerBitmap(b, bgalpha, bgrounded);
							views.setImageViewBitmap(R.id.ImageView, b);
						} else {
							views.setImageViewResource(R.id.ImageView, R.drawable.empty);
							views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.empty);
						}
					} else {
						clearBgSettings(prefs,views,appWidgetId);
					}
				} else {
					clearBgSettings(prefs,views,appWidgetId);
				}
			} else if (bginside == 4) {
				// frame
				if (bg2inside == 0) {
					views.setImageViewResource(R.id.ImageView, R.drawable.frame1);
				} else if (bg2inside == 1) {
					views.setImageViewResource(R.id.ImageView, R.drawable.frame2);
				} else if (bg2inside == 2) {
					views.setImageViewResource(R.id.ImageView, R.drawable.frame3);
				} else {
					clearBgSettings(prefs,views,appWidgetId);
				}
			} else if (bginside == 5) {
				// android
				if (bg2inside == 0) {
					views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.androidtwodotone);
				} else if (bg2inside == 1) {
					views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.androdone);
				} else if (bg2inside == 2) {
					views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.androidhtc);
				} else {
					clearBgSettings(prefs,views,appWidgetId);
				}
			} else if (bginside == 7) {
				// downloaded
				String img = prefs.getString("bgDown" + appWidgetId, "xxx");
				// Downloaded images are read by file name from a fixed folder and scaled to
				// 320x180, with no alpha or rounding step.
				Bitmap bgp = BitmapFactory.decodeFile("/sdcard/NoteWidget/downloads/" + img);
				// A missing name or an unreadable file resets the background settings.
				if (!img.equals("xxx") && bgp != null) {
					Bitmap b = Bitmap.createScaledBitmap(bgp, 320, 180, true);
					views.setImageViewBitmap(R.id.ImageView, b);
				} else {
					clearBgSettings(prefs,views,appWidgetId);
				}

			}
		}

		// text color
		views.setTextColor(R.id.message, prefs.getInt("color" + appWidgetId, prefs.getInt("color-1", Color.BLACK)));
		views.setTextColor(R.id.messageL, prefs.getInt("color" + appWidgetId, prefs.getInt("color-1", Color.BLACK)));
		views.setTextColor(R.id.messageR, prefs.getInt("color" + appWidgetId, prefs.getInt("color-1", Color.BLACK)));
		// Create an Intent to launch the note configuration
		Intent defineIntent = new Intent(context, NoteConfig.class);
		// Passes the widget id to NoteConfig as the Intent's data.
		defineIntent.setData(data);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, defineIntent, 0 /* no flags */);

		// attach an on-click listener to the note
		views.setOnClickPendingIntent(R.id.widget_note, pendingIntent);

		// do update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * Shared reset: writes 0 to both background keys and commits before emptying both the image
	 * view and the root background, so a bad choice is shown as no background now and is read as 0
	 * on every later update.
	 */
	private static void clearBgSettings(SharedPreferences prefs, RemoteViews views, int appWidgetId){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("bg" + appWidgetId, 0);
		editor.putInt("bg2" + appWidgetId, 0);
		editor.commit();
		views.setImageViewResource(R.id.ImageView, R.drawable.empty);
		views.setInt(R.id.rl_root, "setBackgroundResource", R.drawable.empty);
	}
}
