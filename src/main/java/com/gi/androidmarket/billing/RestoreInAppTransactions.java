/*
 * Restores previously purchased items when the activity opens, then leaves the activity. onCreate
 * creates the handler, the observer and a BillingService, registers the observer and checks
 * billing support. A supported reply sends a restore request every time, without consulting the
 * stored flag. Each restored purchase state is passed to usePurchaseItemInformation, and the final
 * restore response, successful or not, leads to jumpCloseAndFinish, which calls jump, unbinds the
 * service and finishes the activity. On success, the db_initialized preference is set and
 * markSuccessfulRestoring runs first.
 */
package com.gi.androidmarket.billing;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.gi.androidmarket.billing.db.PurchaseDatabase;
import com.gi.androidmarket.billing.exception.RestoringTransactionException;
import com.gi.androidmarket.billing.market.BillingService;
import com.gi.androidmarket.billing.market.Consts;
import com.gi.androidmarket.billing.market.PurchaseObserver;
import com.gi.androidmarket.billing.market.ResponseHandler;
import com.gi.androidutilities.util.log.LogUtility;

import java.util.ArrayList;
import java.util.List;

public abstract class RestoreInAppTransactions extends AndroidMarketInApp {

    public static final String LOG_PREFIX = "RestoreTransactions";
    
    private RestoreTransactionsObserver restoreTransactionsObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        restoreTransactionsObserver = new RestoreTransactionsObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        // Registering before checkBillingSupported lets the asynchronous support reply reach the
        // observer, and that reply is what starts the restore.
        ResponseHandler.register(restoreTransactionsObserver);

        if (!mBillingService.checkBillingSupported()) {
            showDialog(1);
        }
    }
    
    @Override
    protected DialogInterface.OnClickListener getOnInAppConnectionFailedOrNotSupportedListerner() {
        // Any click on a dialog that uses this listener runs jumpCloseAndFinish, so the activity
        // closes instead of staying open without billing.
        return new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RestoreInAppTransactions.this.jumpCloseAndFinish();
            }
        };
    }

    public void runRestoring() {
        // The reply goes to onBillingSupported, which sends another restore request when billing
        // is supported, so this can restart a restore without recreating the activity.
        mBillingService.checkBillingSupported();
    }
    
    protected abstract void jump();
    
    /**
     * Order matters: jump runs while the service is still bound, and the service is unbound before
     * finish. Both restore outcomes and the dialog listener reach this method.
     */
    protected void jumpCloseAndFinish() {
        jump();
        mBillingService.unbind();
        finish();
    }

    /**
     * Sends a restore request to Android Market to get the list of products that
     * were already purchased, whether or not a restore was done before.
     */
    private void restoreDatabase() {
        @SuppressWarnings("unused") boolean initialized = getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false);
        // Unlike the InAppBilling version, the restore is sent whatever the db_initialized flag
        // says.
        mBillingService.restoreTransactions();
    }

    protected abstract void usePurchaseItemInformation(String itemId, int quantity) throws RestoringTransactionException;
    
    protected abstract void markSuccessfulRestoring();
    
    public class RestoreTransactionsObserver extends PurchaseObserver {
        public RestoreTransactionsObserver(Handler handler) {
            super(RestoreInAppTransactions.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            LogUtility.i("AndroidMarket", LOG_PREFIX, "supported: " + supported);
            if (supported) {
                restoreDatabase();
            } else {
                showDialog(2);
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseDatabase.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload, int notifiedID, String notifyId) {
            // Runs for any purchaseState value, not only PURCHASED, so the subclass receives every
            // reported item and quantity.
            LogUtility.i("AndroidMarket", LOG_PREFIX, "Restaurando -> " + itemId);
            try {
                List <String> notifyList = new ArrayList<String>();
                // Only IllegalArgumentException and RestoringTransactionException are caught and
                // logged, so a failing item is skipped and later state changes still arrive; other
                // runtime exceptions propagate.
                usePurchaseItemInformation(itemId, quantity);
                notifyList.add(notifyId);
            } catch (IllegalArgumentException e) {
                // No hacer nada. No deberia entrar aqui.
                LogUtility.d("AndroidMarket", LOG_PREFIX, "Error: no se notificara un pedido");
            } catch (RestoringTransactionException e) {
                LogUtility.d("AndroidMarket", LOG_PREFIX, "Error: no se notificara un pedido");
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) { }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                LogUtility.d("AndroidMarket", LOG_PREFIX, "completed RestoreTransactions request");
                // update the database to show that we restored correctly
                // and don't need to restore again
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // The key matches InAppBilling.DB_INITIALIZED, but getPreferences keeps a separate
                // file for each activity class, so this sets only this activity's flag.
                edit.putBoolean("db_initialized", true);
                edit.commit();
                
                // markSuccessfulRestoring runs before jumpCloseAndFinish, so the subclass records
                // success before jump and finish.
                markSuccessfulRestoring();
                
                jumpCloseAndFinish();
            } else {
                LogUtility.d("AndroidMarket", LOG_PREFIX, "RestoreTransactions error: " + responseCode);
                
                // Errors are only logged and the activity still closes, so a failed restore is not
                // retried here and the flag stays unset.
                jumpCloseAndFinish();
            }
        }
    }
}
