// Stand-in for the Alipay payment SDK (not available here). It makes no payment: every order
// answers unpaid. Only a test's own call to setPaid may make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer every following pay() gives. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Blocks like a payment would and answers whether the order was paid. */
	public boolean pay(String orderInfo) {
		// Answers at once; Alipay's pay blocks while the user pays.
		return paid;
	}
}
