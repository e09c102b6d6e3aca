/* Stand-in for the billing SDK's event log (cn.egame): events go to the Android log. */
package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class EgameAgent {
	public static void onEvent(Context context, String eventId) {
		Log.i("EgameAgent", eventId);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> data) {
		Log.i("EgameAgent", eventId + " " + data);
	}
}
