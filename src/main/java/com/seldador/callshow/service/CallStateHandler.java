/*
 * Resets and times the call overlays for SystemBootService, whose static views it updates
 * directly. Message 0 resets the outgoing overlay and message 1 the incoming one. Both then remove
 * the overlays and clear the shared call state. Message 2 is a one-second ticker.
 */
package com.seldador.callshow.service;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.seldador.callshow.R;
import com.seldador.callshow.net.ApiUtils;

/**
 * 对应通话过程时，对悬浮窗布局控件的状态处理
 *
 */
final class CallStateHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		// Queued by the hang-up button and by markCallEnded. It restores the outgoing overlay's
		// text, buttons and speaker icon to their starting look.
		case 0:
			SystemBootService.callingNumberText.setText("");
			SystemBootService.callingAddressText.setText("");
			SystemBootService.callingNameText.setText("");
			SystemBootService.callOverButton.setEnabled(true);
			SystemBootService.callOverButton.setSelected(false);
			SystemBootService.callLoudButton.setBackgroundResource(R.drawable.loud_button_off_status);
			SystemBootService.answerLoudButton.setBackgroundResource(R.drawable.loud_button_off_status);
			SystemBootService.speakerOn = false;
			SystemBootService.callingTimeText.setText(R.string.def_time);
			SystemBootService.removeOverlays();
			SystemBootService.resetState();
			break;
		// Also puts back the answer and refuse row and hides the in-call controls, undoing what
		// showAnswered changed.
		case 1:
			SystemBootService.incomingNumberText.setText("");
			SystemBootService.incomingAddressText.setText("");
			SystemBootService.incomingNameText.setText("");
			SystemBootService.answerButton.setEnabled(true);
			SystemBootService.refuseButton.setEnabled(true);
			SystemBootService.endAnswerButton.setEnabled(true);
			SystemBootService.endAnswerButton.setSelected(false);
			SystemBootService.refuseButton.setSelected(false);
			SystemBootService.callLoudButton.setBackgroundResource(R.drawable.loud_button_off_status);
			SystemBootService.answerLoudButton.setBackgroundResource(R.drawable.loud_button_off_status);
			SystemBootService.speakerOn = false;
			SystemBootService.endAnswerButton.setVisibility(View.GONE);
			SystemBootService.answerButtonLayout.setVisibility(View.VISIBLE);
			SystemBootService.keyLoudLayout.setVisibility(View.GONE);
			SystemBootService.answerTimeText.setText(R.string.def_time);
			SystemBootService.removeOverlays();
			SystemBootService.resetState();
			break;
		// Each tick adds a second and posts itself again after 1000 ms until someone calls
		// removeCallbacksAndMessages. The calling flag picks which timer text is updated; after 65
		// ticks it reads "00:01:05".
		case 2:
			SystemBootService.callSeconds++;
			if(SystemBootService.calling) {
				SystemBootService.callingTimeText.setText(ApiUtils.formatDuration(SystemBootService.callSeconds));
			} else {
				SystemBootService.answerTimeText.setText(ApiUtils.formatDuration(SystemBootService.callSeconds));
			}
			sendEmptyMessageDelayed(2, 1000);
			break;
		}
	}
}
