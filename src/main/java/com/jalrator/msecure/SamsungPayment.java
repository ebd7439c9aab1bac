/*
 * Starts an in-app purchase as soon as the activity is created and records success in a stored
 * flag. onCreate gets the SamsungIapHelper and calls doPurchase, and the result arrives in
 * onPayment. Both outcomes end with finish(): directly on success, or after the user dismisses the
 * error dialog.
 */
package com.jalrator.msecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalrator.msecure.db.DBManager;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

public class SamsungPayment extends Activity implements OnPaymentListener
{
	private static final int MODE = 0;
	private SamsungIapHelper mIapHelper = null;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mContext = this;
		super.onCreate(savedInstanceState);
		mIapHelper = SamsungIapHelper.getInstance( this, MODE);
		doPurchase();
	}
	
	public void doPurchase() {
		mIapHelper.startPayment("YOUR_ITEM_GROUP_ID", "YOUR_ITEM_ID", true, this);
	}

	@Override
	public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo)
	{
		// Error code 0 or -1003 counts as purchased; the "samsung_purchased" flag is set and the
		// activity closes.
		if( _errorVo.getErrorCode() == 0 || _errorVo.getErrorCode() == -1003 )
		{
			DBManager.setBooleanFlag(mContext, "samsung_purchased", true);
			finish();
		}
		else
		{
			// Any other code shows the error string in a dialog that cannot be cancelled, and OK
			// closes the activity.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            	finish();
	            }
	        });

			alert.setTitle("ERROR");
			alert.setMessage(_errorVo.getErrorString());
			alert.setCancelable(false);
			alert.show();
		}
	
	}
}
