/*
 * Draws each classify string as a padded TextView, reusing the recycled view when one is given.
 * The entry at index selected gets a blue background and white text; every other entry gets a
 * transparent background and dark gray text.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The classify list; the chosen entry is marked with its own background.
 */
public class ListAdapter extends BaseAdapter {
	private final Context context;
	private final String[] classifies;
	private int selected = 0;

	public ListAdapter(Context context, String[] classifies) {
		this.context = context;
		this.classifies = classifies;
	}

	/** Marks the entry at position and redraws the list of adapter. */
	public void changeSelected(int position, ListAdapter adapter) {
		// This adapter's index is set, but the adapter passed in is the one notified. The new
		// highlight is redrawn only when the caller passes this same adapter.
		selected = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classifies.length;
	}

	@Override
	public Object getItem(int position) {
		return classifies[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		view.setText(classifies[position]);
		view.setPadding(16, 24, 16, 24);
		view.setBackgroundColor(position == selected ? Color.rgb(0x1E, 0x5A, 0x96) : Color.TRANSPARENT);
		view.setTextColor(position == selected ? Color.WHITE : Color.DKGRAY);
		return view;
	}
}
