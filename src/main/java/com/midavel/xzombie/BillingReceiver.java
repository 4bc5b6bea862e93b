/*
 * Reads the signed JSON carried by the purchase broadcast and turns each entry of its orders array
 * into a Transaction. Each one is posted as a PurchaseStateChange to a handler on the main looper,
 * so the game's code runs on the UI thread and not inside onReceive.
 */
package com.midavel.xzombie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midavel.xzombie.BillingTypes.PurchaseState;
import com.midavel.xzombie.BillingTypes.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the market's purchase state broadcast and hands each order it names to the game, on the
 * main thread.
 */
public class BillingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        String signedData = intent.getStringExtra( "inapp_signed_data" );
        // A broadcast without signed data is ignored, and nothing is posted.
        if( signedData == null )
        {
            return;
        }
        Handler handler = new Handler( Looper.getMainLooper() );
        try
        {
            // Orders are posted one at a time, so a malformed order throws out of the loop: orders
            // before it stay posted and orders after it are dropped.
            JSONArray orders = new JSONObject( signedData ).getJSONArray( "orders" );
            for( int i = 0; i < orders.length(); i++ )
            {
                JSONObject order = orders.getJSONObject( i );
                // A missing developerPayload becomes null and a missing purchaseTime becomes 0;
                // every order carries the whole signed text.
                Transaction transaction = new Transaction( PurchaseState.fromIndex( order.getInt( "purchaseState" ) ),
                        order.getString( "productId" ), order.optString( "developerPayload", null ) );
                handler.post( new PurchaseStateChange( transaction, null, order.optLong( "purchaseTime" ), signedData ) );
            }
        }
        catch( JSONException e )
        {
            Log.e( "BillingReceiver", "bad purchase data", e );
        }
    }
}
