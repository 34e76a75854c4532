package com.gi.androidmarket.billing;

/**
 * Interface for billing operations:
 * <ul>
 *     <li>Check if billing is supported.</li>
 *     <li>Request a purchase and receive the result.</li>
 *     <li>Restore transactions</li>
 * </ul>
 * Implementations of this interface follow a specific strategy for billing.
 */
public interface IBilling {

    /**
     * Requests a purchase for the given {@code productId}. Returns <code>true</code> If the request was sent to
     * Android Market.
     *
     * @param productId The product identifier of the item to purchase.
     * @param developerPayload Extra data (developer-defined).
     *
     * @return
     *          <code>true</code> if a purchase request was sent to Android Market,
     *          <code>false</code> if the request could not be sent or the current user is not an
     *          eligible Android Market user.
     */
    boolean requestPurchase(String productId, String developerPayload);

    /**
     * Restore already made purchases. Purchase information is sent to the receiver.
     * @return
     *          <code>true</code> if a restore request was sent to Android Market,
     *          <code>false</code> if the request could not be sent or the current user is not an
     *          eligible Android Market user.
     */
    boolean restoreTransactions();

    /**
     * Checks if In App Billing API is supported in the Android Market application.
     *
     * @return
     *          <code>true</code> if the current user is eligible and if Android Market supports
     *          the In App Billing API, <code>false</code> in other case.
     */
    boolean checkBillingSupported();
}
