/*
 * Keeps ExtendedCheckBox items in the order they were added and shows each one as a CheckBox. The
 * item, not the view, holds the checked state, so reused views lose nothing when the list scrolls.
 * getSelectedItemsIndex reads that state back as row positions, and adding an item or ticking all
 * rows calls notifyDataSetChanged so the ListView redraws.
 */
package com.mitaria.easypad.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of ExtendedCheckBox rows, each a check box with its text that the user ticks.
 */
public class ExtendedCheckBoxListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ExtendedCheckBox> mItems = new ArrayList<ExtendedCheckBox>();

	public ExtendedCheckBoxListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(ExtendedCheckBox item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Positions come back in ascending order. The list is empty when nothing is ticked.
	 */
	public List<Integer> getSelectedItemsIndex() {
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getChecked()) {
				selected.add(i);
			}
		}
		return selected;
	}

	public void selectAll() {
		setAllChecked(true);
	}

	public void deselectAll() {
		setAllChecked(false);
	}

	private void setAllChecked(boolean checked) {
		for (ExtendedCheckBox item : mItems) {
			item.setChecked(checked);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is already a CheckBox. Its text, state and
		// listener are all set again because it may have shown another row.
		final CheckBox cb = (convertView instanceof CheckBox) ? (CheckBox) convertView : new CheckBox(mContext);
		final ExtendedCheckBox item = mItems.get(position);
		cb.setText(item.getText());
		cb.setChecked(item.getChecked());
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so its new state is copied into the item
				// that getSelectedItemsIndex reads.
				item.setChecked(cb.isChecked());
			}
		});
		return cb;
	}
}
