/*
 * Checks the rating prompt and sharing against the app's preferences and the intents it starts.
 * Each call to rateDialog makes one tryRateIt attempt, settles and returns the dialog if it is
 * still showing, so repeated calls show when the prompt appears. Answers are clicked by their
 * button text, and their effects are read back from the apprater preferences.
 */
package com.midavel.xzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class RaterAndShareTest
{
    private static Intent nextStarted()
    {
        // Pops the oldest activity intent recorded since the last read, or returns null when none
        // is left.
        return shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
    }

    private static Dialog rateDialog()
    {
        GameHelper.tryRateIt();
        GameRun.settle();
        return GameRun.shownDialog();
    }

    @Test
    public void asksForARatingAfterSevenPlays()
    {
        x_zombie game = GameRun.launch().get();
        // Six tries, with i running from 1 to 6, show nothing; the seventh must show the dialog.
        for( int i = 1; i < 7; i++ )
        {
            assertNull( rateDialog() );
        }
        Dialog dialog = rateDialog();
        assertEquals( "Please rate our game, thanks!", shadowOf( dialog ).getTitle() );
        GameRun.find( dialog.getWindow().getDecorView(), "Yes, sure!" ).performClick();
        assertFalse( dialog.isShowing() );
        assertEquals( "http://market.android.com/details?id=com.midavel.xzombie", nextStarted().getDataString() );
        assertTrue( game.getSharedPreferences( "apprater", 0 ).getBoolean( "key_neverShow", false ) );
        assertNull( rateDialog() );
    }

    @Test
    public void remindsLaterOrNeverOnceADayHasPassed()
    {
        x_zombie game = GameRun.launch().get();
        SharedPreferences prefs = game.getSharedPreferences( "apprater", 0 );
        // Moving the first run 86400000 ms (one day) back makes the very first try after launch
        // show the dialog.
        prefs.edit().putLong( "key_dateFirstRun", System.currentTimeMillis() - 86400000L ).commit();

        GameRun.find( rateDialog().getWindow().getDecorView(), "Remind me later" ).performClick();
        // The default of -1 proves the keys were written as 0 and are not just missing.
        assertEquals( 0, prefs.getLong( "key_runCount", -1 ) );
        assertEquals( 0, prefs.getLong( "key_playCount", -1 ) );
        assertFalse( prefs.getBoolean( "key_neverShow", false ) );
        assertNull( rateDialog() );

        // A run count of 1, as it is right after launch, brings the dialog back so the No, thanks
        // answer can be clicked.
        prefs.edit().putLong( "key_runCount", 1 ).commit();
        GameRun.find( rateDialog().getWindow().getDecorView(), "No, thanks" ).performClick();
        assertTrue( prefs.getBoolean( "key_neverShow", false ) );
        assertNull( nextStarted() );
        assertNull( rateDialog() );
    }

    @Test
    public void sharesTheGameThroughAChooser()
    {
        GameRun.launch();
        GameHelper.shareGame();
        // Read with no settle, so shareGame must start the chooser at once on the test thread.
        Intent chooser = nextStarted();
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_SEND, send.getAction() );
        assertEquals( "text/plain", send.getType() );
        assertEquals( "Check out 'X Zombie'", send.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "I enjoy this game #X Zombie#, http://market.android.com/details?id=com.midavel.xzombie",
                send.getStringExtra( Intent.EXTRA_TEXT ) );
    }
}
