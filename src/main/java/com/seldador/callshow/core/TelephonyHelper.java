package com.seldador.callshow.core;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class TelephonyHelper {
    private static volatile TelephonyHelper instance;
    private static Context context;
    private static TelephonyManager telephonyManager;
    private static ITelephony telephony;

    private TelephonyHelper() {
    }

    @SuppressWarnings("rawtypes")
	public static TelephonyHelper getInstance(Context ctx) {
        TelephonyHelper.context = ctx;
        if (instance == null) {
            synchronized (TelephonyHelper.class) {
                if (instance == null) {
                    instance = new TelephonyHelper();
                    if (telephonyManager == null) {
                    	telephonyManager = getTelephonyManager(TelephonyHelper.context);
                    }
                    // 通过反射获取隐藏的 ITelephony 接口
                    Method getITelephonyMethod = null;
                    try {
                        getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
                        getITelephonyMethod.setAccessible(true);
                    } catch (Exception e) {
                    	Log.e("D", "init telephony get Method error!!!!");
                    }
                    try {
                        telephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
                    } catch (Exception e) {
                    	Log.e("D", "init telephony class error!!!!");
                    }
                }
            }
        }
        return instance;
    }
    
    public static TelephonyManager getTelephonyManager(Context ctx){
        if (telephonyManager == null) {
        	telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public static void endCall() {
        try {
        	telephony.endCall();
        } catch (Exception e) {
        	Log.e("D", "end call error!" + e.getMessage());
        }
    }

    public static String getDeviceId(){
    	return telephonyManager != null ? telephonyManager.getDeviceId() : null;
    }
    
    public static String getSimSerialNumber(){
    	return telephonyManager != null ? telephonyManager.getSimSerialNumber() : null;
    }

    public static String getLine1Number(){
    	return telephonyManager != null ? telephonyManager.getLine1Number(): null;
    }
    
    private synchronized void answerRinging() {
    	telephony.answerRingingCall();
    }

    private synchronized void simulateHeadsetButton() {
        Intent headset = new Intent(Intent.ACTION_HEADSET_PLUG);
        headset.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        headset.putExtra("state", 1);
        headset.putExtra("microphone", 1);
        headset.putExtra("name", "Headset");
        context.sendOrderedBroadcast(headset, "android.permission.CALL_PRIVILEGED");

        Intent headset_button_down = new Intent(Intent.ACTION_MEDIA_BUTTON);
        headset_button_down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(headset_button_down, "android.permission.CALL_PRIVILEGED");

        Intent headset_button_up = new Intent(Intent.ACTION_MEDIA_BUTTON);
        headset_button_up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(headset_button_up, "android.permission.CALL_PRIVILEGED");

        Intent headset_disconnect = new Intent(Intent.ACTION_HEADSET_PLUG);
        headset_disconnect.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        headset_disconnect.putExtra("state", 0);
        headset_disconnect.putExtra("microphone", 1);
        headset_disconnect.putExtra("name", "Headset");
        context.sendOrderedBroadcast(headset_disconnect, "android.permission.CALL_PRIVILEGED");
    }

    public final void answerCall() {
        try {
        	answerRinging();
        } catch (Exception ex) {
            // 接听失败时模拟耳机按键
            try {
            	simulateHeadsetButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
