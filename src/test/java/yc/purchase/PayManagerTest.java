package yc.purchase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
	@After
	public void unpaid() {
		EgamePay.answerPaidForTest(false);
		PayManager.payResult = 0;
	}

	@Test
	public void unpaidPaymentFailsAndSaysSo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayManager.startPayment(activity, "TOOL2");
		assertEquals(-1, PayManager.getPayResult());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("\u9053\u5177TOOL2\u652f\u4ed8\u5931\u8d25\uff1a\u9519\u8bef\u4ee3\u7801\uff1a" + EgamePay.ERROR_NO_BILLING,
				((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString());
	}

	@Test
	public void paymentAnsweredPaidByTheTestSucceeds() {
		EgamePay.answerPaidForTest(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayManager.startPayment(activity, "TOOL3");
		assertEquals(100, PayManager.getPayResult());
	}
}
