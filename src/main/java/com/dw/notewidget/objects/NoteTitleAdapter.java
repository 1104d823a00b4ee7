/*
 * Feeds a list of Note objects to a list view, showing each title and creation text in the
 * platform's two-line row. The list is held by reference. setList swaps it without notifying the
 * view of the change.
 */
package com.dw.notewidget.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists notes by title and creation date; the item id is the note's row id.
 */
public class NoteTitleAdapter extends BaseAdapter
{
	private ArrayList<Note> notes;

	public NoteTitleAdapter(ArrayList<Note> notes)
	{
		this.notes = notes;
	}

	public void setList(ArrayList<Note> notes)
	{
		this.notes = notes;
	}

	@Override
	public int getCount()
	{
		return notes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return notes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id becomes the id that the list's click callbacks receive.
		return notes.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused when one is given, and a new row is inflated only when
		// convertView is null.
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		Note note = notes.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(note.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(note.getCreated());
		return convertView;
	}
}
