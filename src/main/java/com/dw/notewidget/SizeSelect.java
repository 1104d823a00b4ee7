package com.dw.notewidget;

import android.app.Activity;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the size the note widget comes in, as its provider info declares it.
 */
public class SizeSelect extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView sizes = new TextView(this);
		XmlResourceParser xml = getResources().getXml(R.xml.note_widget_info);
		try
		{
			while (xml.next() != XmlPullParser.START_TAG)
				;
			TypedArray a = getResources().obtainAttributes(xml, new int[] { android.R.attr.minWidth, android.R.attr.minHeight });
			float density = getResources().getDisplayMetrics().density;
			int width = Math.round(a.getDimension(0, 0) / density);
			int height = Math.round(a.getDimension(1, 0) / density);
			a.recycle();
			// a home screen cell is 70dp less 30dp of margin per widget
			sizes.setText("Note widget: " + (width + 30) / 70 + " x " + (height + 30) / 70 + " cells (" + width + " x "
					+ height + " dp)");
		}
		catch (Exception e)
		{
			sizes.setText("Sizes unknown: " + e);
		}
		xml.close();
		setContentView(sizes);
	}
}
