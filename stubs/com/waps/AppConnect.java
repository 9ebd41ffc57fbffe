/*
 * Stand-in for the ad, offers-wall and points SDK that the app was built against, which can't be
 * had here: only the members that the app calls. It is never paid: the balance is 0 and nothing
 * here adds to it, the offers wall shows a note that no offers are here, and a spend that the
 * balance can't cover fails.
 */
package com.waps;

import android.content.Context;
import android.widget.Toast;

public final class AppConnect {
	private static AppConnect instance;
	private static final String CURRENCY = "points";
	private int balance = 0;

	private AppConnect() {
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** The SDK's start with the app's id and market; the stand-in keeps neither. */
	public static AppConnect getInstance(String appId, String market, Context context) {
		return getInstance(context);
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "Offers wall (stand-in): no offers here", Toast.LENGTH_LONG).show();
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > balance) {
			notifier.getUpdatePointsFailed("not enough " + CURRENCY);
		} else {
			balance -= amount;
			notifier.getUpdatePoints(CURRENCY, balance);
		}
	}

	/** The SDK's shutdown; the stand-in holds nothing to free. */
	@Override
	public void finalize() {
	}
}
