package com.seldador.callshow.core;

import android.content.Context;

import com.seldador.callshow.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeList {
    private java.util.ArrayList items;

    public HomeList(Context context) {
        items = new java.util.ArrayList();
		InputStream is = context.getResources().openRawResource(R.raw.home);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line = null;
			while ((line = br.readLine()) != null) {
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

    public final java.util.ArrayList getItems() {
        return items;
    }
}
