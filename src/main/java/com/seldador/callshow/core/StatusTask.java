package com.seldador.callshow.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seldador.callshow.net.HttpCallback;
import com.seldador.callshow.net.HttpHelper;

import java.io.BufferedReader;
import java.io.InputStream;

import org.json.JSONObject;

public final class StatusTask extends AsyncTask implements HttpCallback {

    private StatusResponse result = null;
    private Handler handler = null;
    private int messageWhat = -1;
    
    public StatusTask(Handler mHandler) {
        handler = mHandler;
        messageWhat = 1;
    }

    private StatusResponse requestStatus(String... params) {
        try {
        	HttpHelper.fetchResponse(params[0], this, false);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return this.result;
    }

	@Override
	public final void onTextResponse(BufferedReader reader) {
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					JSONObject jsonText = new JSONObject(line);
					result = new StatusResponse(jsonText);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public final void onStreamResponse(InputStream inputStream, int length) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return requestStatus((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object object) {
        StatusResponse response = (StatusResponse) object;
        if (handler != null) {
            Message message = Message.obtain();
            message.obj = response;
            message.what = messageWhat;
            handler.sendMessage(message);
        }
        super.onPostExecute(response);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
