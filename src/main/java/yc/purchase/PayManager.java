/*
 * Starts Egame SDK payments and exposes their outcome: startPayment sends the price as both price
 * and alias with SMS payment preferred, and the PayListener it creates writes payResult, which
 * getPayResult returns.
 */
package yc.purchase;

import android.app.Activity;
import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePay;

import com.yc.framework.core.YiCaiGameActivity;

import java.util.HashMap;

public final class PayManager {
	public static byte payResult = 0;

	public static byte getPayResult() {
		return payResult;
	}

	public static void initSdk(Activity activity) {
		EgamePay.init(activity);
	}

	/**
	 * payResult is not reset here, so it holds the previous outcome until the listener is called.
	 */
	public static void startPayment(Activity activity, String price) {
		HashMap params = new HashMap();
		params.put("toolsPrice", price);
		params.put("toolsAlias", price);
		params.put("priority", "sms");
		params.put("useSmsPay", "true");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		PayListener listener = new PayListener(builder, activity);
		EgamePay.pay(activity, params, listener);
	}

	public static void showMoreGames() {
		EgamePay.moreGame(YiCaiGameActivity.instance);
	}
}
