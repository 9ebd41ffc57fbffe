package com.seldador.callshow.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldador.callshow.net.HttpCallback;
import com.seldador.callshow.net.HttpHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MapTask extends AsyncTask implements HttpCallback {

    private Map result = new HashMap();
    private Handler handler = null;
    private int messageWhat = -1;

    public MapTask(Handler mHandler, int what) {
        handler = mHandler;
        messageWhat = what;
    }

    private Map requestMap(Map... params) {
        try {
        	HttpHelper.postForm((String) params[0].get("url"), (Map) params[0].get("params"), this);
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
					result.clear();
					JSONObject json = new JSONObject(line);
					if (!json.isNull("userid")) {
						result.put("userid", json.get("userid"));
					}
					if (!json.isNull("gold")) {
						result.put("gold", json.get("gold"));
						Log.e("D", "gold:" + json.get("gold"));
					}
					if (!json.isNull("status")) {
						result.put("status", json.get("status"));
					}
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
        return requestMap((Map[]) params);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object object) {
        Map res = (Map) object;
        if (handler != null) {
            Message message = Message.obtain();
            message.obj = res;
            message.what = messageWhat;
            handler.sendMessage(message);
        }
        super.onPostExecute(res);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
