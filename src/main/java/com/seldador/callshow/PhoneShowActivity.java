/*
 * Runs the launcher screen. onCreate shows a loading layout, reads the saved user id and identity
 * state, measures the screen and starts SystemBootService. It then posts a delayed message 0 to
 * the handler and either sends the login request or shows a network tips dialog. initMainViews
 * builds the home layout from the inflated main layout. Tiles open category screens through
 * onFlip, and preview images open ItemShowActivity through onClick, with fields such as
 * updateChecked, downloadPath and counts shared between these callbacks.
 */
package com.seldador.callshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldador.callshow.core.ApkDownloadTask;
import com.seldador.callshow.core.CallShowItem;
import com.seldador.callshow.core.HomeList;
import com.seldador.callshow.core.StatusResponse;
import com.seldador.callshow.core.StatusTask;
import com.seldador.callshow.net.ApiUtils;
import com.seldador.callshow.net.BitmapUtil;
import com.seldador.callshow.net.DialogFactory;
import com.seldador.callshow.net.FileUtil;
import com.seldador.callshow.net.SystemUtil;
import com.seldador.callshow.service.SystemBootService;
import com.seldador.callshow.view.FlipImageView;
import com.seldador.callshow.view.OnFlipListener;
import com.seldador.callshow.view.ShowTitleView;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PhoneShowActivity extends Activity implements OnClickListener, OnFlipListener, UpdatePointsNotifier {
    public static int uid = 0;

    /**
     * Each drawable id doubles as its ImageView's id, so onClick maps a tapped preview back to an
     * item index 0 to 7 for openItem.
     */
    int[] homeImageIds = new int[] { R.drawable.home_image_0,
            R.drawable.home_image_1, R.drawable.home_image_2,
            R.drawable.home_image_3, R.drawable.home_image_4,
            R.drawable.home_image_5, R.drawable.home_image_6,
            R.drawable.home_image_7 };
    private LayoutInflater layoutInflater;
    RelativeLayout mainLayout;
    LinearLayout itemLayout;
    LinearLayout titleLayout;
    LinearLayout dialogButtonLayout;
    ShowTitleView titleView;
    DisplayMetrics displayMetrics;
    Button exitButton;
    Dialog exitDialog;
    Dialog networkDialog;
    Dialog downloadDialog;
    private Button okButton;
    private Button cancelButton;
    ProgressBar downloadProgressBar;
    TextView downloadProgressText;
    Button downloadDialogButton;
    Button updateButton;
    /**
     * Read in onFlip by the keys "dynamic" and "static" and passed on as the "count" extra; a
     * missing key gives a null extra.
     */
    Map counts = new HashMap();
    Dialog loginDialog;
    /**
     * Set once initMainViews has built the home layout.
     */
    boolean initialized = false;
    /**
     * Set when a login request is sent. onResume retries the login only while it is false, which
     * happens when onCreate found no network.
     */
    private boolean loginStarted = false;
    /**
     * While true, flipping a tile opens its screen. After requireUpdate sets it false, every flip
     * shows the download dialog instead.
     */
    boolean updateChecked = true;
    /**
     * Server-relative path of the update package, appended to getServerUrl when the download
     * button is pressed.
     */
    String downloadPath = "";
    /**
     * Pixel gap used in tile sizing; margins of spacing / 4, that is 2 px on each side, add up to
     * spacing across a tile.
     */
    static int spacing = 8;
    private String userName;
    private HomeList dataSource;
    private TextView loginInfoText;
    private Button loginButton;
    StatusResponse statusResponse;
    /**
     * Measured in onCreate and subtracted from the screen height whenever tiles are sized.
     */
    static int statusBarHeight;
    /**
     * Passed to StatusTask, ApkDownloadTask and ApiUtils.requestAddUser, and given the delayed
     * message 0 in onCreate.
     */
    Handler handler = new CallHandler(this);

    /**
     * Builds one clickable preview that shares its row equally with its neighbour through weight
     * 1. The bitmap is scaled to half the screen width less 10 px while keeping its decoded
     * height; a 720 px wide screen gives (720 - 10) / 2 = 355 px.
     */
    final View createImageView(int id, int resourceId) {
        ImageView imageView = new ImageView(this);
        imageView.setId(id);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(2, 2, 2, 2);
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutParams);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        bitmap = BitmapUtil.scaleBitmap(bitmap, (this.displayMetrics.widthPixels - 10) / 2, bitmap.getHeight());
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(this);
        return imageView;
    }

    /**
     * Sends the init-login request through a StatusTask reporting to handler. The URL always
     * carries the URL-encoded app and market names, with a leading name parameter when userName is
     * set. With no name it reads base + "/initlogin.do?appname=...&market=...".
     */
    private void startLogin() {
        this.loginStarted = true;
        StatusTask statusTask = new StatusTask(this.handler);
        StringBuilder sb = new StringBuilder(PhoneApplication.getBaseUrl()).append("/initlogin.do");
        if (this.userName != null) {
            sb.append("?name=" + this.userName)
                    .append("&appname=" + URLEncoder.encode(PhoneApplication.appName))
                    .append("&market=" + URLEncoder.encode(PhoneApplication.marketName));
        } else {
            sb.append("?appname=" + URLEncoder.encode(PhoneApplication.appName))
                    .append("&market=" + URLEncoder.encode(PhoneApplication.marketName));
        }

        statusTask.execute(new String[] { sb.toString() });
    }

    /**
     * Passes the item's thumb URL as "download_url", its image name as "file_name" and its id as
     * "file_id". The index must lie within the list returned by dataSource.getItems().
     */
    private void openItem(int index) {
        Intent intent = new Intent(this, ItemShowActivity.class);
        intent.putExtra("download_url",
                ((CallShowItem) this.dataSource.getItems().get(index)).getThumbUrl());
        intent.putExtra("file_name",
                ((CallShowItem) this.dataSource.getItems().get(index)).getImageName());
        intent.putExtra("file_id",
                ((CallShowItem) this.dataSource.getItems().get(index)).getId());
        startActivity(intent);
        overridePendingTransition(R.anim.in_right_to_left, R.anim.out_right_to_left);
    }

    /**
     * Closes whichever of the exit and network dialogs is showing before finish(), so neither
     * stays attached to the finishing activity.
     */
    private void exitApp() {
        if ((this.exitDialog != null) && (this.exitDialog.isShowing())) {
            this.exitDialog.cancel();
        }
        if ((this.networkDialog != null) && (this.networkDialog.isShowing())) {
            this.networkDialog.cancel();
        }

        finish();

        overridePendingTransition(R.anim.push_up_out, R.anim.scale_in);
    }

    // Builds the home screen: the title view, the four category tiles and the preview image rows.
    static void initMainViews(PhoneShowActivity activity) {
        activity.initialized = true;
        activity.titleLayout = (LinearLayout) activity.mainLayout.findViewById(R.id.id_title_show_layout);
        activity.itemLayout = (LinearLayout) activity.mainLayout.findViewById(R.id.id_item_layout);
        activity.titleView = new ShowTitleView(activity);
        // The title spans the screen width less spacing and a quarter of the height below the
        // status bar. A 720x1280 screen with a 50 px bar gives 712 by (1280 - 50 - 4) / 4 = 306
        // px.
        LayoutParams titleParams = new LayoutParams(activity.displayMetrics.widthPixels - spacing,
                (activity.displayMetrics.heightPixels - statusBarHeight - spacing / 2) / 4);
        titleParams.setMargins(spacing / 4, spacing / 4, spacing / 4, spacing / 4);
        activity.titleView.setLayoutParams(titleParams);
        activity.titleLayout.addView(activity.titleView);

        LinearLayout topContainer = activity.itemLayout;
        FlipImageView topView = new FlipImageView(activity);
        Bitmap topBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.top);
        LayoutParams topParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topParams.setMargins(spacing / 4, spacing / 4, spacing / 4, spacing / 4);
        // Same width as the title, but 2 * spacing is subtracted before dividing by four, so the
        // same screen gives (1280 - 50 - 16) / 4 = 303 px.
        topView.setImageBitmap(BitmapUtil.scaleBitmap(topBitmap, activity.displayMetrics.widthPixels - spacing,
                (activity.displayMetrics.heightPixels - statusBarHeight - spacing * 2) / 4));
        topView.setScaleType(ScaleType.MATRIX);
        topView.setLayoutParams(topParams);
        // onFlip switches on this view id, so it must stay the drawable id.
        topView.setId(R.drawable.top);
        topView.setOnFlipListener(activity);
        topContainer.addView(topView);

        LinearLayout tileContainer = activity.itemLayout;
        LinearLayout tileRow = new LinearLayout(activity);
        tileRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout leftColumn = new LinearLayout(activity);
        leftColumn.setOrientation(LinearLayout.VERTICAL);

        FlipImageView leftTopView = new FlipImageView(activity);
        Bitmap leftTopBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.left_top);
        LayoutParams leftTopParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftTopParams.setMargins(spacing / 4, spacing / 4, spacing / 4, spacing / 4);
        // Left tiles take three fifths of the width less spacing, e.g. 712 * 3 / 5 = 427 px, and
        // the same quarter height as the top tile.
        leftTopView.setImageBitmap(BitmapUtil.scaleBitmap(leftTopBitmap,
                (activity.displayMetrics.widthPixels - spacing) * 3 / 5,
                (activity.displayMetrics.heightPixels - statusBarHeight - spacing * 2) / 4));
        leftTopView.setScaleType(ScaleType.MATRIX);
        leftTopView.setLayoutParams(leftTopParams);
        leftTopView.setId(R.drawable.left_top);
        leftTopView.setOnFlipListener(activity);

        FlipImageView leftBottomView = new FlipImageView(activity);
        Bitmap leftBottomBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.left_bottom);
        LayoutParams leftBottomParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftBottomParams.setMargins(spacing / 4, spacing / 4, spacing / 4, spacing / 4);
        leftBottomView.setImageBitmap(BitmapUtil.scaleBitmap(leftBottomBitmap,
                (activity.displayMetrics.widthPixels - spacing) * 3 / 5,
                (activity.displayMetrics.heightPixels - statusBarHeight - spacing * 2) / 4));
        leftBottomView.setScaleType(ScaleType.MATRIX);
        leftBottomView.setLayoutParams(leftBottomParams);
        leftBottomView.setId(R.drawable.left_bottom);
        leftBottomView.setOnFlipListener(activity);
        leftColumn.addView(leftTopView);
        leftColumn.addView(leftBottomView);

        FlipImageView rightView = new FlipImageView(activity);
        Bitmap rightBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.right);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(spacing / 4, spacing / 4, spacing / 4, spacing / 4);
        // The right tile takes the other two fifths, e.g. 712 * 2 / 5 = 284 px, and half the free
        // height, (1280 - 50 - 12) / 2 = 609 px, about the height of both left tiles.
        rightView.setImageBitmap(BitmapUtil.scaleBitmap(rightBitmap,
                (activity.displayMetrics.widthPixels - spacing) * 2 / 5,
                (activity.displayMetrics.heightPixels - statusBarHeight - spacing * 3 / 2) / 2));
        rightView.setScaleType(ScaleType.MATRIX);
        rightView.setLayoutParams(rightParams);
        rightView.setId(R.drawable.right);
        rightView.setOnFlipListener(activity);
        tileRow.addView(leftColumn);
        tileRow.addView(rightView);
        tileContainer.addView(tileRow);

        // two preview images per row
        for (int i = 0; i < activity.homeImageIds.length / 2; i++) {
            LinearLayout imageRow = new LinearLayout(activity);
            imageRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            imageRow.setOrientation(LinearLayout.HORIZONTAL);
            // Row i shows previews 2i and 2i+1, so eight ids give four rows; the rows go into
            // titleView, not itemLayout.
            imageRow.addView(activity.createImageView(activity.homeImageIds[i * 2], activity.homeImageIds[i * 2]));
            imageRow.addView(activity.createImageView(activity.homeImageIds[i * 2 + 1],
                    activity.homeImageIds[i * 2 + 1]));
            activity.titleView.addView(imageRow);
        }
        // Replaces the loading layout that onCreate set.
        activity.setContentView(activity.mainLayout);
        // Offers registration only when no user id is saved and the network tips dialog is not up.
        // onResume offers it again after closing that dialog.
        if (PhoneApplication.userId == 0
                && (activity.networkDialog == null || !activity.networkDialog.isShowing())) {
            activity.showLoginDialog();
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. Each showing resets the info text
     * and re-enables the button that a login click disabled in onClick.
     */
    final void showLoginDialog() {
        if (this.loginDialog == null) {
            this.loginDialog = DialogFactory.createDialog(this, R.layout.login_dialog_layout);
            this.loginInfoText = ((TextView) this.loginDialog.findViewById(R.id.id_reqister_info));
            this.loginButton = ((Button) this.loginDialog.findViewById(R.id.id_login_button));
            this.loginButton.setOnClickListener(this);
        }
        if (!this.loginDialog.isShowing()) {
            this.loginInfoText.setText(R.string.rapid_registered);
            this.loginButton.setEnabled(true);
            this.loginDialog.show();
        }
    }

    /**
     * Puts onFlip into update mode, where tiles show the download dialog.
     */
    static void requireUpdate(PhoneShowActivity activity) {
        activity.updateChecked = false;
    }

    /**
     * Creates the download dialog and keeps its progress views and buttons in fields. Must run
     * before onFlip in update mode shows the dialog and before onClick's download and update cases
     * use these fields.
     */
    static void initDownloadDialog(PhoneShowActivity activity) {
        activity.downloadDialog = DialogFactory.createDownloadDialog(activity);
        activity.downloadProgressText = (TextView) activity.downloadDialog
                .findViewById(R.id.id_download_progress_value);
        activity.downloadDialogButton = (Button) activity.downloadDialog.findViewById(R.id.id_dialog_dowload);
        activity.exitButton = (Button) activity.downloadDialog.findViewById(R.id.id_dialog_exit);
        activity.updateButton = (Button) activity.downloadDialog.findViewById(R.id.id_update_button);
        activity.downloadProgressBar = (ProgressBar) activity.downloadDialog.findViewById(R.id.id_download_progress);
        activity.dialogButtonLayout = (LinearLayout) activity.downloadDialog
                .findViewById(R.id.id_button_dialog_linearlayout);
        activity.downloadDialogButton.setOnClickListener(activity);
        activity.exitButton.setOnClickListener(activity);
        activity.updateButton.setOnClickListener(activity);
    }

    /**
     * Left top opens DynamicActivity and left bottom StaticActivity, each with its count. Top
     * opens FavoritesActivity and right opens BoutiqueActivity. An unknown id leaves intent null,
     * and nothing is started.
     */
    @Override
    public final void onFlip(View childView) {
        if (!this.updateChecked) {
            if (!this.downloadDialog.isShowing()) {
                this.downloadDialog.show();
            }
        } else {
            Intent intent = null;
            switch (childView.getId()) {
            case R.drawable.left_top:
                intent = new Intent(this, DynamicActivity.class);
                intent.putExtra("count", (Serializable) this.counts.get("dynamic"));
                break;
            case R.drawable.left_bottom:
                intent = new Intent(this, StaticActivity.class);
                intent.putExtra("count", (Serializable) this.counts.get("static"));
                break;
            case R.drawable.top:
                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.drawable.right:
                intent = new Intent(this, BoutiqueActivity.class);
            }

            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.in_right_to_left, R.anim.out_right_to_left);
            }
        }
    }

    /**
     * A total of 0 leaves PhoneApplication.points at its previous value.
     */
    public void getUpdatePoints(String currencyName, int pointTotal) {
        if (pointTotal != 0) {
            PhoneApplication.points = pointTotal;
        }
    }

    /**
     * Only logs, so points keep their last value.
     */
    public void getUpdatePointsFailed(String error) {
        Log.e("CallShow", "get Points error!!" + error);
    }

    /**
     * Handles clicks from the preview images and from the download, exit, network and login
     * dialogs, all of which register this activity as listener.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.drawable.home_image_0:
            openItem(0);
            break;
        case R.drawable.home_image_1:
            openItem(1);
            break;
        case R.drawable.home_image_2:
            openItem(2);
            break;
        case R.drawable.home_image_3:
            openItem(3);
            break;
        case R.drawable.home_image_4:
            openItem(4);
            break;
        case R.drawable.home_image_5:
            openItem(5);
            break;
        case R.drawable.home_image_6:
            openItem(6);
            break;
        case R.drawable.home_image_7:
            openItem(7);
            break;
        case R.id.id_dialog_dowload:
            if (this.downloadPath != null) {
                // Backslashes in the server path become slashes before the URL is built. The
                // button row is then hidden and the progress views shown while ApkDownloadTask
                // runs.
                this.downloadPath = this.downloadPath.replace("\\", "/");
                new ApkDownloadTask(this.handler)
                        .execute(new String[] { PhoneApplication.getServerUrl() + this.downloadPath });
                this.dialogButtonLayout.setVisibility(View.GONE);
                this.updateButton.setVisibility(View.VISIBLE);
                this.downloadProgressBar.setVisibility(View.VISIBLE);
                this.downloadProgressText.setText(R.string.connecting);
            }
            break;
        case R.id.id_update_button:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Hands the file at FileUtil.apkDir + "update.apk" to the system with the Android
            // package MIME type so it can be installed.
            intent.setDataAndType(Uri.parse("file://" + FileUtil.apkDir + "update.apk"),
                    "application/vnd.android.package-archive");
            startActivity(intent);
            break;
        case R.id.id_dialog_exit:
            exitApp();
            break;
        case R.id.id_network_setting:
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            break;
        case R.id.id_network_exit:
            exitApp();
            break;
        case R.id.id_dialog_ok:
            exitApp();
            break;
        case R.id.id_dialog_cancel:
            if (this.exitDialog.isShowing()) {
                this.exitDialog.cancel();
            }
            break;
        case R.id.id_login_button:
            // Starts registration with the handler, then shows a registering message and disables
            // the button so it cannot be pressed again while the request runs.
            ApiUtils.requestAddUser(this.handler, 3);
            this.loginInfoText.setText(R.string.registering);
            this.loginButton.setEnabled(false);
            break;
        }
    }

    /**
     * Metrics and statusBarHeight are stored here before initMainViews sizes any tile. dataSource
     * is created before the login starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        // A userId of 0 is what initMainViews and onResume treat as unregistered.
        PhoneApplication.userId = (Integer) PhoneApplication.getSetting("userid", SharedPrefType.SP_TYPE_INT);

        this.displayMetrics = getResources().getDisplayMetrics();

        PhoneApplication.screenWidth = displayMetrics.widthPixels;
        PhoneApplication.screenHeight = displayMetrics.heightPixels;
        statusBarHeight = SystemUtil.getStatusBarHeight(this);

        this.layoutInflater = LayoutInflater.from(this);
        this.mainLayout = ((RelativeLayout) this.layoutInflater.inflate(R.layout.main, null));

        startService(new Intent(this, SystemBootService.class));

        // Drops any pending message 0 so that only one is queued, due 2 seconds later.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 2000L);

        this.dataSource = new HomeList(this);
        // With a network the login starts now. Without one, loginStarted stays false and a tips
        // dialog offers settings or exit, so onResume can retry later.
        if (SystemUtil.isNetworkAvailable(this)) {
            this.loginStarted = true;
            startLogin();
        } else {
            this.loginStarted = false;
            this.networkDialog = DialogFactory.createTipsDialog(this);
            this.networkDialog.findViewById(R.id.id_network_setting).setOnClickListener(this);
            this.networkDialog.findViewById(R.id.id_network_exit).setOnClickListener(this);
            this.networkDialog.show();
        }

        PhoneApplication.ringState = (Integer) PhoneApplication.getSetting("user_identity",
                SharedPrefType.SP_TYPE_INT);
    }

    /**
     * Adds a single item with id 1; onOptionsItemSelected calls AppConnect's showOffers for any
     * selection.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 1, R.string.more_app);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * titleView is null if the home layout was never built, so it is reset only when present.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.titleView != null) {
            this.titleView.reset();
        }
        AppConnect.getInstance(this).finalize();
    }

    /**
     * Back never finishes directly but opens an exit confirmation whose OK and cancel buttons
     * route to onClick; the dialog is built on first use. Other keys get default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (this.exitDialog == null) {
                this.exitDialog = DialogFactory.createInfoDialog(this, R.layout.dialog_layout, R.string.warn,
                        R.string.exit_info);
                this.okButton = ((Button) this.exitDialog.findViewById(R.id.id_dialog_ok));
                this.cancelButton = ((Button) this.exitDialog.findViewById(R.id.id_dialog_cancel));
                this.okButton.setOnClickListener(this);
                this.cancelButton.setOnClickListener(this);
            }
            if (!this.exitDialog.isShowing()) {
                this.exitDialog.show();
            }
            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        AppConnect.getInstance(this).showOffers(this);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Auto-flipping of the title runs only while the activity is resumed.
     */
    protected void onPause() {
        super.onPause();
        if (this.titleView != null) {
            this.titleView.stopAutoFlip();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.titleView != null) {
            this.titleView.startAutoFlip();
        }
        // Retries the login that onCreate skipped for lack of network. The tips dialog is closed,
        // an unregistered user is offered the login dialog, and the request is sent, which sets
        // loginStarted so the retry happens once.
        if ((!this.loginStarted) && (SystemUtil.isNetworkAvailable(this))) {
            if ((this.networkDialog != null) && (this.networkDialog.isShowing())) {
                this.networkDialog.cancel();
                if (PhoneApplication.userId == 0) {
                    showLoginDialog();
                }
            }
            startLogin();
        }
        // Re-initialises AppConnect on every resume, before any points request below.
        AppConnect.getInstance("YOUR_WAPS_APP_ID", "gfan", this);

        // Points are fetched unless ringState is -1, the value a successful VIP reply sets in
        // ItemShowHandler.
        if (PhoneApplication.ringState != -1) {
            AppConnect.getInstance(this).getPoints(this);
        }
    }
}
