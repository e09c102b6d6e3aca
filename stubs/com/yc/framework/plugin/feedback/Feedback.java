/* Stand-in for the maker's framework feedback hook (com.yc.framework): a short vibration. */
package com.yc.framework.plugin.feedback;

import android.content.Context;
import android.os.Vibrator;

import com.yc.framework.core.YiCaiGameActivity;

public class Feedback {
	public static void trigger() {
		Vibrator vibrator = (Vibrator) YiCaiGameActivity.context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(50);
		}
	}
}
