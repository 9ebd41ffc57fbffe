/*
 * Stand-in for the points callback of the ad and offers-wall SDK that the app was built against,
 * which can't be had here: the two members that the app implements.
 */
package com.waps;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
