/*
 * Binds ListItem objects to rows of a list, filling title, subtitle, date and an icon looked up by
 * name among the app's drawables. The adapter keeps its own reference to the list it was given, so
 * getItem and getView read the same list the base adapter counts.
 */
package com.zebra.rfid.rfidmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter {
	private Context context;
	private int layoutResId;
	private List<ListItem> items;
	
	public ListItemAdapter(Context context, int layoutResId, List items) {
		super(context, layoutResId, items);
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = items;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for positions outside the list.
	 */
	public ListItem getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// Inflate the row view when there is none to reuse.
		if (convertView == null) {
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId,null);
		}

		ListItem item = items.get(position);
		if (item != null) {
			
			// Each view is optional: a row layout lacking one of these ids just leaves that field
			// unset.
			TextView textTitle = (TextView) convertView.findViewById(R.id.TextView01);
			TextView textSubtitle = (TextView) convertView.findViewById(R.id.TextView02);
			TextView textDate = (TextView) convertView.findViewById(R.id.TextViewDate);
			ImageView fd_Icon1 = (ImageView) convertView.findViewById(R.id.fd_Icon1);
			String p = "drawable/" + item.getIconName();
			// For an icon name of "battery" this resolves "drawable/battery" in the app package;
			// getIdentifier returns 0 when no such drawable exists.
			int IconId = context.getResources().getIdentifier(p, null,context.getPackageName());

			if (textTitle != null) {
				textTitle.setText(item.getTitle());
			}
			if (textSubtitle != null) {
				textSubtitle.setText(item.getSubtitle());
			}
			if(textDate != null){
				textDate.setText(item.getDate());
			}
			if (fd_Icon1 != null) {
				fd_Icon1.setImageResource(IconId);
			}

		}
		return convertView;
	
	}
}
