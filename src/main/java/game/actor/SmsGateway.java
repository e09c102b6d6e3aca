/*
 * Collects game events in static counters and sends them to the SDK's log only when refresh runs,
 * so each change goes out once rather than once per occurrence; close flushes whatever is pending.
 */
package game.actor;

import cn.egame.terminal.sdk.log.EgameAgent;

import com.yc.framework.core.YiCaiGameActivity;

/**
 * The game's events for the billing SDK's log (EgameAgent): damage taken, critical hits and
 * transformations, sent when refreshed.
 */
public final class SmsGateway {
	public static boolean damaged;
	public static int transformCount;
	private static int criticals;
	private static int transformsSent;

	public static void onCritical() {
		criticals++;
	}

	public static void refresh() {
		if (damaged) {
			damaged = false;
			EgameAgent.onEvent(YiCaiGameActivity.context, "damaged");
		}
		if (criticals > 0) {
			// Several criticals since the last refresh go out as one event carrying their total,
			// then the count restarts.
			EgameAgent.onEvent(YiCaiGameActivity.context, "critical x" + criticals);
			criticals = 0;
		}
		// Sent only when the count has changed since the last send.
		if (transformCount != transformsSent) {
			transformsSent = transformCount;
			EgameAgent.onEvent(YiCaiGameActivity.context, "transform " + transformCount);
		}
	}

	public static void close() {
		refresh();
	}
}
