/*
 * Restores purchases made through the market by reporting each purchased item to the orders server
 * and recording it locally. During onCreate the activity sets its layout, reads the device type,
 * builds a fixed English language object and logs in through the users service. The login and
 * device type are then reused for each order that usePurchaseItemInformation sends. The per-item
 * flags and the overall restore flag are all stored in the same shared preferences file.
 */
package com.gi.touchyBooks.phone.billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gi.androidmarket.billing.RestoreInAppTransactions;
import com.gi.androidmarket.billing.exception.RestoringTransactionException;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.phone.R;
import com.gi.touchyBooks.phone.TouchyBooksPhone;
import com.gi.touchyBooks.ws.IOrdersService;
import com.gi.touchyBooks.ws.IUsersService;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OrdersException;
import com.gi.touchyBooks.ws.exception.ServerErrorException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.impl.OrdersService;
import com.gi.touchyBooks.ws.impl.UsersService;

import org.json.JSONException;

/**
 * Actividad de TBP que intenta restaurar todas las compras hechas desde el market.
 */
public class TBRestoreInAppTransactions extends RestoreInAppTransactions {

    public static final String LOG_PREFIX = "RestoreTransactions";

    private RestoreTransactionsObserver restoreTransactionsObserver;
    private IOrdersService ordersService;
    /**
     * Set once by doLogin and passed to every addOrder call; it stays null if the login request
     * fails.
     */
    private Login login;
    private Language language;
    protected Integer deviceType;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.restore_transactions);

        // Read before login because both doLogin and addOrder send the device type.
        deviceType = CoreConstants.getUserDeviceType();
        try {
            // If this fixed JSON cannot be parsed, the error is logged and jumpCloseAndFinish is
            // called.
            language = new Language("{\"iso_code\":\"en\",\"name\":\"English\"}");
        } catch (JSONException e) {
            LogUtility.d("TouchyBooksPhone", LOG_PREFIX, "Error al obtener el lenguaje");
            jumpCloseAndFinish();
        }
        // Runs last in onCreate because it needs both deviceType and language to be set.
        doLogin();
    }

    @Override
    protected void jump() {
        //Lanza la actividad TouchyBooksPhone.
        Intent intent = new Intent(this, TouchyBooksPhone.class);
        startActivity(intent);
    }

    /**
     * Marca que ya se ha restaurado todas las transacciones correctamente.
     */
    @Override
    protected void markSuccessfulRestoring() {
        // Uses the same preferences file as markAsNotified, so the overall flag sits beside the
        // per-item flags.
        SharedPreferences sharedPrefs = context.getSharedPreferences("Resoring_Transactions_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("market_sync_running", true);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Se notifica al servidor que una compra ya se ha restaurado.
     */
    @Override
    protected void usePurchaseItemInformation(final String purchaseItemId, final int quantity) throws RestoringTransactionException {
        // A new OrdersService is created for each item reported.
        ordersService = new OrdersService(context);
        try {
            ordersService.addOrder(login, null, purchaseItemId, 0, deviceType);
            // Reached only when addOrder returns without throwing, so a failed request leaves the
            // item unmarked.
            markAsNotified(purchaseItemId);
        } catch (OrdersException e) {
            // Order and connection failures are rethrown as RestoringTransactionException, which
            // tells the caller this item was not restored.
            throw new RestoringTransactionException();
        } catch (NoInternetConnectionException e) {
            throw new RestoringTransactionException();
        } catch (ServerErrorException e) {
            // A server error with no error detail also fails the item.
            if (e.getError() == null) {
                throw new RestoringTransactionException();
            }
            // Error code "2001" marks the item as notified, just as a success would. Any other
            // code returns without marking the item and without throwing.
            if (e.getError().getError() != null && e.getError().getError().equals("2001")) {
                markAsNotified(purchaseItemId);
            }
        }
    }

    /**
     * Marca una compra concreta como ya restaurada.
     *
     * @param purchaseItemId Identificador de la compra en el market.
     */
    private void markAsNotified(String purchaseItemId) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("Resoring_Transactions_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The purchase item id is the key itself, so reporting the same item again just rewrites
        // true.
        editor.putBoolean(purchaseItemId, true);
        editor.commit();
    }

    /**
     * Realiza el login necesario para el addOrder.
     */
    private void doLogin() {
        // Login is requested only while none is held, so later calls reuse the existing login.
        if (login == null) {
            try {
                IUsersService userService = new UsersService(context);
                login = userService.doLogin(deviceType, language);
            } catch (UsersException e) {
                LogUtility.d("TouchyBooksPhone", LOG_PREFIX, "Error al obtener el login");
                jumpCloseAndFinish();
            } catch (NoInternetConnectionException e) {
                LogUtility.d("TouchyBooksPhone", LOG_PREFIX, "Error al obtener el login");
                jumpCloseAndFinish();
            }
        }
    }
}
