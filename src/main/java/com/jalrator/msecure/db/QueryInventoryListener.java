/*
 * Handles the result of the asynchronous inventory query, which SetupFinishedListener starts once
 * billing setup succeeds. On success it looks up the Sync/Backup purchase, and when DBManager
 * accepts the purchase's developer payload it records the purchased flag and, if one is present,
 * the order ID. A failed result, a null helper or a missing purchase returns without changing
 * anything, and this class only ever sets the flag to true.
 */
package com.jalrator.msecure.db;

import android.content.Context;
import android.util.Log;

import com.jalrator.msecure.billing.util.IabHelper;
import com.jalrator.msecure.billing.util.IabResult;
import com.jalrator.msecure.billing.util.Inventory;
import com.jalrator.msecure.billing.util.Purchase;
import com.jalrator.msecure.data.Constants;

class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
	final SetupFinishedListener setupListener;
	private final IabHelper helper;
	private final Context context;
	
	QueryInventoryListener(SetupFinishedListener setupfinishedlistener, IabHelper inabhelper, Context context1) {
	
		setupListener = setupfinishedlistener;
		helper = inabhelper;
		context = context1;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result,
			Inventory inventory) {
		if (Constants.DEBUG)
			Log.d("Parth", "Query inventory finished.");
		if (helper == null)
			return;

		// Is it a failure?
		if (result.isFailure()) {
			if (Constants.DEBUG)
				Log.d("Parth", "Failed to query inventory.");
			return;
		}
		if (Constants.DEBUG)
			Log.d("Parth", "Query inventory was successful.");

			// Do we have the Sync/Backup upgrade?
			Purchase syncBackupPurchase = inventory.getPurchase(Constants.SKU_SYNCBACKUP);
			if(syncBackupPurchase!=null)
			{
				// Verify the developer payload of latest Sync/Backup upgrade purchase
				if(DBManager.verifyDeveloperPayload(syncBackupPurchase))
				{
					DBManager.setBooleanFlag(context, Constants.SyncBackupPurchased,
							true);
					// The order ID is stored only when present; otherwise any earlier stored value
					// is left as it was.
					if (syncBackupPurchase.getOrderId() != null)
						DBManager
								.SetStringSharedPrefValue(context, Constants.PurchasedOrderId,syncBackupPurchase.getOrderId());
				
				}
			}
			
				if (Constants.DEBUG)
					Log.d("Parth", "Sync/Backup "
							+ (DBManager.GetBooleanFlag(context, Constants.SyncBackupPurchased,
									false) ? "Upgraded" : "Not Upgraded"));
	}
	
}
