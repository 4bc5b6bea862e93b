/*
 * Runs the game against a local web server that serves a promo config, then checks what the loader
 * makes of it. It checks the config cached in the tracker preferences, the game's own entry
 * applied to Config, and the promo list filtered and ordered by click and show records. Tests seed
 * the tracker before launch, wait for background work with GameRun.await, and stop the server in
 * finally even when waiting fails. The configs use single quotes, which org.json accepts.
 */
package com.midavel.union.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.midavel.xzombie.GameRun;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WebServer;

@RunWith( RobolectricTestRunner.class )
public class PromoLoaderTest
{
    /**
     * The preferences where the loader keeps the raw server JSON, the per-package click flags and
     * the show counts; tests write and read them directly.
     */
    static SharedPreferences tracker()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences( "midavel.union.tracker_com.midavel.xzombie", 0 );
    }

    static List<String> promoNames()
    {
        List<String> names = new ArrayList<>();
        for( GameInfo info : PromoLoader.games )
        {
            names.add( info.name );
        }
        return names;
    }

    @Test
    public void fetchesTheConfigAndOrdersThePromoGames() throws Exception
    {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).installPackage( installed );
        tracker().edit().putBoolean( "KEY_CLICK_PKGNAME_com.example.clicked", true )
                .putInt( "KEY_SHOW_PKGNAME_com.example.shown", 2 ).commit();
        // The game's own entry overrides the global ad_timeout of 7 with 9. The rest test
        // filtering: one game installed, one clicked, one shown twice against a show_limit of 2,
        // one fresh game with an image, and one of priority 2.
        String json = "{'global': {'show_limit': 2, 'ad_timeout': 7}, 'games': ["
                + "{'pkgname': 'com.midavel.xzombie', 'ad_timeout': 9, 'interval_time': 30},"
                + "{'pkgname': 'com.example.installed', 'priority': 1, 'name': 'Installed'},"
                + "{'pkgname': 'com.example.clicked', 'priority': 1, 'name': 'Clicked'},"
                + "{'pkgname': 'com.example.shown', 'priority': 1, 'name': 'Shown'},"
                + "{'pkgname': 'com.example.fresh', 'priority': 1, 'name': 'Fresh', 'promo_image': 'a.png'},"
                + "{'pkgname': 'com.example.later', 'priority': 2, 'name': 'Later'},"
                + "{'pkgname': 'com.example.after', 'priority': 1, 'name': 'After'}]}";
        WebServer server = GameRun.serve( json );
        try
        {
            GameRun.launch();
            // Waits until the config is cached and the first promo's image is decoded, because the
            // image fetch only follows the config fetch.
            GameRun.await( () -> tracker().contains( "KEY_SEVER_JSON" ) && PromoLoader.games.get( 0 ).promoImage.drawable != null );
        }
        finally
        {
            server.stop();
        }
        // The cache keeps the server's text exactly as sent.
        assertEquals( json, tracker().getString( "KEY_SEVER_JSON", null ) );
        assertEquals( "com.midavel.xzombie", Config.matchedPkgName );
        assertEquals( 9, Config.adTimeout );
        assertEquals( 30, Config.intervalTime );
        // The fresh game comes first; the installed game, the game itself, Later and After are all
        // left out.
        assertEquals( List.of( "Fresh", "Clicked", "Shown" ), promoNames() );
        PromoImage image = PromoLoader.games.get( 0 ).promoImage;
        assertEquals( "http://m.exampleco.example/static/promo/a.png", image.imageUrl );
        File file = UnionManager.activity.getFileStreamPath( image.imageFileName );
        assertEquals( 69, file.length() );
        // Request 0 was the config; request 1 is the image, fetched by its path.
        assertEquals( "/static/promo/a.png", server.requests.get( 1 ).split( " " )[1] );
    }

    @Test
    public void resetsAllCountsWhenEveryGameWasClickedOrShown() throws Exception
    {
        tracker().edit().putBoolean( "KEY_CLICK_PKGNAME_com.example.a", true )
                .putInt( "KEY_SHOW_PKGNAME_com.example.b", 5 ).commit();
        WebServer server = GameRun.serve( "{'games': [{'pkgname': 'com.example.a', 'priority': 1, 'name': 'A'},"
                + "{'pkgname': 'com.example.b', 'priority': 1, 'name': 'B'}]}" );
        try
        {
            GameRun.launch();
            GameRun.await( () -> tracker().contains( "KEY_SEVER_JSON" ) );
        }
        finally
        {
            server.stop();
        }
        // When every game is already clicked or shown, both stay listed and their records are
        // reset.
        assertEquals( List.of( "A", "B" ), promoNames() );
        // The defaults true and -1 would come back if the keys were gone, so these prove that
        // false and 0 were written.
        assertFalse( tracker().getBoolean( "KEY_CLICK_PKGNAME_com.example.a", true ) );
        assertEquals( 0, tracker().getInt( "KEY_SHOW_PKGNAME_com.example.b", -1 ) );
    }

    @Test
    public void appliesAndKeepsTheCachedConfigWhenTheServerIsDown()
    {
        String json = "{'games': [{'pkgname': 'com.example.cached', 'priority': 1, 'name': 'Cached'}]}";
        tracker().edit().putString( "KEY_SEVER_JSON", json ).commit();
        PromoLoader.games.clear();
        GameRun.launch();
        // Checked before settle: the cached list is applied during launch, not after a fetch.
        assertEquals( List.of( "Cached" ), promoNames() );
        GameRun.settle();
        // No server is running, so the failed fetch must leave the cache as it was.
        assertEquals( json, tracker().getString( "KEY_SEVER_JSON", null ) );
    }
}
