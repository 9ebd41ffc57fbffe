package com.seldador.callshow.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse {
    private final org.json.JSONObject json;

    public StatusResponse(org.json.JSONObject jsonObject) {
        assert jsonObject != null;
        this.json = jsonObject;
    }

    public final Integer getUid() {
        if (this.json.isNull("uid")) {
            return 0;
        } else {
            return this.json.optInt("uid");
        }
    }

    public final String getStatus() {
        if (this.json.isNull("status")) {
            return null;
        } else {
            return this.json.optString("status");
        }
    }

    public final String getApkUrl() {
        if (this.json.isNull("apkurl")) {
            return null;
        } else {
            return this.json.optString("apkurl");
        }
    }

    public final Map getData() {
        if (this.json.isNull("data")) {
            return null;
        } else {
        	 try {
				JSONArray data = (JSONArray) this.json.get("data");
				if (data != null) {
					Map counts = new HashMap();
					for (int i = 0; i < data.length(); i++) {
						JSONObject count = data.getJSONObject(i);
						counts.put(count.isNull("imagetype") ? null : count.optString("imagetype"), count.isNull("count") ? 0 : count.optInt("count"));
					}
					return counts;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return null;
        }
    }

}
