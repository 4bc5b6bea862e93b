/*
 * Prints what the player sees rather than asserting anything. show writes the content view tree,
 * any dialog still showing, the latest toast and each activity started since the previous show, so
 * every step of the run reports its screen.
 */
package com.midavel.xzombie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.WebServer;

/**
 * The game's start (see README): the stand-in servers on -Dstart.data, x_zombie launched, then the
 * GameHelper calls of -Dstart.calls made as the native game would, each followed by what the player sees.
 */
@RunWith( RobolectricTestRunner.class )
public class GameStart
{
    @Test
    public void start() throws Exception
    {
        WebServer server = new WebServer( new File( System.getProperty( "start.data", "stubs/data" ) ) );
        try
        {
            GameRun.bindMarket();
            Activity game = GameRun.launch().get();
            // await returns after about 5 s even if no request came; the run then goes on and
            // prints whatever is on screen.
            GameRun.await( () -> !server.requests.isEmpty() );
            GameRun.settle();
            show( game, "start" );
            // Names are comma separated and trimmed, and each must be a public static no-argument
            // method of GameHelper. Blank entries, as in the empty default, are skipped; an
            // unknown name throws NoSuchMethodException and fails the test.
            for( String call : System.getProperty( "start.calls", "" ).split( "," ) )
            {
                if( !call.isBlank() )
                {
                    GameHelper.class.getMethod( call.trim() ).invoke( null );
                    GameRun.settle();
                    show( game, call.trim() );
                }
            }
        }
        finally
        {
            // Stopping in finally frees port 80 even when a step fails.
            server.stop();
        }
    }

    private static void show( Activity game, String step )
    {
        System.out.println( "== after " + step + ( game.isFinishing() ? " (the game has finished)" : "" ) );
        views( game.findViewById( android.R.id.content ), "", true );
        Dialog dialog = GameRun.shownDialog();
        if( dialog != null )
        {
            System.out.println( "dialog:" );
            views( dialog.getWindow().getDecorView(), "  ", false );
        }
        // The latest toast is never cleared here, so once a toast is shown it is printed again
        // after every later step.
        if( ShadowToast.getLatestToast() != null )
        {
            System.out.println( "toast: " + ShadowToast.getTextOfLatestToast() );
        }
        Intent intent;
        // Draining the queue of started intents prints each one once, after the step that started
        // it; a chooser also shows the intent it wraps.
        while( ( intent = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity() ) != null )
        {
            Intent inner = intent.getParcelableExtra( Intent.EXTRA_INTENT );
            System.out.println( "intent started: " + intent.toUri( 0 ) + ( inner == null ? "" : " around " + inner.toUri( 0 ) ) );
        }
    }

    /** Each view: class, id, visibility and text; with all false, only those with text. */
    private static void views( View view, String indent, boolean all )
    {
        // The quoted text adds three characters (a leading space and two quotes), so a length over
        // 3 means the text is not empty.
        String text = view instanceof TextView ? " \"" + ( (TextView) view ).getText() + "\"" : "";
        if( all || text.length() > 3 )
        {
            // App resources carry package byte 0x7f, so only the game's own ids get an entry name;
            // framework ids and NO_ID (-1, whose top byte is 0xff) print none.
            String id = view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName( view.getId() ) : "";
            // VISIBLE, INVISIBLE and GONE are 0, 4 and 8, so dividing by INVISIBLE gives the
            // indexes 0, 1 and 2.
            String visibility = new String[]{ "visible", "invisible", "gone" }[view.getVisibility() / View.INVISIBLE];
            System.out.println( indent + view.getClass().getSimpleName() + id + " " + visibility + " at y=" + view.getTop() + text );
        }
        if( view instanceof ViewGroup )
        {
            for( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                views( ( (ViewGroup) view ).getChildAt( i ), indent + "  ", all );
            }
        }
    }
}
