/*
 * Drives the dialogs the union code shows: the promo offered on exit, the upgrade prompt for a
 * newer version, and a one-time message, each from a config served by a local web server. Helpers
 * launch the game, wait for its first request and settle, then take the dialog it showed and press
 * its action button, returning the market link that opened. A second launch with the same config
 * checks that each prompt appears only once.
 */
package com.midavel.union.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.midavel.xzombie.GameHelper;
import com.midavel.xzombie.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.WebServer;

@RunWith( RobolectricTestRunner.class )
public class UnionDialogsTest
{
    /**
     * URL-encoded referrer shared by every expected link; each test appends its medium and then
     * %26utm_campaign%3D with the game's package.
     */
    private static final String REFERRER = "&referrer=utm_source%3Dunion%26utm_medium%3D";

    /** Launches the game against a server with the given union.json; the dialog it shows, if any. */
    private static Dialog launch( String json ) throws Exception
    {
        WebServer server = GameRun.serve( json );
        try
        {
            GameRun.launch();
            // A first request proves the fetch started; settle then lets the response and any
            // dialog be handled.
            GameRun.await( () -> !server.requests.isEmpty() );
            GameRun.settle();
        }
        finally
        {
            server.stop();
        }
        return GameRun.shownDialog();
    }

    private static String nextStarted()
    {
        return shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity().getDataString();
    }

    /** Checks the prompt's title and action button, presses it, and returns the link it opened. */
    private static String pressAction( Dialog dialog, String title, String action )
    {
        AlertDialog prompt = (AlertDialog) dialog;
        assertEquals( title, shadowOf( prompt ).getTitle().toString() );
        // The action sits on the negative button; pressing it must close the prompt before the
        // started activity is read.
        assertEquals( action, prompt.getButton( DialogInterface.BUTTON_NEGATIVE ).getText().toString() );
        prompt.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        GameRun.settle();
        assertFalse( prompt.isShowing() );
        return nextStarted();
    }

    @Test
    public void offersThePromoGameOnExit() throws Exception
    {
        // test_dialogs 'single' appears as the utm_medium and as the d parameter of the reports;
        // the game's own entry is no promo, which leaves one game.
        WebServer server = GameRun.serve( "{'global': {'test_dialogs': 'single'}, 'games': ["
                + "{'pkgname': 'com.midavel.xzombie'},"
                + "{'pkgname': 'com.example.farm', 'priority': 1, 'name': 'Farm Day', 'description': 'Grow it!'}]}" );
        try
        {
            PromoLoader.games.clear();
            Activity game = GameRun.launch().get();
            GameRun.await( () -> PromoLoader.games.size() == 1 );
            // With a promo loaded, exit shows the promo dialog instead of finishing, and counts
            // one show.
            GameHelper.tryExitGame();
            GameRun.settle();
            Dialog promo = ShadowDialog.getLatestDialog();
            assertNotNull( GameRun.find( promo.getWindow().getDecorView(), "Farm Day" ) );
            assertNotNull( GameRun.find( promo.getWindow().getDecorView(), "Grow it!" ) );
            assertEquals( 1, PromoLoaderTest.tracker().getInt( "KEY_SHOW_PKGNAME_com.example.farm", 0 ) );

            GameRun.find( promo.getWindow().getDecorView(), "Get it!" ).performClick();
            assertFalse( promo.isShowing() );
            assertEquals( "http://market.android.com/details?id=com.example.farm" + REFERRER + "single%26utm_campaign%3Dcom.midavel.xzombie", nextStarted() );
            assertTrue( PromoLoaderTest.tracker().getBoolean( "KEY_CLICK_PKGNAME_com.example.farm", false ) );
            // Request 0 is the config, 1 the show report and 2 the click report, each recorded as
            // host then path.
            GameRun.await( () -> server.requests.size() == 3 );
            assertTrue( server.requests.get( 1 ).endsWith( "&a=show" ) );
            assertEquals( "m.exampleco.example /static/union.jpg?f=com.midavel.xzombie&v=1.0&t=com.example.farm&d=single&l=exit&a=click", server.requests.get( 2 ) );
            // Taking the offer does not end the game; on the next exit, the Exit button does.
            assertFalse( game.isFinishing() );

            GameHelper.tryExitGame();
            GameRun.settle();
            promo = ShadowDialog.getLatestDialog();
            GameRun.find( promo.getWindow().getDecorView(), "Exit" ).performClick();
            assertFalse( promo.isShowing() );
            assertTrue( game.isFinishing() );
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void exitsAtOnceWithNoPromoGame()
    {
        Activity game = GameRun.launch().get();
        // Cleared after launch so no promo is left, and exit finishes at once.
        PromoLoader.games.clear();
        GameHelper.tryExitGame();
        assertTrue( game.isFinishing() );
    }

    @Test
    public void promptsForANewerVersionOnce() throws Exception
    {
        String json = "{'games': [{'pkgname': 'com.midavel.xzombie', 'ver_id': '1.1', 'ver_title': 'Version 1.1'}]}";
        // The running game is version 1.0 (v=1.0 in its reports), so ver_id 1.1 prompts with
        // ver_title as the title and an Upgrade button.
        assertEquals( "http://market.android.com/details?id=com.midavel.xzombie" + REFERRER + "upgrade%26utm_campaign%3Dcom.midavel.xzombie",
                pressAction( launch( json ), "Version 1.1", "Upgrade" ) );

        // The same ver_id again: no prompt, because the earlier one was remembered in the tracker.
        assertNull( launch( json ) );
        PromoLoaderTest.tracker().edit().clear().commit();
        // After the tracker is cleared, an equal version still gets no prompt.
        assertNull( launch( "{'games': [{'pkgname': 'com.midavel.xzombie', 'ver_id': '1.0'}]}" ) );
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).getInternalMutablePackageInfo( "com.midavel.xzombie" ).versionName = "1.9";
        // Here 1.10 counts as newer than 1.9, so versions are not compared as strings or decimals,
        // where 1.10 would sort lower.
        assertNotNull( launch( "{'games': [{'pkgname': 'com.midavel.xzombie', 'ver_id': '1.10'}]}" ) );
    }

    @Test
    public void showsAMessageOnce() throws Exception
    {
        String json = "{'games': [{'pkgname': 'com.midavel.xzombie', 'msg_id': 'm1', 'msg_title': 'News', 'msg_pkgname': 'com.example.farm'}]}";
        // The message's button opens the market page of msg_pkgname, with medium "message".
        assertEquals( "http://market.android.com/details?id=com.example.farm" + REFERRER + "message%26utm_campaign%3Dcom.midavel.xzombie",
                pressAction( launch( json ), "News", "Get it!" ) );
        assertNull( launch( json ) );
    }
}
