package com.seldador.callshow.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldador.callshow.R;
import com.seldador.callshow.core.CallShowItem;

import java.util.ArrayList;

/**
 * Serves list rows from its own ten-view pool and ignores the view the list offers for reuse. A
 * pooled row still on screen for another position is replaced by a new one.
 */
public final class CallListAdapter extends BaseAdapter {

	private ArrayList items = new ArrayList();
	private LayoutInflater inflater;
	
	// a fixed pool of item views, reused by position modulo the pool size.
	private ArrayList viewPool;
	private ViewHolder holder;
	/**
	 * Rows not selected get normalColor, the selected row gets selectedColor.
	 */
	private int normalColor = Color.parseColor("#5F9EA0");
	private int selectedColor = Color.parseColor("#1E90FF");
	private int selectedPosition = -1;
	
	public CallListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		final int size = 10;
		viewPool = new ArrayList();
		for(int i = 0; i < size; i++) {
			ViewHolder holder = new ViewHolder(this);
			View convertView = inflater.inflate(R.layout.list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.id_list_item_name);
			holder.image = (ImageView) convertView.findViewById(R.id.id_list_item_image);
			holder.favoritesView = (TextView) convertView.findViewById(R.id.id_list_item_favorites);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.id_list_item_layout);
			holder.position = -1;
			convertView.setTag(holder);
			viewPool.add(convertView);
		}
	}

	/**
	 * Clearing the cached positions forces every pooled row to rebind on the next getView.
	 */
	private void resetHolders() {
		// Must match the pool size built in the constructor.
		final int size = 10;
		for(int i = 0; i < size; i++) {
			ViewHolder holder = (ViewHolder) ((View)viewPool.get(i)).getTag();
			holder.position = -1;
		}
		notifyDataSetChanged();
	}
	
	public final void setSelectedPosition(int position) {
		selectedPosition = position;
		resetHolders();
	}
	
	public final void setItems(ArrayList list) {
		items = list;
		resetHolders();
	}
	
	@Override
	public final int getCount() {
		if(items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final int size = 10;
		// Double modulo keeps the index in 0 to 9 even for negative positions.
		int index = (position % size + size) % size;
		convertView = (View) viewPool.get(index);
		holder = (ViewHolder) convertView.getTag();
		// With more than ten rows on screen, the pooled row can still show another position: this
		// position then gets a new row, which takes that one's place in the pool.
		if (convertView.getParent() != null && position != holder.position) {
			holder = new ViewHolder(this);
			convertView = inflater.inflate(R.layout.list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.id_list_item_name);
			holder.image = (ImageView) convertView.findViewById(R.id.id_list_item_image);
			holder.favoritesView = (TextView) convertView.findViewById(R.id.id_list_item_favorites);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.id_list_item_layout);
			holder.position = -1;
			convertView.setTag(holder);
			viewPool.set(index, convertView);
		}
		// A row is rebound only when it last showed a different position, so changes to the same
		// item need resetHolders.
		if(position != holder.position) {
			holder.position = position;
			holder.nameView.setText(((CallShowItem)items.get(position)).getImageName());
			holder.favoritesView.setText(" " + ((CallShowItem)items.get(position)).getFavoritesNumber());
			((CallShowItem)items.get(position)).loadThumb(holder.image);
			if(selectedPosition == position) {
				holder.layout.setBackgroundColor(selectedColor);
				// The selection is cleared after painting once, so a later rebind of that row
				// shows normalColor.
				selectedPosition = -1;
			} else {
				holder.layout.setBackgroundColor(normalColor);
			}
		}
		return convertView;
	}

}
