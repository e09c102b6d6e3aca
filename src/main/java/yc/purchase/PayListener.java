/*
 * Handles the three outcomes of an Egame SDK payment: each callback shows a message on the dialog
 * builder passed in, logs an EgameAgent event with the activity, and stores a code in
 * PayManager.payResult, 0 for cancel, -1 for failure and 100 for success. The failure and success
 * messages include the toolsPrice value the payment was started with.
 */
package yc.purchase;

import android.app.Activity;
import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import java.util.HashMap;
import java.util.Map;

final class PayListener implements EgamePayListener {

	private final Activity activity;
	private final AlertDialog.Builder dialogBuilder;

	PayListener( AlertDialog.Builder builder, Activity activity ) {
		this.dialogBuilder = builder;
		this.activity = activity;
	}

	@Override
	public final void payCancel( Map params ) {
		this.dialogBuilder.setMessage("\u9053\u5177\u652f\u4ed8\u5df2\u53d6\u6d88");
		this.dialogBuilder.show();
		EgameAgent.onEvent(this.activity, "payment cancelled");
		PayManager.payResult = 0;
	}

	@Override
	public final void payFailed( Map params, int errorCode ) {
		String price = (String) params.get("toolsPrice");
		this.dialogBuilder
		   .setMessage("\u9053\u5177"+ price + "\u652f\u4ed8\u5931\u8d25\uff1a\u9519\u8bef\u4ee3\u7801\uff1a" + errorCode);
		this.dialogBuilder.show();
		HashMap eventData = new HashMap();
		// The error code is logged as a string under the same key as the event name.
		eventData.put("errorInt", "" + errorCode);
		EgameAgent.onEvent(this.activity, "errorInt", eventData);
		PayManager.payResult = -1;
	}

	@Override
	public final void paySuccess( Map params ) {
		String price = (String) params.get("toolsPrice");
		this.dialogBuilder.setMessage("\u9053\u5177"+ price + "\u652f\u4ed8\u6210\u529f");
		this.dialogBuilder.show();
		EgameAgent.onEvent(this.activity, "payment success");
		PayManager.payResult = 100;
	}
}
