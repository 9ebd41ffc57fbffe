/*
 * Base screen for a paged image list. onCreate wires the back button, the list and the pull-down
 * view to this activity and shows a loading dialog; subclasses then call loadPage with their list
 * type. A pull-down restarts at offset 0 and a pull-up advances the offset by pageCount, but only
 * while no load is in flight. Each path builds a request URL and hands it to a ListTask that
 * reports back through handler. The static helpers give code holding only an activity reference a
 * way to clear loading, reset the offset or step back a page.
 */
package com.seldador.callshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.seldador.callshow.core.CallShowItem;
import com.seldador.callshow.core.ListTask;
import com.seldador.callshow.net.DialogFactory;
import com.seldador.callshow.view.DirectionButton;
import com.seldador.callshow.view.ImageListView;
import com.seldador.callshow.view.MoveTextView;
import com.seldador.callshow.view.OnPositionChangedListener;
import com.seldador.callshow.view.OnPullDownStateListener;
import com.seldador.callshow.view.PullListener;
import com.seldador.callshow.view.SimplePullDownView;

import java.util.ArrayList;

public class BaseActivity extends Activity implements PullListener,
		OnPositionChangedListener, OnPullDownStateListener {
	private DirectionButton directionButton;
	ImageListView imageListView;
	/**
	 * Raw list read as CallShowItem by position in onPositionChanged, so its order must match the
	 * rows shown in imageListView.
	 */
	ArrayList items = new ArrayList();
	private ListTask loadTask = null;
	private int pageOffset = 0;
	private int pageCount = 10;
	/**
	 * Blocks both pull handlers while a request runs; loadPage sets it, and in this class only
	 * stopLoading clears it.
	 */
	boolean loading = false;
	/**
	 * Records whether the pending load came from a pull-down (true) or a pull-up (false); this
	 * class never reads it.
	 */
	boolean refreshing = false;
	private int listType = 1;
	private MoveTextView titleView;
	private LinearLayout headerLayout;

	SimplePullDownView pullDownView;
	public Handler handler = new BaseActivityHandler(this);
	Dialog loadingDialog;

	static void stopLoading(BaseActivity activity) {
		activity.loading = false;
	}

	static void resetPageOffset(BaseActivity activity) {
		activity.pageOffset = 0;
	}

	/**
	 * Undoes the step taken by onPullUp, for example taking the offset from 20 back to 10 when
	 * pageCount is 10.
	 */
	static void previousPage(BaseActivity activity) {
		activity.pageOffset -= activity.pageCount;
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.in_left_to_right,
				R.anim.out_left_to_right);
	}

	@Override
	public final void onPullDown() {
		// Ignored while loading, so a second pull cannot start a parallel request or move the
		// offset twice.
		if (!loading) {
			refreshing = true;
			loading = true;
			pageOffset = 0;
			loadPage(listType);
		}
	}

	/**
	 * Stores listType so that later pulls reuse it, marks loading, then runs ListTask on the built
	 * URL.
	 */
	protected final void loadPage(int listType) {
		this.listType = listType;
		loading = true;
		// With pageOffset 20 and listType 2 the path becomes
		// /getImages.do?page=20&pageCount=10&type=2, appended to the base URL; the first '=' is
		// the one after page.
		StringBuilder builder = new StringBuilder("/getImages.do?page=&pageCount=10&type=");
		// the page offset goes right after the first '='
		builder.insert(
				builder.toString().indexOf("=") + 1,
				pageOffset);
		loadTask = new ListTask(handler);
		loadTask.execute(new String[] { PhoneApplication.getBaseUrl() + builder.toString()
				+ this.listType });
	}

	@Override
	public final void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.id_back_button:
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onPullUp() {
		if (!loading) {
			loading = true;
			refreshing = false;
			// Moves forward one page before loading; for example offset 10 becomes 20 with
			// pageCount 10.
			pageOffset += pageCount;
			loadPage(listType);
		}
	}

	protected final void setTitleText(int resId) {
		titleView.showText(resId);
	}

	protected final void setHeaderColor(int color) {
		headerLayout.setBackgroundColor(color);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);
		directionButton = (DirectionButton) findViewById(R.id.id_back_button);
		imageListView = (ImageListView) findViewById(R.id.id_list_main);
		titleView = (MoveTextView) findViewById(R.id.id_move_title);
		headerLayout = (LinearLayout) findViewById(R.id.id_base_layout);
		pullDownView = (SimplePullDownView) findViewById(R.id.id_pull_down_view);
		imageListView.setOnPositionChangedListener(this);
		directionButton.initDirection();
		directionButton.setClickListener(this);
		pullDownView.setOnPullDownStateListener(this);
		// Shown right away, because subclasses start their first loadPage just after
		// super.onCreate returns.
		loadingDialog = DialogFactory.createInfoDialog(this,
				R.layout.load_dialog_layout, 0, 0);
		loadingDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			break;
		}
		// Returning true consumes every key, so back always goes through closeActivity and other
		// keys get no default handling.
		return true;
	}

	@Override
	public final void onPositionChanged(int position) {
		// Sends the extras download_url, file_name and file_id, which ItemShowActivity reads in
		// its onCreate.
		Intent intent = new Intent(BaseActivity.this, ItemShowActivity.class);
		intent.putExtra("download_url", ((CallShowItem) items
				.get(position)).getThumbUrl());
		intent.putExtra("file_name", ((CallShowItem) items
				.get(position)).getImageName());
		intent.putExtra("file_id", ((CallShowItem) items.get(position))
				.getId());
		startActivity(intent);
		overridePendingTransition(R.anim.in_right_to_left,
				R.anim.out_right_to_left);
	}
}
