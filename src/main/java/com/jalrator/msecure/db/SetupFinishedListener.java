package com.jalrator.msecure.db;

import android.content.Context;
import android.util.Log;

import com.jalrator.msecure.billing.util.IabHelper;
import com.jalrator.msecure.billing.util.IabResult;
import com.jalrator.msecure.data.Constants;

/**
 * First step of billing setup; when it succeeds, it starts the inventory query.
 */
class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
	private final IabHelper helper;
	private final Context context;
	SetupFinishedListener(IabHelper inabhelper, Context context1) {
		helper = inabhelper;
		context = context1;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (Constants.DEBUG)
			Log.d("Parth", "Setup finished.");

		// Stop on setup failure; no inventory query is made.
		if (result.isSuccess() == false) {
			return;
		}

		// Nothing to query without a billing helper.
		if (helper == null)
			return;

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		helper.queryInventoryAsync(new QueryInventoryListener(this,helper,context));
	}
}
