package com.seldador.callshow;

import android.os.Handler;
import android.os.Message;

import com.seldador.callshow.core.StatusResponse;
import com.seldador.callshow.net.ToastUtil;

import java.util.Map;

final class CallHandler extends Handler {
    final PhoneShowActivity activity;

    CallHandler(PhoneShowActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            if (!activity.initialized) {
            	PhoneShowActivity.initMainViews(activity);
            }
            break;

        case 1:
            // 状态查询结果
            activity.statusResponse = (StatusResponse) msg.obj;
            if (activity.statusResponse != null) {
                activity.counts.clear();
                activity.counts = activity.statusResponse.getData();
                PhoneShowActivity.uid = activity.statusResponse.getUid();
                activity.downloadPath = activity.statusResponse.getApkUrl();
                activity.handler.removeMessages(0);
                activity.handler.sendEmptyMessage(0);
                if (activity.downloadPath != null && "open".equals(activity.statusResponse.getStatus())) {
                	PhoneShowActivity.requireUpdate(activity);
                	PhoneShowActivity.initDownloadDialog(activity);
                    if (!activity.downloadDialog.isShowing()) {
                    	activity.downloadDialog.show();
                    }
                }
            }
            break;

        case 2:
            // 下载进度更新
            Integer[] progress = (Integer[]) msg.obj;
            if (progress.length == 2) {
                if (activity.downloadDialog.isShowing()) {
                	activity.downloadProgressText.setText(progress[0] / 1024 + "/" + progress[1] / 1024);
                	activity.downloadProgressBar.setMax(progress[1]);
                	activity.downloadProgressBar.setProgress(progress[0]);
                }
            }
            if (progress[0].equals(progress[1])) {
                // 下载完毕
            	activity.downloadProgressText.setText(R.string.download_finish);
            	activity.updateButton.setEnabled(true);
            }
            break;
        case 3:
            // 注册
            if(activity.loginDialog.isShowing()){
            	activity.loginDialog.cancel();
            }
            Map registrResults = (Map) msg.obj;
            if (registrResults != null && registrResults.containsKey("userid")) {
            	PhoneApplication.userId = (Integer) registrResults.get("userid");
                if (registrResults.containsKey("gold")) {
                    if (registrResults.get("gold") == null) {
                    	PhoneApplication.ringState = 0;
                    } else {
                    	PhoneApplication.ringState = (Integer) registrResults.get("gold");
                    }
                }
                PhoneApplication.putSetting("userid", PhoneApplication.userId);
                PhoneApplication.putSetting("user_identity", PhoneApplication.ringState);
                ToastUtil.showToast(activity, R.string.registr_finish);
            }
            break;
        default:
            break;
        }
    }
}
