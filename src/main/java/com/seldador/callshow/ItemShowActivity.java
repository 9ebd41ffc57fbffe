/*
 * Displays one image or GIF named by intent extras and offers a four-entry menu: store its cache
 * name under the settings key incoming or calling, add it to or remove it from favorites, or close
 * the menu. onCreate derives a short cache name from the URL, reads the cache through FileUtil,
 * and downloads with ImageLoadTask only when nothing is cached. Menu actions need a non-zero user
 * id, otherwise a login dialog opens, and ringState -1, otherwise a VIP dialog tied to
 * PhoneApplication.points opens. Points are refreshed from AppConnect on resume, and server
 * replies arrive through handler.
 */
package com.seldador.callshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldador.callshow.core.MapTask;
import com.seldador.callshow.net.ApiUtils;
import com.seldador.callshow.net.DialogFactory;
import com.seldador.callshow.net.FileUtil;
import com.seldador.callshow.net.HttpHelper;
import com.seldador.callshow.net.ToastUtil;
import com.seldador.callshow.view.GifView;
import com.seldador.callshow.view.MenuView;
import com.seldador.callshow.view.OnIndexChangedListener;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ItemShowActivity extends Activity implements View.OnClickListener,
		OnIndexChangedListener, UpdatePointsNotifier {
	private MenuView menuView;
	GifView gifView;
	ImageView imageView;
	private ImageLoadTask downloadTask;
	private String downloadUrl, fileName;
	Bitmap bitmap;
	Dialog loginDialog;
	private TextView infoText,goldInfoText;
	private Button loginButton,getGoldButton, openVipButton;
	Dialog loadingDialog,vipDialog;
	boolean isGif = false;
	private int fileId = -1;
	boolean deleteMode = false;
	boolean loaded = false;
	/**
	 * Static, so it keeps the last computed cache name across instances; onIndexChanged saves
	 * whatever value it holds.
	 */
	static String fileBaseName = "def";
	/**
	 * Indexes 0 to 3 line up with the cases in onIndexChanged.
	 */
	private int[] menuTitles = new int[] { R.string.calls_str,R.string.outgoing_str,
			R.string.favorites_str,R.string.back_str };
	private Handler handler = new ItemShowHandler(this);


	/**
	 * Removes backslashes, slashes, dots and underscores so a URL fragment can serve as a file
	 * name; for example "ab/c_d.e" becomes "abcde".
	 */
	private static String sanitizeName(String name) {
		return name.replace("\\", "").replace("/","").replace(".", "").replace("_", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_show_layout);
		menuView = (MenuView) findViewById(R.id.id_menu_view);
		gifView = (GifView) findViewById(R.id.id_item_gif_view);
		imageView = (ImageView) findViewById(R.id.id_item_image_view);
		downloadUrl = getIntent().getStringExtra("download_url");
		fileName = getIntent().getStringExtra("file_name");
		fileId = getIntent().getIntExtra("file_id", -1);
		deleteMode = getIntent().getBooleanExtra("delete_file", false);
		menuView.setMenuTitle(fileName);
		menuView.setMenuItems(menuTitles);
		menuView.initMenu();
		menuView.setOnIndexChangedListener(this);
		loadingDialog = DialogFactory.createInfoDialog(this, R.layout.load_dialog_layout, 0, 0);
		loadingDialog.setCancelable(false);
		downloadTask = new ImageLoadTask(this);
		if (deleteMode)
			menuTitles[2] = R.string.delete;
		if (downloadUrl != null) {
			// the cache name is taken from the tail of the url
			if (downloadUrl.length() > 20) {
				// Keeps the 15 characters that end 5 before the end; a 30-character URL gives
				// substring(10, 25).
				fileBaseName = sanitizeName(downloadUrl.substring(
						downloadUrl.length() - 20,
						downloadUrl.length() - 5));
			} else {
				// Shorter URLs keep up to 7 characters that end 5 before the end; length 15 gives
				// substring(3, 10), and start is clamped to 0 below length 12.
				fileBaseName = sanitizeName(downloadUrl.substring(
						Math.max(0, downloadUrl.length() - 12),
						downloadUrl.length() - 5));
			}
			if (downloadUrl.endsWith("gif")) {
				// The suffixes ".g" and ".p" keep GIF and still-image cache names apart even when
				// their stems match.
				fileBaseName += ".g";
				isGif = true;
				InputStream gifInputStream = FileUtil.openImageStream(fileBaseName);
				// A null stream means there is no cached copy, so the download runs and loaded
				// stays false here, which keeps the menu key inert.
				if (gifInputStream != null) {
					gifView.load(gifInputStream);
					loaded = true;
				} else
					downloadTask.execute(new String[] { HttpHelper.buildImageUrl(downloadUrl) });
			} else {
				fileBaseName += ".p";
				isGif = false;
				bitmap = FileUtil.loadBitmap(fileBaseName);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					loaded = true;
				} else
					downloadTask.execute(new String[] { HttpHelper.buildImageUrl(downloadUrl) });
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles only a bitmap that is not already recycled, then stops and releases the GIF
		// view.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		gifView.stop();
		gifView.release();
	}

	final void exitActivity() {
		finish();
		overridePendingTransition(R.anim.in_left_to_right,
				R.anim.out_left_to_right);
	}
	
	private void showLoginDialog() {
		// Built once and reused; it has the same layout and behavior as the login dialog in
		// FavoritesActivity.
		if(loginDialog==null){
		   loginDialog = DialogFactory.createDialog(this, R.layout.login_dialog_layout);
		   infoText = (TextView)loginDialog.findViewById(R.id.id_reqister_info);
			loginButton = (Button)loginDialog.findViewById(R.id.id_login_button);
			loginButton.setOnClickListener(this);
		}
		if(!loginDialog.isShowing()){
			infoText.setText(R.string.rapid_registered);
			loginButton.setEnabled(true);
			loginDialog.show();
		}
	}
	
	private void showVipDialog() {
		if(vipDialog==null){
		   vipDialog = DialogFactory.createDialog(this, R.layout.open_vip_dialog_layout);
		   goldInfoText = (TextView)vipDialog.findViewById(R.id.id_gold_info_text);
			getGoldButton= (Button)vipDialog.findViewById(R.id.id_get_gold);
			openVipButton = (Button)vipDialog.findViewById(R.id.id_open_vip);
			openVipButton.setOnClickListener(this);
			getGoldButton.setOnClickListener(this);
		}
		// The text is rebuilt on every call, so it shows the current points even when the dialog
		// already exists.
		Resources res = this.getResources();
		String tip1 = res.getString(R.string.current_gold);
		int points = PhoneApplication.points;
		String gold = res.getString(R.string.gold);
		String tip2 = res.getString(R.string.gold_info);
		goldInfoText.setText(tip1+points+gold+tip2);
		if(!vipDialog.isShowing()){
			
			// Opening VIP needs at least 5 points, the same threshold onClick checks again before
			// sending the request.
			if(PhoneApplication.points>=5){
				openVipButton.setEnabled(true);
			}else{
				openVipButton.setEnabled(false);
			}
			vipDialog.show();
		}
	}
	
	@Override
	public final void onIndexChanged(int position) {
		switch (position) {
		case 0:
			// Every action except back needs a non-zero user id and ringState -1; with a user but
			// another ringState, the VIP dialog opens instead.
			if (PhoneApplication.userId == 0) {
				showLoginDialog();
			} else if (PhoneApplication.ringState==-1) {
				// Stores the cache name derived in onCreate, not the download URL.
				PhoneApplication.putSetting("incoming", fileBaseName);
				ToastUtil.showToast(this, R.string.set_success);
			}else{
				showVipDialog();
			}
			menuView.hideMenu();
			break;
		case 1:
			// In delete mode removal is sent without the login or ringState checks; fileId -1
			// means no id was passed, so nothing is sent.
			if (deleteMode) {
				if (fileId != -1) {
					ApiUtils.updateFavorite(handler, deleteMode, fileId);
					// Shown only if not already visible, so repeated taps do not stack dialogs.
					if (loadingDialog != null && !loadingDialog.isShowing())
						loadingDialog.show();
				}
			} else{
				if (PhoneApplication.userId == 0) {
					showLoginDialog();
				}else if(PhoneApplication.ringState==-1){
					if (fileId != -1) {
						ApiUtils.updateFavorite(handler, deleteMode, fileId);
						if (loadingDialog != null && !loadingDialog.isShowing())
							loadingDialog.show();
					}
				}else{
					showVipDialog();
				}
			}
			menuView.hideMenu();
			break;
		case 2:
			if (PhoneApplication.userId == 0) {
				showLoginDialog();
			} else if (PhoneApplication.ringState==-1) {
				PhoneApplication.putSetting("calling", fileBaseName);
				ToastUtil.showToast(this, R.string.set_success);
			}else{
				showVipDialog();
			}
			menuView.hideMenu();
			break;
		case 3:
			menuView.hideMenu();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_login_button:
			ApiUtils.requestAddUser(handler,1);
			infoText.setText(R.string.registering);
			loginButton.setEnabled(false);
			break;
		case R.id.id_get_gold:
			if(vipDialog!=null&&vipDialog.isShowing())
				vipDialog.cancel();
			// Closes the VIP dialog before AppConnect shows its offers.
			AppConnect.getInstance( this).showOffers(this);
			break;
		case R.id.id_open_vip:
			// The phone number from ApiUtils decides whether a request is sent but is not sent
			// itself; the POST carries PhoneApplication.userId.
			if(PhoneApplication.points>=5){
				String userId = ApiUtils.getPhoneNumber();
				
				if(userId!=null){
					MapTask task = new MapTask(handler,3);
					
					StringBuilder builder = new StringBuilder(PhoneApplication.getApiUrl());
					builder.append( "/openVip.do");
					// MapTask takes a map holding the target under "url" and a nested "params" map
					// with userid; it runs with handler and the value 3.
					Map post = new HashMap();
					Map params = new HashMap();
					post.put("url", builder.toString());
					params.put("userid", PhoneApplication.userId+"");
					post.put("params", params);
					task.execute(new Map[] { post });
				}
					
			}
			break;
		}	
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu opens only after an image has been shown.
			if (loaded)
				menuView.showMenu();
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open menu first and leaves the screen only on a later press.
			if (menuView.isMenuShowing())
				menuView.hideMenu();
			else
				exitActivity();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Fetches points only when ringState is not -1, the case in which actions lead to the VIP
		// dialog; the reply lands in getUpdatePoints.
		if(PhoneApplication.ringState!=-1){
			AppConnect.getInstance(this).getPoints(this);
		}
		super.onResume();
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// A total of 0 is ignored, so a zero reply never overwrites the points already known.
		if(pointTotal!=0)
			PhoneApplication.points = pointTotal;
		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.e("CallShow","get Points error!!"+error);
		
	}
	
	

}
