/*
 * Checks the install-referrer path. A referrer broadcast makes the app log the referrer to the
 * server and mark the install as coming from the market. A later launch then sends that mark along
 * with the union.json fetch.
 */
package com.midavel.xzombie;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WebServer;

@RunWith( RobolectricTestRunner.class )
public class MarketReceiverTest
{
    @Test
    public void marksTheInstallFromTheMarketAndLogsTheReferrer() throws Exception
    {
        WebServer server = GameRun.serve( "{}" );
        try
        {
            RuntimeEnvironment.getApplication().sendBroadcast( new Intent( "com.android.vending.INSTALL_REFERRER" )
                    .setPackage( "com.midavel.xzombie" ).putExtra( "referrer", "utm_source=ads" ) );
            GameRun.await( () -> server.requests.size() > 0 );
            // The first request must be the referrer log, since nothing else has run yet; the
            // referrer arrives URL-encoded, with its = sent as %3D. The request itself serves as
            // the failure message.
            assertTrue( server.requests.get( 0 ), server.requests.get( 0 ).startsWith(
                    "m.examplestudio.example /static/promo/log.jpg?f=com.midavel.xzombie&version=1.0&market_referrer=utm_source%3Dads" ) );
            assertTrue( RuntimeEnvironment.getApplication().getSharedPreferences( "market.receiver_", 0 ).getBoolean( "is_market", false ) );

            GameRun.launch();
            GameRun.await( () -> server.requests.size() > 1 );
            assertTrue( server.requests.get( 1 ), server.requests.get( 1 ).contains( "/union.json?" ) && server.requests.get( 1 ).contains( "&mr=true&" ) );
        }
        finally
        {
            server.stop();
        }
    }
}
