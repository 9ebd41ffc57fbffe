/*
 * Stand-in for the device's hidden call-control interface, so that TelephonyHelper compiles:
 * the two methods that it calls. A phone hands in its own; here none is ever had, and
 * TelephonyHelper's calls through it fail as it expects.
 */
package com.android.internal.telephony;

public interface ITelephony {

	boolean endCall();

	void answerRingingCall();
}
