/*
 * A ListView that owns a CallListAdapter created along with it and reports taps as positions.
 * setItems attaches that adapter on first use and hands it the item list. An item click marks the
 * position in the adapter and then passes it to the OnPositionChangedListener, if one is set.
 */
package com.seldador.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ImageListView extends ListView implements AdapterView.OnItemClickListener {
    private CallListAdapter adapter;

    private OnPositionChangedListener listener;

    public ImageListView(Context context) {
        this(context, null);
    }

    public ImageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new CallListAdapter(context);
        // Divider height is given in pixels.
        setDividerHeight(5);

        this.setOnItemClickListener(this);
    }

    public final void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public final void setItems(ArrayList items) {
        // The adapter is attached on the first setItems only. Later calls just replace its items.
        if (getAdapter() == null) {
            setAdapter(adapter);
        }

        adapter.setItems(items);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // adapter is assigned in the constructor, so the selection is updated on every click,
        // before the listener is told.
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }

        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }
}
