/*
 * Runs purchases against a fake market billing service bound through GameRun.bindMarket. It checks
 * the toast, the paid flag in the activity's preferences, and removal of the banner. broadcast
 * imitates the market's purchase state broadcast for xzombie.coin.1, with an empty payload, then
 * settles so the main-thread posts run.
 */
package com.midavel.xzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class BillingTest
{
    private static int adsShown( x_zombie game )
    {
        // The main layout holds two other views besides the banner, so this gives 1 with the ad
        // and 0 without it.
        return ( (RelativeLayout) game.findViewById( R.id.main_layout ) ).getChildCount() - 2;
    }

    private static boolean paid( x_zombie game )
    {
        return game.getPreferences( 0 ).getBoolean( GameHelper.PAID_VERSION, false );
    }

    private static void broadcast( int state )
    {
        RuntimeEnvironment.getApplication().sendBroadcast(
                MarketBillingService.purchaseStateChanged( "com.midavel.xzombie", "xzombie.coin.1", state, "" ) );
        GameRun.settle();
    }

    @Test
    public void buysCoinsAndRemovesTheAd()
    {
        GameRun.bindMarket().pay( "xzombie.coin.1" );
        ActivityController<x_zombie> controller = GameRun.launch();
        assertEquals( 1, adsShown( controller.get() ) );

        GameHelper.purchaseCoins1();
        GameRun.settle();
        assertEquals( "You have bought 5000 coins successfully.", ShadowToast.getTextOfLatestToast() );
        assertEquals( 0, adsShown( controller.get() ) );
        assertTrue( paid( controller.get() ) );

        // The paid flag is stored, so a fresh launch after destroy also comes up without the
        // banner.
        controller.pause().stop().destroy();
        assertEquals( 0, adsShown( GameRun.launch().get() ) );
    }

    @Test
    public void givesNothingUnlessTheItemIsPurchased()
    {
        GameRun.bindMarket();
        x_zombie game = GameRun.launch().get();
        GameHelper.purchaseEnergys2();
        GameRun.settle();
        // States 1 and 2 are not a purchase: no toast, the banner stays, and the flag stays
        // unpaid.
        broadcast( 1 );
        broadcast( 2 );
        assertNull( ShadowToast.getLatestToast() );
        assertEquals( 1, adsShown( game ) );
        assertFalse( paid( game ) );
    }

    @Test
    public void sendsNoRequestWhileBillingIsUnsupported()
    {
        final List<String> requests = new ArrayList<>();
        GameRun.bindMarket( new MarketBillingService( RuntimeEnvironment.getApplication() )
        {
            @Override
            public Bundle sendBillingRequest( Bundle request )
            {
                requests.add( request.getString( "BILLING_REQUEST" ) );
                Bundle response = super.sendBillingRequest( request );
                // Every answer gets code 3, so the support check at connect fails and billing is
                // reported unsupported.
                response.putInt( "RESPONSE_CODE", 3 );
                return response;
            }
        } ).pay( "xzombie.coin.2" );
        GameRun.launch();
        GameHelper.purchaseCoins2();
        GameRun.settle();
        // Only the support check reached the market; the purchase request was never sent.
        assertEquals( List.of( "CHECK_BILLING_SUPPORTED" ), requests );
        assertNull( ShadowToast.getLatestToast() );
    }

    @Test
    public void dropsAPurchaseThatArrivesWhileStopped()
    {
        GameRun.bindMarket();
        ActivityController<x_zombie> controller = GameRun.launch();
        controller.pause().stop();
        // A purchase broadcast that arrives while the activity is stopped is not applied after it
        // resumes.
        broadcast( 0 );
        controller.start().resume();
        GameRun.settle();
        assertFalse( paid( controller.get() ) );
        assertNull( ShadowToast.getLatestToast() );
    }
}
