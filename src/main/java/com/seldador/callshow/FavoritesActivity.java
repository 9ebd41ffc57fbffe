/*
 * Shows the current user's favorites in an image list, fetched by a ListTask request keyed by
 * PhoneApplication.userId. When no user id is set (0), onResume and pull-down open a login dialog
 * whose button starts registration through ApiUtils instead of loading. needRefresh decides
 * whether onResume reloads the list. Tapping a row opens ItemShowActivity in delete mode and waits
 * for its result; pull-up is disabled and does nothing.
 */
package com.seldador.callshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldador.callshow.core.CallShowItem;
import com.seldador.callshow.core.ListTask;
import com.seldador.callshow.net.ApiUtils;
import com.seldador.callshow.net.DialogFactory;
import com.seldador.callshow.view.DirectionButton;
import com.seldador.callshow.view.ImageListView;
import com.seldador.callshow.view.OnPositionChangedListener;
import com.seldador.callshow.view.OnPullDownStateListener;
import com.seldador.callshow.view.PullListener;
import com.seldador.callshow.view.SimplePullDownView;

import java.util.ArrayList;

public class FavoritesActivity extends Activity implements View.OnClickListener,PullListener, OnPositionChangedListener, OnPullDownStateListener{
	private DirectionButton backButton;
	ImageListView listView;
	/**
	 * Read as CallShowItem by row position in onPositionChanged.
	 */
	public ArrayList favorites = new ArrayList();
	public ListTask loadTask = null;
	private String favoritesUrl = "/getFavoritesByUserId.do?userId=";
	/**
	 * Starts true so that the first onResume loads; after that onActivityResult sets it, and it is
	 * cleared once a reload has started.
	 */
	private boolean needRefresh = true;
	private Button loginButton;
	private Handler handler = new FavoritesHandler(this);
	Dialog loadingDialog;
	SimplePullDownView pullDownView;
	Dialog loginDialog;
	private TextView infoText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_layout);
		backButton = (DirectionButton)findViewById(R.id.id_back_button);
		listView = (ImageListView)findViewById(R.id.id_list_main);
		listView.setOnPositionChangedListener(this);
		backButton.initDirection();
		backButton.setClickListener(this);
		loadingDialog = DialogFactory.createInfoDialog(this,R.layout.load_dialog_layout, 0, 0);
		// The dialog is shown only when a load will follow in onResume; with no user the login
		// dialog appears instead.
		if(PhoneApplication.userId!=0)
			loadingDialog.show();
		pullDownView = (SimplePullDownView)findViewById(R.id.id_favorites_pull_down_view);
		pullDownView.setOnPullDownStateListener(this);
		pullDownView.setPullUpEnabled(false);
	}
	
	private void closeScreen() {
		finish();
		overridePendingTransition(R.anim.in_left_to_right, R.anim.out_left_to_right);
	}

	/**
	 * Reloads whenever a user id is set, and asks for login when none is.
	 */
	@Override
	public final void onPullDown() {
		// Ignores needRefresh, so every pull-down reloads while a user id is set.
		if (PhoneApplication.userId != 0) {
			loadTask = new ListTask(handler);
			loadTask.execute(new String[] { PhoneApplication.getBaseUrl() + favoritesUrl
					+ PhoneApplication.userId });
		} else {
			showLoginDialog();
		}
	       
	}

	private void showLoginDialog() {
		// The dialog and its views are built once and then reused; infoText and loginButton are
		// only set after this first call.
		if(loginDialog==null){
		   loginDialog = DialogFactory.createDialog(this, R.layout.login_dialog_layout);
		   infoText = (TextView)loginDialog.findViewById(R.id.id_reqister_info);
			loginButton = (Button)loginDialog.findViewById(R.id.id_login_button);
			loginButton.setOnClickListener(this);
		}
		// Restores the text and re-enables the button each time the dialog reopens, undoing what
		// onClick set while registering.
		if(!loginDialog.isShowing()){
			infoText.setText(R.string.rapid_registered);
			loginButton.setEnabled(true);
			loginDialog.show();
		}
	}
	@Override
	public final void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.id_back_button:
			closeScreen();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onPullUp() {

	}

	@Override
	public final void onPositionChanged(int position) {
		Intent intent = new Intent(FavoritesActivity.this,ItemShowActivity.class);
		intent.putExtra("delete_file", true);
		intent.putExtra("download_url", ((CallShowItem)favorites.get(position)).getThumbUrl());
		intent.putExtra("file_name",((CallShowItem)favorites.get(position)).getImageName());
		intent.putExtra("file_id",((CallShowItem)favorites.get(position)).getId());
		// Request code 0 is never checked; onActivityResult looks only at resultCode.
		startActivityForResult(intent,0);
	    overridePendingTransition(R.anim.in_right_to_left,R.anim.out_right_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before onResume when this screen returns, so the flag set here decides whether that
		// onResume reloads; any result other than RESULT_OK keeps the current list.
		if (resultCode == RESULT_OK)
			needRefresh = true;
		else
			needRefresh = false;
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_login_button:
			// Starts registration with argument 1 and locks the button until the dialog is
			// reopened; the outcome comes back through handler.
			ApiUtils.requestAddUser(handler,1);
			infoText.setText(R.string.registering);
			loginButton.setEnabled(false);
			break;
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeScreen();
			break;
		}
		// Consumes every key, so back always leaves through closeScreen with its slide animation.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the screen keeps prompting for login until a user id exists.
		if (PhoneApplication.userId != 0) {
			if (needRefresh) {
				loadTask = new ListTask(handler);
				loadTask.execute(new String[] { PhoneApplication.getBaseUrl() + favoritesUrl
						+ PhoneApplication.userId });
				needRefresh = false;
			}
		} else {
			showLoginDialog();
		}
	}
}
