/*
 * Shows the upgrade screen for the SKU_SYNCBACKUP in-app product and records a purchase in shared
 * preferences. onCreate builds an IabHelper; once its setup succeeds it queries inventory, and
 * mGotInventoryListener marks the app as purchased and closes the screen if a verified purchase
 * already exists. The buy button asks for confirmation, then BuyNowProcess launches the purchase
 * flow under RC_REQUEST. onActivityResult hands the result to the helper, which calls
 * mPurchaseFinishedListener. Both listeners write the same SyncBackupPurchased flag and
 * PurchasedOrderId preference. The screen also shows the trial days left out of 30, and a second
 * button moves the stored trial start date back one day.
 */
package com.jalrator.msecure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jalrator.msecure.billing.util.IabHelper;
import com.jalrator.msecure.billing.util.IabResult;
import com.jalrator.msecure.billing.util.Inventory;
import com.jalrator.msecure.billing.util.Purchase;
import com.jalrator.msecure.data.Constants;
import com.jalrator.msecure.db.DBManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GoPremium extends SherlockActivity implements
        View.OnClickListener
{
    /**
     * Request code passed to launchPurchaseFlow; the helper uses it in handleActivityResult to
     * tell its own result from other activity results.
     */
    private static final int RC_REQUEST = 10001;

    private Context mContext;

    private ProgressDialog pd;
    private Button buyNowBtn, IncrementDayBtn;
    private TextView RemainingDaysTrialTV;
    private IabHelper mHelper;

    /**
     * Runs after a successful setup in FreemiumInAppProcess, so reopening this screen after an
     * earlier purchase restores the flag and closes the screen.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            if (Constants.DEBUG)
                Log.d("DevTag", "Query inventory finished.");

            // A failed query changes nothing, so the screen stays open and the flag keeps its
            // current value.
            if (result.isFailure())
            {
                return;
            }

            Purchase premiumPurchase = inventory.getPurchase(Constants.SKU_SYNCBACKUP);

            // Only a purchase that exists for this SKU and passes DBManager's payload check
            // counts; otherwise the flag is left untouched.
            if (premiumPurchase != null && DBManager.verifyDeveloperPayload(premiumPurchase))
            {
                DBManager.setBooleanFlag(mContext, Constants.SyncBackupPurchased, true);
                // The order id is stored only when present, so a purchase without one keeps any
                // previously saved id.
                if (premiumPurchase.getOrderId() != null)
                    DBManager.SetStringSharedPrefValue(mContext, Constants.PurchasedOrderId, premiumPurchase.getOrderId());

                Toast.makeText(mContext, R.string.UpgradedStr, Toast.LENGTH_LONG).show();
                // Closes the screen because there is nothing left to buy; the debug log below
                // still runs, since finish does not end this method.
                finish();
            }

            if (Constants.DEBUG)
                Log.d("DevTag",
                        "User is "
                                + (DBManager.GetBooleanFlag(mContext, Constants.SyncBackupPurchased, false) ? "PREMIUM" : "NOT PREMIUM"));
        }
    }; // mGotInventoryListener

    /**
     * Called by the helper once the purchase flow started in BuyNowProcess returns through
     * onActivityResult.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (Constants.DEBUG)
                Log.d("DevTag", "Purchase finished: " + result + ", purchase: " + purchase);
            // After onDestroy has disposed the helper and set it to null, a late callback stops
            // here without touching the UI or preferences.
            if (mHelper == null) return;

            // Failure and payload-check failure both show an error dialog through complain and
            // leave the purchased flag unset.
            if (result.isFailure())
            {
                complain("Error purchasing: " + result + result.getResponse());
                setWaitScreen(false);
                return;
            }
            if (!DBManager.verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            if (Constants.DEBUG)
                Log.d("DevTag", "Purchase successful.");

            // The flag is set only for the SKU_SYNCBACKUP product; a verified purchase of any
            // other SKU falls through with no effect.
            if (purchase.getSku().equals(Constants.SKU_SYNCBACKUP))
            {
                DBManager.setBooleanFlag(mContext, Constants.SyncBackupPurchased, true);
                if (purchase.getOrderId() != null)
                    DBManager.SetStringSharedPrefValue(mContext, Constants.PurchasedOrderId, purchase.getOrderId());

                // The success dialog is built on this activity just before finish is called, so
                // the two calls stay in this order.
                alert(getString(R.string.SyncBackupPurchasedSuccessStr));
                finish();
                setWaitScreen(false);
            }
        }
    }; // mPurchaseFinishedListener

    @Override
    protected void onStart()
    {
        super.onStart();
        DBManager.StartFlurryAnalyticSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        DBManager.StopFlurryAnalyticSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Global flags are reset before super.onCreate, and mContext is set first so the listeners
        // and SetTrialText can use it.
        Constants.ApplicationPaused = false;
        Constants.AllowToRunBackgroundAutoSync = false;
        mContext = this;
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.header_icon);
        // Billing setup starts before the layout exists; its listeners only write preferences,
        // show a toast or finish, so they do not depend on the views.
        FreemiumInAppProcess();
        setTitle(R.string.GoPremiumStr);

        DBManager.DisableScreenCaptureAbility(this);
        DBManager.ChangeLanguage(this, getBaseContext().getResources());

        // When the auto-lock check returns true, the stored auth is cleared and Login is started;
        // finish does not return from this method, so the layout below is still built.
        if (Constants.AutoLockSystem(this, true))
        {
            DBManager.ClearAuthStr(this);
            Intent login = new Intent(this, Login.class);
            login.putExtra("value", "dummy");
            startActivity(login);
            finish();
        }

        setContentView(R.layout.go_premium);
        buyNowBtn = (Button) findViewById(R.id.buyNowBtn);
        buyNowBtn.setOnClickListener(this);
        IncrementDayBtn = (Button) findViewById(R.id.IncrementDayBtn);
        IncrementDayBtn.setOnClickListener(this);
        RemainingDaysTrialTV = (TextView) findViewById(R.id.RemainingDaysTrialTV);

        SetTrialText();
    }

    /**
     * Reads the trial_days_counter preference, with a default of 0, and shows either the expiry
     * text or the days remaining out of 30.
     */
    private void SetTrialText()
    {
        if (Constants.DEBUG)
            Log.d("DevTag", "SetTrialText");

        long TrialDays = DBManager.GetLongSharedPrefValue(mContext, "trial_days_counter", 0L);

        if (Constants.DEBUG)
            Log.d("DevTag", "TrialDays = " + TrialDays);

        // For example, a counter of 12 takes the else branch and formats 30 - 12 = 18 into
        // DaysRemainingInTrialStr; 30 or more shows SyncBackupExpireStr.
        if (TrialDays >= 30L)
        {
            RemainingDaysTrialTV.setText(R.string.SyncBackupExpireStr);
            IncrementDayBtn.setVisibility(View.GONE);
        }
        else
        {
            RemainingDaysTrialTV.setText(String.format(
                    mContext.getString(R.string.DaysRemainingInTrialStr), (30L - TrialDays)));
            IncrementDayBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (Constants.DEBUG)
            Log.d("DevTag", "GoPremium - onOptionsItemSelected");
        switch (item.getItemId())
        {
        // Finishing on the action bar's home button acts as Up and returns to the previous screen.
        case android.R.id.home:
        {
            finish();
        }
        break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v)
    {
        Log.d("DevTag", "GoPremium - onClick");

        switch (v.getId())
        {
        case R.id.buyNowBtn:
            // The purchase starts only from the confirmation dialog's positive button; the
            // negative button just closes the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setMessage(R.string.PurchaseConfirmStr)
                    .setPositiveButton(R.string.yesBtnStr, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            BuyNowProcess();
                        }
                    }).setNegativeButton(R.string.noBtnStr, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    });
            alert.show();
            break;

            // TRIAL DAY INCREMENT FUNCTIONALITY
        case R.id.IncrementDayBtn:
        {
            // The trial start date is kept as MM/dd/yyyy text, and the same format object both
            // parses it and writes it back.
            String dt = DBManager.GetStringSharedPrefValue(mContext, "trial_installation_date", "");

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Calendar c = Calendar.getInstance();
            try
            {
                // If the stored value does not parse, the calendar keeps the current time, so the
                // saved date becomes the day before today.
                c.setTime(sdf.parse(dt));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // Moving the start date back one day makes the trial look one day older;
            // CheckAndIncrementTrialCounter is then called to bring the counter in line.
            c.add(Calendar.DATE, -1); // number of days

            String output = sdf.format(c.getTime());
            DBManager.SetStringSharedPrefValue(mContext, "trial_installation_date", output);
            DBManager.CheckAndIncrementTrialCounter(mContext, false);

            if (Constants.DEBUG)
                Log.d("DevTag", "New Date = " + output);

            // The same shifted date is also written to this file on external storage, but only if
            // the file already exists; the file is overwritten, not appended to.
            File prcPhoneSystem = new File("/sdcard/data", "BX0012AU6B.prc");

            if (prcPhoneSystem.exists())
            {
                try
                {
                    // overwrite old file with new data
                    FileWriter fw = new FileWriter(prcPhoneSystem, false);
                    fw.write(output);
                    fw.flush();
                    fw.close();
                }
                catch (IOException e)
                {
                    CustomExceptionHandler.putlog(e, "'BX0012AU6B.prc' file written error...");
                }
            }
            // Refreshes the remaining-days text from the counter as updated by
            // CheckAndIncrementTrialCounter.
            SetTrialText();
        }
        break;

        default:
            break;
        }

    }

    @Override
    protected void onResume()
    {
        Constants.ApplicationPaused = false;
        if (Constants.DEBUG)
            Log.d("DevTag", "GoPremium - onResume");
        // The auto-logout check runs before super.onResume, every time the screen comes back.
        DBManager.AutoLogOutProcess(this, false);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        if (Constants.DEBUG)
            Log.d("GoPremium", "onPause");
        // Records the current time on pause; the auto-logout check in onResume works from this
        // saved time.
        DBManager.setCurrentMilies(this);
        super.onPause();
    }

    /**
     * Creates the billing helper with the app's public key and starts its async setup; the
     * inventory query is chained from the setup callback, so it never runs before setup has
     * succeeded.
     */
    private void FreemiumInAppProcess()
    {
        if (Constants.DEBUG)
            Log.d("DevTag", "Creating IAB helper1.");

        mHelper = new IabHelper(this, Constants.Base64EncodedPublicKey);

        if (Constants.DEBUG)
            Log.d("DevTag", "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if (Constants.DEBUG)
                    Log.d("DevTag", "Setup finished.");

                // If setup fails, the inventory is never queried, and mHelper stays set, so a
                // later purchase attempt still goes through it.
                if (!result.isSuccess())
                {
                    // Oh noes, there was a problem.
                    return;
                }

                if (Constants.DEBUG)
                    Log.d("DevTag", "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

    }

    /**
     * Logs the message at error level and shows it to the user in a dialog prefixed with "Error:
     * ".
     */
    void complain(String message)
    {
        Log.e("DevTag", "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        if (Constants.DEBUG)
            Log.d("DevTag", "Showing alert dialog: " + message);
        bld.create().show();
    }

    void setWaitScreen(boolean set)
    {
    }

    /**
     * Starts the helper's purchase flow for SKU_SYNCBACKUP; the result comes back through
     * onActivityResult and then mPurchaseFinishedListener.
     */
    public void BuyNowProcess()
    {
        if (Constants.DEBUG)
            Log.d("DevTag", "Upgrade button clicked; launching purchase flow for upgrade.");

        String payload = "";

        mHelper.launchPurchaseFlow(this, Constants.SKU_SYNCBACKUP, RC_REQUEST, mPurchaseFinishedListener,
                payload);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (Constants.DEBUG)
            Log.d("DevTag", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (mHelper == null)
            return;

        // The helper consumes results that belong to its purchase request; any other result goes
        // to the default handling in super.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d("DevTag", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("DevTag", "Destroying helper.");
        if (mHelper != null)
        {
            // The helper is disposed and set to null here, and the null checks in onActivityResult
            // and mPurchaseFinishedListener depend on it.
            mHelper.dispose();
            mHelper = null;
        }
    } // onDestroy
}
