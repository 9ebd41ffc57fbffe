package com.seldador.callshow.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldador.callshow.net.FileUtil;
import com.seldador.callshow.net.HttpCallback;
import com.seldador.callshow.net.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ApkDownloadTask extends AsyncTask implements HttpCallback {

    private Handler handler = null;
    private int messageWhat = -1;
    private File apkFile = null;

    public ApkDownloadTask(Handler mHandler) {
        handler = mHandler;
        messageWhat = 2;
    }

	@Override
    public final void onTextResponse(BufferedReader reader) {
    }
    
    @Override
    public final void onStreamResponse(InputStream is, int fileLen) {
        File saveDir = new File(FileUtil.apkDir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        File saveFile = new File(FileUtil.apkDir + "update.apk");
        FileOutputStream fos = null;
        try {
            if (saveFile.isFile()) {
                saveFile.delete();
            }
            saveFile.createNewFile();
            fos = new FileOutputStream(saveFile);
			byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                publishProgress(new Integer[]{(int) saveFile.length(), fileLen});
            }
            fos.flush();
            fos.close();
            is.close();
            apkFile = saveFile;
        } catch (Exception e) {
            Log.e("D", "" + e.getMessage());
            try {
                if (fos != null) fos.close();
                is.close();
            } catch (Exception ignored) {
            }
            saveFile.delete();
        }
    }

    private File downloadApk(String... params) {
        try {
        	HttpHelper.fetchResponse(params[0], this, true);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return this.apkFile;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return downloadApk((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        Integer[] progress = (Integer[]) values;
        if (handler != null) {
            Message message = Message.obtain();
            message.what = messageWhat;
            message.obj = progress;
            handler.sendMessage(message);
        }
        super.onProgressUpdate(progress);
    }
}
