// Stand-in for the Samsung in-app purchase library: every payment ends unpaid with an error result.
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;

public class SamsungIapHelper {
	private static final int IAP_ERROR_PAYMENT_NOT_AVAILABLE = 1;

	private SamsungIapHelper() {
	}

	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	public void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
		listener.onPayment(new ErrorVo(IAP_ERROR_PAYMENT_NOT_AVAILABLE, "Purchase not available"), null);
	}
}
