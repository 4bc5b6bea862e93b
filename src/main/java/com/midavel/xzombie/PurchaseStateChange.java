/*
 * Wraps one purchase-state update in a Runnable, so it can be queued and later passed to whatever
 * observer ObserverHolder holds when it runs, not when it was created.
 */
package com.midavel.xzombie;

final class PurchaseStateChange implements Runnable
{
    private final BillingTypes.Transaction transaction;
    private final String userId;
    private final String signedData;
    private final long time;

    /**
     * The constructor's parameter order differs from the fields: purchaseTime is stored as time
     * and signData as signedData.
     */
    PurchaseStateChange( BillingTypes.Transaction transaction, String userId, long purchaseTime, String signData )
    {
        this.transaction = transaction;
        this.userId = userId;
        time = purchaseTime;
        signedData = signData;
    }

    public final void run()
    {
        // With no observer, the change is dropped; the quantity passed is always 1.
        if ( ObserverHolder.observer != null )
            ObserverHolder.observer.postPurchaseStateChange( transaction, userId, 1, time, signedData );
    }
}
