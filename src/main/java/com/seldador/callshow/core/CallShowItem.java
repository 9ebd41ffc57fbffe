package com.seldador.callshow.core;

import android.widget.ImageView;

import com.seldador.callshow.PhoneApplication;
import com.seldador.callshow.net.ImageLoader;

public class CallShowItem {
    private final org.json.JSONObject json;
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public CallShowItem(org.json.JSONObject jsonObject) {
        assert jsonObject != null;
        this.json = jsonObject;
    }

    public final int getId() {
        if (this.json.isNull("id")) {
            return 0;
        } else {
            return this.json.optInt("id");
        }
    }

    public final void loadThumb(ImageView imageView) {
        String thumbUrl = this.getThumbUrl();
        if (thumbUrl != null && !thumbUrl.startsWith("http")) {
            thumbUrl = thumbUrl.replace("\\", "/");
            StringBuilder sb = new StringBuilder(PhoneApplication.getServerUrl() + thumbUrl);
			sb.insert(sb.toString().lastIndexOf("/"), "/image_90x90");
			thumbUrl = sb.toString();
			if (thumbUrl.endsWith("gif")){
				thumbUrl = thumbUrl.substring(0, thumbUrl.lastIndexOf("."));
				thumbUrl += ".jpg";
			}
        }
        this.imageLoader.display(thumbUrl, imageView);
    }

    public final int getFavoritesNumber() {
        if (this.json.isNull("favoritesNumber")) {
            return 0;
        } else {
            return this.json.optInt("favoritesNumber");
        }
    }

    public final String getImageName() {
        if (this.json.isNull("imageName")) {
            return null;
        } else {
            return this.json.optString("imageName");
        }
    }

    public final String getThumbUrl() {
        if (this.json.isNull("thumbURL")) {
            return null;
        } else {
            return this.json.optString("thumbURL");
        }
    }
}
