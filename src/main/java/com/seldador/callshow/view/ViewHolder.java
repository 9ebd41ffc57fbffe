/*
 * Holds the views of one CallListAdapter row and the item position it shows; -1 marks it stale, so
 * getView rebinds it.
 */
package com.seldador.callshow.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewHolder {
	
	public TextView nameView;
	public ImageView image;
	public TextView favoritesView;
	public RelativeLayout layout;
	public int position;
	
	ViewHolder(CallListAdapter callListAdapter) {
		super();
		this.adapter = callListAdapter;
	}

	final CallListAdapter adapter;

}
