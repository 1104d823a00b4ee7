/*
 * Note model holding a title, text, widget id and creation and modification times, built new, from
 * a JSON object, or from a database cursor row. A row's body is either JSON or a legacy
 * ";;"-separated string. getBody writes the fields back into props as JSON for storage and falls
 * back to the legacy form if that fails.
 */
package com.dw.notewidget.objects;

import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Note {

	public Note(String title) {
		created = System.currentTimeMillis();
		this.title = title;
		text = "Tap me to change..";
		props = new JSONObject();
	}

	public Note(String title, JSONObject obj) {
		try {
			props = obj;
			this.title = title;
			// getString and getInt throw when a key is missing, which skips the remaining reads,
			// so those fields keep their defaults.
			text = props.getString("text");
			widgetid = props.getInt("widgetid");
			created = props.optLong("created", 0);
			modified = props.optLong("modified", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.title = title;

		if (created == 0)
			created = id;

		Log.i("Note ", id + title + this.text);
	}

	public Note(Cursor mCursor) {
		long id;
		String title;
		String body;

		id = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
		title = mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
		body = mCursor.getString(mCursor.getColumnIndexOrThrow("body"));
		
		// Only a body wrapped in braces is parsed as JSON; anything else takes the legacy path.
		if (body.startsWith("{") && body.endsWith("}"))
		{
			try {
				props = new JSONObject(body);
				text = props.optString("text");
				widgetid = props.optInt("widgetid", -1);
				created = props.optLong("created", 0);
				modified = props.optLong("modified", 0);
			} catch (JSONException e) {
				e.printStackTrace();
				// not JSON after all: the whole body is the text
				text = body;
			}
		}
		else
		{
			//split legacy format
			String[] split = body.split(";;");
			
			// For example, "Buy milk;;7" gives text "Buy milk" and widget id 7, while "Buy milk"
			// alone gives widget id -1.
			text = split[0];
			
			try{
				widgetid = split.length > 1 ? Integer.parseInt(split[1]) : -1;
			}catch(java.lang.NumberFormatException e)
			{
				widgetid = -1;
			}
			
			if (props == null)
			{
				props = new JSONObject();
				try {
					props.put("text", ""+text);
					props.put("widgetid", widgetid);
				} catch (JSONException e) {
				}
			}
		}
				
		this.title = title;
		this.id = id;

		// Rows without a stored creation time use the row id as their creation value.
		if (created == 0)
			created = id;

		Log.i("Note ", id + title + this.text);
	}

	public long created = 0;
	public long modified = 0;

	public String text = "";
	public String title = "";
	public long id = 0;
	public int widgetid = -1;

	public JSONObject props;

	@Override
	public String toString() {
		return (title + " " + text).replace("\n", " ");
	}

	public String getBody() {
		String out;

		try {
			if (null == props)
			{
				props = new JSONObject();
			}
			// Concatenating with "" stores a null text as the string "null" instead of dropping
			// the key.
			props.put("text", "" + text);
			props.put("widgetid", widgetid);
			props.put("created", created);
			props.put("modified", modified);
			
			out = props.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			out = text + ";;" + widgetid;
		}

		return out;
	}

	public String getTitle() {
		return title;
	}

	public void getSetting(String string) {
	}

	public void setSetting(String string, String string2) {
	}

	public String getCreated() {
		String out = "";

		// Values of 50000 or less, including the default 0, produce an empty string instead of a
		// date.
		if (created > 50000) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			out = sdf.format(created);
		}

		return out;
	}

}
