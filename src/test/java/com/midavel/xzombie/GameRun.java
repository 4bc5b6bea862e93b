package com.midavel.xzombie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.WebServer;

/** Runs x_zombie in Robolectric as Android would: the stand-in market bound, then the lifecycle. */
public final class GameRun
{
    /** Hands the stand-in market to the billing service's bindService. */
    public static MarketBillingService bindMarket()
    {
        return bindMarket( new MarketBillingService( RuntimeEnvironment.getApplication() ) );
    }

    /**
     * Lets a test keep the service it binds, for example to call pay on it later. Robolectric
     * hands this service's binder to a bindService made with the same action and package, under
     * the given component name.
     */
    public static MarketBillingService bindMarket( MarketBillingService market )
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent( "com.android.vending.billing.MarketBillingService.BIND" ).setPackage( "com.android.vending" );
        shadowOf( app ).setComponentNameAndServiceForBindServiceForIntent( bind,
                new ComponentName( "com.android.vending", "MarketBillingService" ), market );
        return market;
    }

    public static ActivityController<x_zombie> launch()
    {
        // setup runs create, start, postCreate and resume and makes the activity visible; settle
        // then lets work posted during those calls run.
        ActivityController<x_zombie> game = Robolectric.buildActivity( x_zombie.class ).setup();
        settle();
        return game;
    }

    /** The view under root whose text is the given one, or null. */
    public static View find( View root, String text )
    {
        if( root instanceof TextView && text.contentEquals( ( (TextView) root ).getText() ) )
        {
            return root;
        }
        View found = null;
        // Searches depth-first in child order and stops at the first match, so a text that appears
        // twice yields the view that comes first in the tree.
        for( int i = 0; found == null && root instanceof ViewGroup && i < ( (ViewGroup) root ).getChildCount(); i++ )
        {
            found = find( ( (ViewGroup) root ).getChildAt( i ), text );
        }
        return found;
    }

    /** The latest dialog if it is still showing, else null. */
    public static Dialog shownDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Serves union.json with the given text, and the promo image a.png, from a new folder. */
    public static WebServer serve( String json ) throws IOException
    {
        File root = Files.createTempDirectory( "union" ).toFile();
        new File( root, "static/promo" ).mkdirs();
        Files.write( new File( root, "static/promo/a.png" ).toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC" ) );
        // The folder is laid out like the server's paths: a request for /union.json or
        // /static/promo/a.png maps onto these files.
        Files.writeString( new File( root, "union.json" ).toPath(), json );
        return new WebServer( root );
    }

    /** Runs the main looper until the condition holds, giving background threads up to 5 s. */
    public static void await( BooleanSupplier condition )
    {
        // Gives up without error after 100 steps, about 5 s of sleeping; the caller's own checks
        // must then report the failure.
        for( int i = 0; i < 100 && !condition.getAsBoolean(); i++ )
        {
            step();
        }
    }

    /** Lets the main looper and short background work (fetches, pings) finish. */
    public static void settle()
    {
        // Six steps: about 300 ms of real time and 300 ms of looper time.
        for( int i = 0; i < 6; i++ )
        {
            step();
        }
    }

    /** Runs what is due on the main looper, lets 50 ms pass for other threads, then runs it again. */
    private static void step()
    {
        shadowOf( Looper.getMainLooper() ).idle();
        try
        {
            Thread.sleep( 50 );
        }
        catch( InterruptedException e )
        {
            throw new IllegalStateException( e );
        }
        // Advancing the looper clock by 50 ms runs the delayed tasks that are due by then, along
        // with anything background threads posted during the sleep.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 50 ) );
    }
}
