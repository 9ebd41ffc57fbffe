package com.seldador.callshow.core;

import android.content.Context;
import android.media.AudioManager;

public final class AudioRouter {
    private AudioManager audioManager;
    private Context _context;
    
    public AudioRouter(Context context) {
    	this._context = context;
        this.audioManager = (AudioManager) this._context.getSystemService(Context.AUDIO_SERVICE);
    }

    // 切换扬声器与听筒
    public final void setSpeakerphoneMode(boolean fromMode) {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(fromMode);
    }
}
