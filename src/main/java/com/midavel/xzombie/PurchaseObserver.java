/*
 * Subclasses implement the four callbacks. BillingService invokes the support and purchase-request
 * callbacks directly on the caller's thread. postPurchaseStateChange instead defers
 * onPurchaseStateChange to the handler passed in at construction.
 */
package com.midavel.xzombie;

import android.app.Activity;
import android.os.Handler;

import com.midavel.xzombie.BillingService.RequestPurchase;
import com.midavel.xzombie.BillingService.RestoreTransactions;
import com.midavel.xzombie.BillingTypes.PurchaseState;
import com.midavel.xzombie.BillingTypes.ResponseCode;
import com.midavel.xzombie.BillingTypes.Transaction;

/**
 * What the game hears from billing: whether the market supports it, its answers to requests, and
 * each change of a purchase's state, the last on the observer's handler.
 */
public abstract class PurchaseObserver
{
    /**
     * Decides which thread onPurchaseStateChange runs on.
     */
    private final Handler handler;

    public PurchaseObserver( Activity activity, Handler handler )
    {
        this.handler = handler;
    }

    public abstract void onBillingSupported( boolean supported );

    public abstract void onPurchaseStateChange( PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload );

    public abstract void onRequestPurchaseResponse( RequestPurchase request, ResponseCode responseCode );

    public abstract void onRestoreTransactionsResponse( RestoreTransactions request, ResponseCode responseCode );

    void postPurchaseStateChange( final Transaction transaction, String userId, final int quantity,
            final long purchaseTime, String signedData )
    {
        // Posting instead of calling directly means the callback runs later on the handler's
        // thread, reading state, product and payload from the transaction at that point.
        handler.post( new Runnable()
        {
            public void run()
            {
                onPurchaseStateChange( transaction.purchaseState, transaction.productId, quantity, purchaseTime,
                        transaction.developerPayload );
            }
        } );
    }
}
