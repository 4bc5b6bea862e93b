// Stand-in for the market's billing service, which can't be had here. It answers unpaid: billing is
// supported and purchase requests are taken, but a purchase goes through, as a PURCHASED broadcast,
// only for an item that a test's own call to pay has paid for.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub
{
    private final Context context;
    private final Set<String> paid = new HashSet<>();

    public MarketBillingService( Context context )
    {
        this.context = context;
    }

    /** A test's own call: the user has paid for this item. */
    public void pay( String itemId )
    {
        paid.add( itemId );
    }

    @Override
    public Bundle sendBillingRequest( Bundle request )
    {
        String method = request.getString( "BILLING_REQUEST" );
        System.out.println( "[market] " + method + " " + request.getString( "ITEM_ID", "" ) );
        Bundle response = new Bundle();
        // Every request gets RESPONSE_CODE 0 and nothing else; the market adds a REQUEST_ID to
        // most requests and a PURCHASE_INTENT to purchases.
        response.putInt( "RESPONSE_CODE", 0 );
        String itemId = request.getString( "ITEM_ID" );
        if( "REQUEST_PURCHASE".equals( method ) && paid.remove( itemId ) )
        {
            context.sendBroadcast( purchaseStateChanged( request.getString( "PACKAGE_NAME" ), itemId, 0,
                    request.getString( "DEVELOPER_PAYLOAD" ) ) );
        }
        return response;
    }

    /** The market's broadcast of one order in the given state (0 purchased, 1 canceled, 2 refunded). */
    public static Intent purchaseStateChanged( String packageName, String itemId, int state, String payload )
    {
        try
        {
            JSONObject order = new JSONObject().put( "productId", itemId ).put( "purchaseState", state )
                    .put( "purchaseTime", System.currentTimeMillis() ).put( "developerPayload", payload );
            String data = new JSONObject().put( "orders", new JSONArray().put( order ) ).toString();
            // Carries no inapp_signature extra and no nonce, unlike the market's broadcast.
            return new Intent( "com.android.vending.billing.PURCHASE_STATE_CHANGED" ).setPackage( packageName )
                    .putExtra( "inapp_signed_data", data );
        }
        catch( JSONException e )
        {
            throw new IllegalStateException( e );
        }
    }
}
