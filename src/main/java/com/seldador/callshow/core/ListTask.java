package com.seldador.callshow.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seldador.callshow.net.HttpCallback;
import com.seldador.callshow.net.HttpHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListTask extends AsyncTask implements HttpCallback {
    
	private ArrayList items;
    private Handler handler = null;
    private int messageWhat = -1;

    public ListTask(Handler mHandler) {
        items = new ArrayList();
        handler = mHandler;
        messageWhat = 0;
    }

    private ArrayList requestList(String... params) {
        try {
        	HttpHelper.fetchResponse(params[0], this, false);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return this.items;
    }

	@Override
	public final void onTextResponse(BufferedReader reader) {
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					items.clear();
					JSONArray jsonArray = new JSONArray(line);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);
						items.add(new CallShowItem(json));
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
        return requestList((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object object) {
        ArrayList list = (ArrayList) object;
        if (handler != null) {
            Message message = Message.obtain();
            message.obj = list;
            message.what = messageWhat;
            handler.sendMessage(message);
        }
        super.onPostExecute(list);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
