/*
 * Shows call-screen overlays on top of the phone's own call screen. onCreate builds both overlay
 * views once and stores them and their child views in static fields. The broadcast receiver and
 * CallStateHandler reach them through those fields without an instance. showIncoming and
 * showCalling fill in the operator, contact name, number location and chosen background, then add
 * the overlay to the WindowManager. markCallEnded and the overlay buttons queue CallStateHandler
 * messages that reset and remove the overlays. The static methods need onCreate to have run first.
 * The service returns sticky from onStartCommand and schedules its own restart in onDestroy.
 */
package com.seldador.callshow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldador.callshow.PhoneApplication;
import com.seldador.callshow.R;
import com.seldador.callshow.SharedPrefType;
import com.seldador.callshow.core.AudioRouter;
import com.seldador.callshow.core.CarrierLookup;
import com.seldador.callshow.core.TelephonyHelper;
import com.seldador.callshow.net.FileUtil;
import com.seldador.callshow.net.SystemUtil;
import com.seldador.callshow.view.GifView;

public class SystemBootService extends Service implements OnClickListener {
	/** 来电号码 */
	public static String incomingPhoneNumber = "";

	/** 去电号码 */
	public static String callingPhoneNumber = "";

	/** 显示接听界面的浮动窗口 */
	private static AnswerView answerView;

	/** 显示拨打电话界面的浮动窗口 */
	private static CallView callView;

	/** 窗口管理器 */
	private static WindowManager windowManager = null;

	/** 接听、挂断电话的辅助类 */
	private static TelephonyHelper callHelper;

	/** 通信时长 */
	static int callSeconds;

	/** 扬声器设置 */
	private static AudioRouter speakerController;

	/** 电话归属地 */
	private static String phoneLocation = "";

	/** 查询电话号码归属地 */
	private static FileUtil locationLookup;

	/** 去电姓名，根据号码查找在手机通讯录中的匹配 */
	private static String callingContactName = "";

	/** 来电姓名 */
	private static String incomingContactName = "";

	/** 运营商字符串的资源 ID */
	private static int operatorNameRes = R.string.chinamobile;

	/** 是否在去电状态 */
	static boolean calling = false;
	
	/** 扬声器是否开启 */
	static boolean speakerOn = false;
	
	/** 显示来去电背景图片 */
	private static ImageView callImage, answerImage;
	
	/** 通话界面操作按钮 */
	static Button answerButton, refuseButton, callOverButton, endAnswerButton,
		callLoudButton, answerLoudButton;
	
	/**
	 * Key buttons on each overlay. A click on either shows a toast and closes the overlays at
	 * once.
	 */
	private static Button callKeyButton, answerKeyButton;
	
	/**
	 * Current background bitmaps, kept so the old one can be recycled before a new one is loaded.
	 */
	private static Bitmap callBitmap, answerBitmap;
	
	/** 代表系统是否处于空闲过程中 */
	private static boolean idle = true;
	
	/**
	 * Application context set in onCreate. The static methods use it for resources, contact
	 * queries and toasts.
	 */
	private static Context appContext;

	/**
	 * Created when the class is initialized, so it runs on that thread's looper. Every timer and
	 * reset goes through it, and removeCallbacksAndMessages(null) cancels any pending tick or
	 * reset.
	 */
	static Handler handler = new CallStateHandler();
	
	/**
	 * Swapped between the ringing layout (answer and refuse) and the in-call layout (key and
	 * speaker) of the incoming overlay.
	 */
	static LinearLayout answerButtonLayout;
	static RelativeLayout keyLoudLayout;
	
	/**
	 * Package-visible so CallStateHandler can clear them when it resets an overlay.
	 */
	static TextView incomingNumberText, incomingAddressText, incomingNameText, answerTimeText;
	static TextView callingNumberText, callingAddressText, callingNameText, callingTimeText;

	private static GifView callGifView, answerGifView;

	/**
	 * 接听电话
	 */
	public static void showAnswered() {
		// Answer and refuse are disabled so they cannot fire twice. The ticker is restarted at
		// once, while the outgoing ticker waits 5 s. Clearing the queue first drops any reset
		// still pending.
		answerButton.setEnabled(false);
		refuseButton.setEnabled(false);
		endAnswerButton.setVisibility(View.VISIBLE);
		answerButtonLayout.setVisibility(View.GONE);
		keyLoudLayout.setVisibility(View.VISIBLE);
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(2);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while idle, meaning after markCallEnded and before any call is shown.
		if (!idle) {
			switch (v.getId()) {
			case R.id.id_button_answer:
				showAnswered();
				// The overlay switches to the in-call layout before the helper answers the call.
				callHelper.answerCall();
				break;
			case R.id.id_button_refuse:
				refuseButton.setSelected(true);
				answerButton.setEnabled(false);
				refuseButton.setEnabled(false);
				TelephonyHelper.endCall();
				handler.removeCallbacksAndMessages(null);
				// After a refusal the overlay stays up for 5 s; then message 1 resets and removes
				// it.
				handler.sendEmptyMessageDelayed(1, 5000);
				break;
			case R.id.id_button_end_answer:
				endAnswerButton.setSelected(true);
				endAnswerButton.setEnabled(false);
				// No reset is queued here. Clearing the overlay waits for the receiver's idle
				// broadcast to call markCallEnded.
				TelephonyHelper.endCall();
				break;
			case R.id.id_answer_key_button:
			case R.id.id_call_key_button:
				Toast.makeText(appContext, R.string.str_key_message, Toast.LENGTH_SHORT).show();
				// markCallEnded queues the delayed resets, while removeOverlays takes both views
				// off the screen right away.
				SystemBootService.markCallEnded();
				removeOverlays();
				break;
			case R.id.id_answer_loud_button:
				// One speaker flag is shared by both loud buttons; CallStateHandler turns it back
				// off on reset.
				speakerOn = !speakerOn;
				speakerController.setSpeakerphoneMode(speakerOn);
				if (speakerOn) {
					answerLoudButton.setBackgroundResource(R.drawable.loud_button_on_status);
				} else {
					answerLoudButton.setBackgroundResource(R.drawable.loud_button_off_status);
				}
				break;
			case R.id.id_button_over:
				callOverButton.setSelected(true);
				callOverButton.setEnabled(false);
				TelephonyHelper.endCall();
				handler.removeCallbacksAndMessages(null);
				// As with refusing, the overlay lingers 5 s; message 0 then resets the outgoing
				// overlay.
				handler.sendEmptyMessageDelayed(0, 5000);
				break;
			case R.id.id_call_loud_button:
				speakerOn = !speakerOn;
				speakerController.setSpeakerphoneMode(speakerOn);
				if (speakerOn) {
					callLoudButton.setBackgroundResource(R.drawable.loud_button_on_status);
				} else {
					callLoudButton.setBackgroundResource(R.drawable.loud_button_off_status);
				}
				break;
			}
		}
	}

	/**
	 * 查看电话号码所属运营商
	 * 
	 * @param phoneNumber 电话号码
	 */
	private static void applyOperatorName(String phoneNumber) {
		// The lookup returns a string resource id. If it is R.string.unknown, both stored numbers
		// are cleared, so the caller shows the operator text with an empty number and looks up "".
		operatorNameRes = CarrierLookup.carrierOf(phoneNumber);
		if (operatorNameRes == R.string.unknown) {
			incomingPhoneNumber = "";
			callingPhoneNumber = "";
		}
	}

	/**
	 * 根据电话号码（此处通常为来电或者去电号码）查找在手机所对应联系人名称
	 * 
	 * @param phoneNumber 电话号码
	 * @return 联系人名称
	 */
	private static String lookupContactName(String phoneNumber) {
		String contactName = "";
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
		// Matches the NUMBER column exactly, so a contact saved with a differently formatted
		// number is not found.
		Cursor cursor = appContext.getContentResolver().query(Phone.CONTENT_URI, projection, //
				Phone.NUMBER + " = ?", new String[] { String.valueOf(phoneNumber) }, null);
		if (null != cursor) {
			int size = cursor.getCount();
			// Each row overwrites contactName, so the last matching row wins; with no match the
			// result is "".
			for (int i = 0; i < size; i++) {
				cursor.moveToPosition(i);
				contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			}
			cursor.close();
		}
		return contactName;
	}

	/**
	 * 出现了来电号码，准备在悬浮窗体中显示
	 */
	public static void showIncoming() {
		// calling=false sends the ticker to answerTimeText, and idle=false lets onClick act.
		calling = false;
		idle = false;
		applyOperatorName(incomingPhoneNumber);
		// Done before addView so that neither overlay is still attached when this one is added.
		removeOverlays();
		String incomingPath = (String) PhoneApplication.getSetting("incoming", SharedPrefType.SP_TYPE_STR);
		if(incomingPath != null) {
			// A path ending in ".g" is played as a GIF; any other path is decoded as a bitmap.
			// With no setting, the views keep their previous background.
			if(incomingPath.endsWith(".g")) {
				answerGifView.setVisibility(View.VISIBLE);
				answerImage.setVisibility(View.GONE);
				answerGifView.load(FileUtil.openImageStream(incomingPath));
			} else {
				answerGifView.setVisibility(View.GONE);
				answerImage.setVisibility(View.VISIBLE);
				// The old bitmap is recycled to free its pixels, and the view is given the new one
				// straight after.
				if(answerBitmap != null && !answerBitmap.isRecycled()) {
					answerBitmap.recycle();
				}
				answerBitmap = FileUtil.loadBitmap(incomingPath);
				answerImage.setImageBitmap(answerBitmap);
			}
		}
		incomingNumberText.setText(appContext.getResources().getString(operatorNameRes) + " " + incomingPhoneNumber);
		incomingContactName = lookupContactName(incomingPhoneNumber);
		incomingNameText.setText(incomingContactName);
		// A number of 11 or more characters uses the two-argument query with true; a shorter one
		// uses the one-argument form.
		if (incomingPhoneNumber.length() >= 11) {
			phoneLocation = locationLookup.queryNumber(incomingPhoneNumber, true);
		} else {
			phoneLocation = locationLookup.queryNumber(incomingPhoneNumber);
		}
		incomingAddressText.setText(phoneLocation);
		// The view is added with one set of parameters from SystemUtil and then updated with a
		// second set.
		windowManager.addView(answerView, SystemUtil.getAddParams());
		windowManager.updateViewLayout(answerView, SystemUtil.getUpdateParams());
	}

	/**
	 * 出现去电号码，准备在悬浮窗体中显示
	 */
	public static void showCalling() {
		calling = true;
		idle = false;
		applyOperatorName(callingPhoneNumber);
		removeOverlays();
		String callingPath = (String) PhoneApplication.getSetting("calling", SharedPrefType.SP_TYPE_STR);
		if(callingPath != null) {
			if(callingPath.endsWith(".g")) {
				callImage.setVisibility(View.GONE);
				callGifView.setVisibility(View.VISIBLE);
				callGifView.load(FileUtil.openImageStream(callingPath));
			} else {
				callGifView.setVisibility(View.GONE);
				callImage.setVisibility(View.VISIBLE);
				if(callBitmap != null && !callBitmap.isRecycled()) {
					callBitmap.recycle();
				}
				callBitmap = FileUtil.loadBitmap(callingPath);
				callImage.setImageBitmap(callBitmap);
			}
		}
		callingNumberText.setText(appContext.getResources().getString(operatorNameRes) + " " + callingPhoneNumber);
		callingContactName = lookupContactName(callingPhoneNumber);
		callingNameText.setText(callingContactName);
		if (callingPhoneNumber.length() >= 11) {
			phoneLocation = locationLookup.queryNumber(callingPhoneNumber, true);
		} else {
			phoneLocation = locationLookup.queryNumber(callingPhoneNumber);
		}
		callingAddressText.setText(phoneLocation);
		// The outgoing ticker starts 5 s after the overlay appears, so the call time counts from
		// that point.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(2, 5000);
		windowManager.addView(callView, SystemUtil.getAddParams());
		windowManager.updateViewLayout(callView, SystemUtil.getUpdateParams());
	}

	/**
	 * 通话结束
	 */
	public static void markCallEnded() {
		calling = false;
		idle = true;
		// All three end buttons are marked and both resets are queued, because this method does
		// not track which overlay is showing.
		callOverButton.setSelected(true);
		endAnswerButton.setSelected(true);
		refuseButton.setSelected(true);
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(1, 1200);
		handler.sendEmptyMessageDelayed(0, 1200);
	}

	/**
	 * 销毁窗口
	 */
	static void removeOverlays() {
		// Each removal has its own try, so a view that is not attached does not stop the other
		// from being removed.
		try {
			windowManager.removeView(callView);
		} catch (Exception e) {}
		try {
			windowManager.removeView(answerView);
		} catch (Exception e) {}
	}
	
	/**
	 * 重置一些必要的状态
	 */
	public static void resetState() {
		// Only numbers, names, location and seconds are cleared; calling, idle and speakerOn are
		// set elsewhere.
		callSeconds = 0;
		incomingPhoneNumber = "";
		callingPhoneNumber = "";
		phoneLocation = "";
		callingContactName = "";
		incomingContactName = "";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any static show or end method, since they all use the fields assigned
		// here.
		appContext = getApplicationContext();
		callHelper = TelephonyHelper.getInstance(appContext);
		locationLookup = FileUtil.getInstance(appContext);
		speakerController = new AudioRouter(appContext);
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The service is passed both as the owner and as the Context for inflating.
		callView = new CallView(this, this);
		callImage = (ImageView) callView.findViewById(R.id.id_call_image);
		callOverButton = (Button) callView.findViewById(R.id.id_button_over);
		callLoudButton = (Button) callView.findViewById(R.id.id_call_loud_button);
		callKeyButton = (Button) callView.findViewById(R.id.id_call_key_button);
		callingNumberText = (TextView) callView.findViewById(R.id.id_calling_number);
		callingAddressText = (TextView) callView.findViewById(R.id.id_calling_address);
		callingNameText = (TextView) callView.findViewById(R.id.id_calling_name);
		callingTimeText = (TextView) callView.findViewById(R.id.id_calling_time);
		callGifView = (GifView) callView.findViewById(R.id.id_gif_bg);
		callLoudButton.setOnClickListener(this);
		callKeyButton.setOnClickListener(this);
		callOverButton.setOnClickListener(this);
		answerView = new AnswerView(this, this);
		answerButtonLayout = (LinearLayout) answerView.findViewById(R.id.id_answer_button_layout);
		answerImage = (ImageView) answerView.findViewById(R.id.id_answer_image);
		keyLoudLayout = (RelativeLayout) answerView.findViewById(R.id.id_key_loud_layout);
		endAnswerButton = (Button) answerView.findViewById(R.id.id_button_end_answer);
		answerButton = (Button) answerView.findViewById(R.id.id_button_answer);
		refuseButton = (Button) answerView.findViewById(R.id.id_button_refuse);
		answerLoudButton = (Button) answerView.findViewById(R.id.id_answer_loud_button);
		answerKeyButton = (Button) answerView.findViewById(R.id.id_answer_key_button);
		incomingNumberText = (TextView) answerView.findViewById(R.id.id_incoming_number);
		incomingAddressText = (TextView) answerView.findViewById(R.id.id_incoming_address);
		incomingNameText = (TextView) answerView.findViewById(R.id.id_incoming_name);
		answerTimeText = (TextView) answerView.findViewById(R.id.id_answer_time);
		answerGifView = (GifView) answerView.findViewById(R.id.id_answer_gif_bg);
		endAnswerButton.setOnClickListener(this);
		answerLoudButton.setOnClickListener(this);
		answerKeyButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		// The incoming overlay starts in its ringing layout; showAnswered switches it later.
		endAnswerButton.setVisibility(View.GONE);
		answerButtonLayout.setVisibility(View.VISIBLE);
		keyLoudLayout.setVisibility(View.GONE);
		FileUtil.extractDbFile(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One second after destruction, CloseRunnable starts the service again.
		Handler handler = new Handler();
		handler.postDelayed(new CloseRunnable(this), 1000);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The incoming flags are replaced by START_STICKY before deferring to Service's default
		// implementation.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

}
