/*
 * Fills note list rows from ThreeItemElement items using the ViewHolder pattern. A row layout is
 * inflated and its child views looked up only when no recycled view is supplied; later calls reuse
 * those views through the row's tag. Each call then copies the element's texts, alignment, image,
 * widget label and alarm text into the row.
 */
package com.mitaria.easypad.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitaria.easypad.R;

import java.util.List;

/* 
 * ArrayAdapter that shows the note list items. Each item has a top text,
 * a middle text and bottom texts, plus the note image, the widget label
 * and the alarm text.
 */
public class ThreeItemArrayAdapter extends ArrayAdapter<ThreeItemElement>{
	private LayoutInflater mInflater;
    /**
     * Set once in the constructor, so a change to the creation-time setting needs a new adapter.
     */
    private boolean mShowCreationTime;

    /*
     * Constructor.
     */
 	public ThreeItemArrayAdapter(Context context, int resource,
 			int textViewResourceId, List<ThreeItemElement> strings, boolean
             showCreationTime) {
 		super(context, resource, textViewResourceId, strings);
 		mInflater = LayoutInflater.from(context);
        mShowCreationTime = showCreationTime;
 	}
 	
 	@Override
 	public View getView(int position, View convertView, ViewGroup parent) {
 		ViewHolder holder;

 		if (convertView == null) {
 			// With a null parent, the layout's root is inflated without taking layout parameters
 			// from a parent.
 			convertView = mInflater.inflate(R.layout.list_item, null);
 			holder = new ViewHolder();

 			holder.textTop = (TextView) convertView.findViewById(R.id.text_top);
 			holder.textMiddle = (TextView) convertView
 				.findViewById(R.id.text_middle);
 			holder.textBottom = (TextView) convertView
 				.findViewById(R.id.text_bottom);
            holder.textBottom2 = (TextView) convertView
                    .findViewById(R.id.text_bottom2);
 			holder.img = (ImageView) convertView
 				.findViewById(R.id.image_list_item);
 			holder.tvIsWidget = (TextView) convertView
 				.findViewById(R.id.tv_is_widget);
 			holder.alarmLayout = convertView.
 				findViewById(R.id.layout_alarm);
 			holder.textAlarm = (TextView) convertView.
 				findViewById(R.id.tv_note_alarm);

 			convertView.setTag(holder);
 		} else {
 			// A recycled row was built by the branch above, so its tag already holds a ViewHolder.
 			holder = (ViewHolder) convertView.getTag();
 		}

 		ThreeItemElement elem = getItem(position);    
 		holder.textTop.setText(elem.getTextTop());
        holder.textMiddle.setGravity(Utils.
    		getGravityFromTextAlign(elem.getTextAlign()));
 		holder.textMiddle.setText(elem.getTextMiddle());
        holder.textBottom.setText(elem.getTextBottom());
        // Nothing here hides textBottom2 when the flag is off; because the flag is fixed for the
        // adapter, each row then keeps the visibility set in the layout.
        if (mShowCreationTime) {
            holder.textBottom2.setVisibility(View.VISIBLE);
            holder.textBottom2.setText(elem.getTextBottom2());
        }
 		
 		// Set the right image in the list item
 		int imageId = Utils.getNoteDrawableMini().get(Utils.
   			getDrawableMiniPosByLayoutPos(elem.getNoteColor()));
 		
 		// The element's layout code is mapped through Utils first to a position and then to a
 		// drawable id.
 		holder.img.setImageResource(imageId);
 		
 		// Hide the widget label for notes that are not widgets
 		if (!elem.isWidget())
 			holder.tvIsWidget.setVisibility(View.INVISIBLE);
 		else
 			holder.tvIsWidget.setVisibility(View.VISIBLE);
 		
 		// Set the alarm text
 		if (elem.getAlarmText() != null) {
			// Rows are recycled, so the widget label and the alarm area are set for both cases on
			// every call; otherwise a row reused from a note with an alarm would still show that
			// alarm.
			holder.alarmLayout.setVisibility(View.VISIBLE);
			holder.textAlarm.setText(elem.getAlarmText());
		} else {
			// GONE gives up the alarm area's space, whereas the hidden widget label above is only
			// INVISIBLE and keeps its space.
			holder.alarmLayout.setVisibility(View.GONE);
		}

 		return convertView;
 	}
 	
 	/**
 	 * Holds a row's child views, looked up once at inflation and kept in the row's tag.
 	 */
 	private class ViewHolder {
		View alarmLayout;
 		TextView textTop;
 		TextView textMiddle;
 		TextView textBottom;
        TextView textBottom2;
 		ImageView img;
 		TextView textAlarm;
 		TextView tvIsWidget;
 	}
}
