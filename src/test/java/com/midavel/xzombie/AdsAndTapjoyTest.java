/*
 * Checks the banner and offer hooks reached through GameHelper: moving, hiding and showing the
 * AdView in the main layout, turning earned offer points into a toast on resume, and the offer
 * wall call. Each GameHelper call is followed by settle so that any posted work runs before the
 * checks.
 */
package com.midavel.xzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class AdsAndTapjoyTest
{
    private static int rule( AdView ad, int verb )
    {
        // A rule value of 0 means unset; RelativeLayout.TRUE means the rule applies.
        return ( (RelativeLayout.LayoutParams) ad.getLayoutParams() ).getRule( verb );
    }

    @After
    public void restoreBanner()
    {
        // Puts the banner back at the bottom after every test, wherever the test left it.
        GameHelper.showAdBottom();
        GameRun.settle();
    }

    @Test
    public void movesShowsAndHidesTheBanner()
    {
        x_zombie game = GameRun.launch().get();
        RelativeLayout layout = game.findViewById( R.id.main_layout );
        AdView ad = (AdView) layout.getChildAt( 2 );

        GameHelper.showAdTop();
        GameRun.settle();
        assertEquals( RelativeLayout.TRUE, rule( ad, RelativeLayout.ALIGN_PARENT_TOP ) );
        assertEquals( 0, rule( ad, RelativeLayout.ALIGN_PARENT_BOTTOM ) );
        assertEquals( 0, ad.getTop() );

        GameHelper.hideAd();
        GameRun.settle();
        // A hidden banner stays hidden even when a new ad loads.
        assertEquals( View.INVISIBLE, ad.getVisibility() );
        ad.loadAd( new AdRequest() );
        GameRun.settle();
        assertEquals( View.INVISIBLE, ad.getVisibility() );

        GameHelper.showAdBottom();
        GameRun.settle();
        assertEquals( View.VISIBLE, ad.getVisibility() );
        assertEquals( RelativeLayout.TRUE, rule( ad, RelativeLayout.ALIGN_PARENT_BOTTOM ) );
        assertEquals( layout.getHeight(), ad.getBottom() );
    }

    @Test
    public void passesEarnedPointsToTheGameOnResume()
    {
        ActivityController<x_zombie> controller = GameRun.launch();
        TapjoyConnect.getTapjoyConnectInstance().completeOffer( 30 );
        // Points are collected on resume, so pausing and resuming delivers the 30 earned as a
        // toast.
        controller.pause().resume();
        GameRun.settle();
        assertEquals( "You have earned 30 free coins.", ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void showsTheOfferWall()
    {
        GameRun.launch();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The offer wall reports on System.out; the stream is swapped here and restored in
        // finally, even if the call throws.
        System.setOut( new PrintStream( printed ) );
        try
        {
            GameHelper.tapjoyOfferWall();
        }
        finally
        {
            System.setOut( out );
        }
        assertTrue( printed.toString().contains( "offer wall shown" ) );
    }
}
