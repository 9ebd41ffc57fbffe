package com.seldador.callshow.core;

import android.content.Context;
import android.media.AudioManager;

public final class AudioRouter {
    private AudioManager audioManager;
    private Context context;
    
    public AudioRouter(Context context) {
    	this.context = context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    // 切换扬声器与听筒
    public final void setSpeakerphoneMode(boolean on) {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(on);
    }
}
