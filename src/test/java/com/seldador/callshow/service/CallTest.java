/*
 * Tests the call overlay service SystemBootService, along with number location, carrier lookup and
 * duration formatting. setUp registers a one-person contacts provider and saves two pictures as
 * the chosen incoming and outgoing images. The helpers send phone-state and outgoing-call
 * broadcasts and then run the main looper. The tests check the service's static views and the
 * windows added through the shadow window manager. The service is marked running before it is
 * created, because otherwise the receiver starts it and shows nothing.
 */
package com.seldador.callshow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;

import com.seldador.callshow.PhoneApplication;
import com.seldador.callshow.R;
import com.seldador.callshow.core.CarrierLookup;
import com.seldador.callshow.net.ApiUtils;
import com.seldador.callshow.net.FileUtil;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.seldador.callshow.CallShowRunner;
import com.seldador.callshow.Phone;

@RunWith(CallShowRunner.class)
public class CallTest {
	private Application app;
	private TelephonyManager telephony;

	/** The phone's contacts: one person. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Only the first selection argument is compared; any other number gets an empty
			// cursor, so it has no contact name.
			if ("13800138000".equals(args[0])) {
				cursor.addRow(new Object[] { "Li Lei", "13800138000" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp(null);
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Registered under ContactsContract.AUTHORITY, so the app's contact lookups reach this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// pictures chosen earlier: a GIF for incoming calls, a still one for outgoing calls
		FileUtil.saveStream(new FileInputStream("stubs/server/catalogue/dynamic/01_dynamic.gif"), "namic01dynami.g");
		FileUtil.saveStream(new FileInputStream("stubs/server/catalogue/static/02_static.png"), "static02stati.p");
		// The settings name the saved files: the GIF for incoming calls and the PNG for outgoing
		// calls.
		PhoneApplication.putSetting("incoming", "namic01dynami.g");
		PhoneApplication.putSetting("calling", "static02stati.p");
	}

	@After
	public void tearDown() {
		Phone.stopBackend();
	}

	private ServiceController<SystemBootService> runService() {
		// Lists the service as running in ActivityManager, so the call receiver uses it instead of
		// starting it again. create() alone is enough; no start command is sent.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, SystemBootService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		return Robolectric.buildService(SystemBootService.class).create();
	}

	private List<View> overlays() {
		// Each overlay is a view added through WindowManager, so these views show which overlays
		// are open.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	private void callState(int state, String number) {
		// The call state is set before the broadcast, so the receiver reads the state and the
		// number together; the idle lets it run.
		shadowOf(telephony).setCallState(state, number);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra("incoming_number", number);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void dial(String number) {
		// An outgoing call reaches the service only through this broadcast, with the number in
		// EXTRA_PHONE_NUMBER.
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.widget.TextView view) {
		return view.getText().toString();
	}

	@Test
	public void theReceiverStartsTheServiceWhenItIsNotRunning() {
		// Without runService the service is not listed as running, so a ringing call only starts
		// it and adds no window.
		callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		assertEquals(SystemBootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void aRingingCallIsShownAnsweredTimedAndClosed() {
		runService();
		callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		assertEquals(1, overlays().size());
		// The number line puts the carrier name in front of the number, the name comes from
		// Contacts, and the address comes from the location database.
		assertEquals("China Mobile 13800138000", text(SystemBootService.incomingNumberText));
		assertEquals("Li Lei", text(SystemBootService.incomingNameText));
		assertEquals("Beijing", text(SystemBootService.incomingAddressText));
		View overlay = overlays().get(0);
		// The incoming picture is a GIF, so the animated view is shown and the still image view is
		// hidden.
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.id_answer_gif_bg).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.id_answer_image).getVisibility());

		// Answering swaps the answer buttons for the speaker row and starts the timer, which runs
		// on main-looper time.
		SystemBootService.answerButton.performClick();
		assertEquals(View.VISIBLE, SystemBootService.keyLoudLayout.getVisibility());
		assertEquals(View.GONE, SystemBootService.answerButtonLayout.getVisibility());
		Phone.pass(2500);
		assertEquals("00:00:03", text(SystemBootService.answerTimeText));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		View speaker = overlay.findViewById(R.id.id_answer_loud_button);
		speaker.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		// Each press toggles the AudioManager speakerphone and the button's background between the
		// on and off drawables.
		assertEquals(R.drawable.loud_button_on_status, shadowOf(speaker.getBackground()).getCreatedFromResId());
		speaker.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.loud_button_off_status, shadowOf(speaker.getBackground()).getCreatedFromResId());

		// the device can't end calls here: the phone goes idle by itself
		SystemBootService.endAnswerButton.performClick();
		// The end button disables itself; since this device cannot end calls, the test sends IDLE
		// itself.
		assertFalse(SystemBootService.endAnswerButton.isEnabled());
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		Phone.pass(1200);
		// 1200 ms after IDLE the overlay is gone and the views are reset: an empty number, the
		// default time and an enabled answer button.
		assertTrue(overlays().isEmpty());
		assertEquals("", text(SystemBootService.incomingNumberText));
		assertEquals(app.getString(R.string.def_time), text(SystemBootService.answerTimeText));
		assertTrue(SystemBootService.answerButton.isEnabled());
	}

	@Test
	public void refuseAndKeypadCloseTheOverlay() {
		runService();
		callState(TelephonyManager.CALL_STATE_RINGING, "02112345678");
		// The 021 area code gives Shanghai, and no contact matches, so the name stays empty.
		assertEquals("Shanghai", text(SystemBootService.incomingAddressText));
		assertEquals("", text(SystemBootService.incomingNameText));
		SystemBootService.refuseButton.performClick();
		// Refusing disables answering; within 5 s the overlay is removed.
		assertFalse(SystemBootService.answerButton.isEnabled());
		Phone.pass(5000);
		assertTrue(overlays().isEmpty());

		callState(TelephonyManager.CALL_STATE_RINGING, "95555");
		// 95555 has no location, yet the overlay still opens.
		assertEquals("", text(SystemBootService.incomingAddressText));
		assertEquals(1, overlays().size());
		// The keypad button shows a toast and closes the overlay at once.
		overlays().get(0).findViewById(R.id.id_answer_key_button).performClick();
		assertEquals(app.getString(R.string.str_key_message), ShadowToast.getTextOfLatestToast());
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void aDialledNumberIsShownWithItsTimerFromFiveSeconds() {
		runService();
		dial("075512345678");
		assertEquals(1, overlays().size());
		View overlay = overlays().get(0);
		assertEquals("China Mobile 075512345678", text(SystemBootService.callingNumberText));
		assertEquals("Shenzhen Guangdong", text(SystemBootService.callingAddressText));
		// The outgoing picture is a still PNG, so the still image view is shown.
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.id_call_image).getVisibility());
		Phone.pass(4900);
		// The timer is still at the default at 4.9 s and reads 00:00:02 at 6.5 s, so counting
		// starts from 5 s.
		assertEquals(app.getString(R.string.def_time), text(SystemBootService.callingTimeText));
		Phone.pass(1600);
		assertEquals("00:00:02", text(SystemBootService.callingTimeText));
		overlay.findViewById(R.id.id_call_loud_button).performClick();
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		SystemBootService.callOverButton.performClick();
		// Hanging up disables the button; 5 s later the overlay is gone and the button is enabled
		// again for the next call.
		assertFalse(SystemBootService.callOverButton.isEnabled());
		Phone.pass(5000);
		assertTrue(overlays().isEmpty());
		assertTrue(SystemBootService.callOverButton.isEnabled());

		dial("13312345678");
		overlays().get(0).findViewById(R.id.id_call_key_button).performClick();
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void theServiceStartsItselfAgainWhenDestroyed() {
		runService().destroy();
		// Destroying the service starts nothing at once; the restart is posted on the main looper
		// and shows up after 1 s.
		assertNull(shadowOf(app).getNextStartedService());
		Phone.pass(1000);
		assertEquals(SystemBootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void numbersAreLocatedByPrefixAreaCodeOrNearestRecord() {
		// The database file must be extracted before getInstance can answer any query.
		FileUtil.extractDbFile(app);
		FileUtil numbers = FileUtil.getInstance(app);
		assertEquals("Beijing", numbers.queryNumber("13800138000", true));
		assertEquals("Shanghai", numbers.queryNumber("13900001234", true));
		// A leading +86 is dropped before the lookup, so it gives the same city as the bare
		// number.
		assertEquals("Beijing", numbers.queryNumber("+8613800138000", true));
		assertEquals("Beijing", numbers.queryNumber("01087654321"));
		assertEquals("Shenzhen Guangdong", numbers.queryNumber("075512345678"));
		// Numbers with no match give null or an empty string as shown, and spaces or dashes in a
		// number give an empty string.
		assertNull(numbers.queryNumber("95555"));
		assertEquals("", numbers.queryNumber("110"));
		assertNull(numbers.queryNumber("1234567"));
		assertEquals("", numbers.queryNumber("138 0013 8000", true));
		assertEquals("", numbers.queryNumber("010-87654321"));
		assertFalse(numbers.queryNumber("19912345678", true).isEmpty());
	}

	@Test
	public void carriersComeFromThePrefixAndDurationsAreHoursMinutesSeconds() {
		// carrierOf returns a string resource id chosen by the number's prefix, and unknown for
		// null.
		assertEquals(R.string.chinatelecom, CarrierLookup.carrierOf("13312345678"));
		assertEquals(R.string.chinaunicom, CarrierLookup.carrierOf("18612345678"));
		assertEquals(R.string.chinamobile, CarrierLookup.carrierOf("13812345678"));
		assertEquals(R.string.unknown, CarrierLookup.carrierOf(null));
		// 3725 s is 1 h 2 min 5 s; -7 formats like 7, so the sign is dropped.
		assertEquals("01:02:05", ApiUtils.formatDuration(3725));
		assertEquals("00:00:07", ApiUtils.formatDuration(-7));
	}
}
