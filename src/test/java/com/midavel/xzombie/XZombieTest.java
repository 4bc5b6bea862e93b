/*
 * Checks what launching the game sets up and how the lifecycle changes it. This covers crash
 * reporting, the run counts in UnionTracker and in the apprater preferences, the GL view with its
 * text field, the bottom banner and the purchase observer. ObserverHolder holds the observer only
 * while the activity is started, and every service binding is gone after destroy. A second test
 * shows that a paid flag saved beforehand leaves the banner out.
 */
package com.midavel.xzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.midavel.union.android.UnionTracker;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class XZombieTest
{
    @Test
    public void startsTheGameThroughItsLifecycle()
    {
        GameRun.bindMarket();
        ActivityController<x_zombie> controller = GameRun.launch();
        x_zombie game = controller.get();

        assertTrue( Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter );
        assertEquals( 1, UnionTracker.runCount );
        SharedPreferences rater = game.getSharedPreferences( "apprater", 0 );
        assertEquals( 1, rater.getLong( "key_runCount", 0 ) );
        assertTrue( rater.getLong( "key_dateFirstRun", 0 ) > 0 );

        Cocos2dxGLSurfaceView gl = game.findViewById( R.id.game_gl_surfaceview );
        assertSame( game.findViewById( R.id.textField ), gl.getTextField() );
        assertTrue( gl.getKeepScreenOn() );
        RelativeLayout layout = game.findViewById( R.id.main_layout );
        // The banner is expected to be the last child added to the main layout.
        AdView ad = (AdView) layout.getChildAt( layout.getChildCount() - 1 );
        assertEquals( RelativeLayout.TRUE, ( (RelativeLayout.LayoutParams) ad.getLayoutParams() ).getRule( RelativeLayout.ALIGN_PARENT_BOTTOM ) );
        assertSame( GameHelper.purchaseObserver, ObserverHolder.observer );

        controller.pause();
        assertTrue( gl.isPaused() );
        controller.stop();
        // stop clears the observer, and a later start sets the same observer again.
        assertNull( ObserverHolder.observer );
        controller.start().resume();
        assertFalse( gl.isPaused() );
        assertSame( GameHelper.purchaseObserver, ObserverHolder.observer );
        controller.pause().stop().destroy();
        assertTrue( shadowOf( RuntimeEnvironment.getApplication() ).getBoundServiceConnections().isEmpty() );
    }

    @Test
    public void showsNoBannerOncePaid()
    {
        // Written before launch so the flag is in place when the activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences( "x_zombie", 0 ).edit().putBoolean( GameHelper.PAID_VERSION, true ).commit();
        x_zombie game = GameRun.launch().get();
        RelativeLayout layout = game.findViewById( R.id.main_layout );
        // Exactly two children, with no banner after them.
        assertEquals( 2, layout.getChildCount() );
    }
}
