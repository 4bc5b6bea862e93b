/*
 * Binds the market billing service, asks whether billing is supported, and sends purchase
 * requests, reporting each result to the observer held in ObserverHolder. setContext must come
 * before start, because binding, building requests and launching checkout all use the context.
 * Every request goes through request and send, so a missing or failed connection gives an empty
 * answer that responseCode reads as an error instead of throwing.
 */
package com.midavel.xzombie;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.midavel.xzombie.BillingTypes.ResponseCode;

/**
 * Talks to the market's billing service (in-app billing, version 1): requests go out as Bundles
 * through the bound service; purchases come back as broadcasts to BillingReceiver.
 */
public class BillingService implements ServiceConnection
{
    /**
     * Tells the observer which product a purchase answer belongs to.
     */
    public static class RequestPurchase
    {
        public final String productId;

        RequestPurchase( String productId )
        {
            this.productId = productId;
        }
    }

    public static class RestoreTransactions
    {
    }

    private Context context;
    private IMarketBillingService service;
    /**
     * True only from a successful bindService until stop, so unbindService is never called without
     * a bind or called twice.
     */
    private boolean bound;

    public void setContext( Context context )
    {
        this.context = context;
    }

    /** Binds the market's billing service; once connected, the observer learns whether billing works. */
    public void start()
    {
        Intent intent = new Intent( "com.android.vending.billing.MarketBillingService.BIND" );
        intent.setPackage( "com.android.vending" );
        // When the bind is refused, onServiceConnected will never run, so the observer hears
        // "unsupported" at once.
        bound = context.bindService( intent, this, Context.BIND_AUTO_CREATE );
        if( !bound )
        {
            billingSupported( false );
        }
    }

    public void stop()
    {
        if( bound )
        {
            context.unbindService( this );
            bound = false;
        }
        // Cleared even when not bound, so later requests fall back to the empty answer.
        service = null;
    }

    @Override
    public void onServiceConnected( ComponentName name, IBinder binder )
    {
        service = IMarketBillingService.Stub.asInterface( binder );
        // Supported only when the interface exists and the CHECK_BILLING_SUPPORTED answer is
        // RESULT_OK; any other code, or an empty answer, reports false.
        billingSupported( service != null && responseCode( send( request( "CHECK_BILLING_SUPPORTED" ) ) ) == ResponseCode.RESULT_OK );
    }

    @Override
    public void onServiceDisconnected( ComponentName name )
    {
        service = null;
    }

    /** Asks the market to sell the item; true when it took the request. */
    public boolean requestPurchase( String productId, String developerPayload )
    {
        Bundle request = request( "REQUEST_PURCHASE" );
        request.putString( "ITEM_ID", productId );
        request.putString( "DEVELOPER_PAYLOAD", developerPayload );
        Bundle response = send( request );
        ResponseCode code = responseCode( response );

        // The market's checkout page, where the user confirms the purchase.
        PendingIntent purchaseIntent = response.getParcelable( "PURCHASE_INTENT" );
        // The empty answer has no intent, so with no service no checkout opens, yet the observer
        // still hears the error code.
        if( purchaseIntent != null )
        {
            try
            {
                context.startIntentSender( purchaseIntent.getIntentSender(), new Intent(), 0, 0, 0 );
            }
            catch( IntentSender.SendIntentException e )
            {
                Log.e( "BillingService", "cannot start the purchase page", e );
                // A checkout page that cannot start turns even an OK answer into an error, both
                // for the observer and for the return value.
                code = ResponseCode.RESULT_ERROR;
            }
        }

        // Read on every call, so when no observer is registered the code is only returned.
        PurchaseObserver observer = ObserverHolder.observer;
        if( observer != null )
        {
            observer.onRequestPurchaseResponse( new RequestPurchase( productId ), code );
        }
        return code == ResponseCode.RESULT_OK;
    }

    private void billingSupported( boolean supported )
    {
        PurchaseObserver observer = ObserverHolder.observer;
        if( observer != null )
        {
            observer.onBillingSupported( supported );
        }
    }

    private Bundle request( String method )
    {
        Bundle request = new Bundle();
        request.putString( "BILLING_REQUEST", method );
        // Every request names version 1 of the API and this app's package.
        request.putInt( "API_VERSION", 1 );
        request.putString( "PACKAGE_NAME", context.getPackageName() );
        return request;
    }

    /** The market's answer; empty when the service is not connected or fails. */
    private Bundle send( Bundle request )
    {
        try
        {
            if( service != null )
            {
                return service.sendBillingRequest( request );
            }
        }
        catch( RemoteException e )
        {
            Log.e( "BillingService", "billing request failed", e );
        }
        return Bundle.EMPTY;
    }

    private static ResponseCode responseCode( Bundle response )
    {
        // A bundle without RESPONSE_CODE, such as the empty answer, is given RESULT_ERROR's
        // ordinal before fromIndex maps it.
        return ResponseCode.fromIndex( response.getInt( "RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal() ) );
    }
}
