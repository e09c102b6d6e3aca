/*
 * Stand-in for the billing SDK (cn.egame), which can't be had here: no payment is ever made.
 * pay answers unpaid through payFailed, unless a test's own call to answerPaidForTest has set it.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	/** The error code payFailed receives: no billing service. */
	public static final int ERROR_NO_BILLING = -100;

	private static boolean answerPaid;

	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public static void init(Activity activity) {
		Log.i("EgamePay", "init (stand-in, no billing)");
	}

	public static void pay(Activity activity, Map params, EgamePayListener listener) {
		Log.i("EgamePay", "pay " + params);
		if (answerPaid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, ERROR_NO_BILLING);
		}
	}

	public static void moreGame(Activity activity) {
		Log.i("EgamePay", "moreGame (stand-in, nothing to show)");
	}
}
