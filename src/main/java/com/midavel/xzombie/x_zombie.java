/*
 * Runs the Cocos2d-x game as an Android activity. onCreate loads app-rating counters and sets up
 * billing, the exit action, banner ads and Tapjoy coin rewards, handing most of them to
 * GameHelper. The purchase observer is set in onCreate and onStart and cleared in onStop, so
 * purchase updates that arrive while the activity is stopped are dropped. The GL surface follows
 * the activity's pause and resume, and onDestroy stops billing and releases the dialog and the ad
 * view.
 */
package com.midavel.xzombie;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.midavel.union.android.UnionManager;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class x_zombie extends Cocos2dxActivity
{
    /**
     * Loads the native libraries once, when the class is initialised, so native GameHelper calls
     * can work; cocosdenshion is loaded before game.
     */
    static
    {
        System.loadLibrary( "cocosdenshion" );
        System.loadLibrary( "game" );
    }

    private BillingService billingService;

    private AdView adView;

    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        new CrashReporter( "GooglePlay" ).install( this );
        Log.d("xzombie", "--> register ErrorHandler(\"GooglePlay\")");

        UnionManager.init( this );
        // UnionManager runs this on exit: the native game is told to exit first, and only then is
        // the activity finished.
        UnionManager.finishAction = new Runnable()
        {
            @Override
            public void run()
            {
                GameHelper.nativeExitGame();
                x_zombie.this.finish();
            }
        };

        AppRater.appName = DeviceInfo.appName( this );
        AppRater.packageName = getPackageName();

        // Counters are updated only while key_neverShow is false; each launch adds one, so a
        // stored 0 becomes 1, and 0 in key_dateFirstRun means unset, so the first counted launch
        // records its time once.
        SharedPreferences prefs = getSharedPreferences( "apprater", Context.MODE_PRIVATE );
        if( !prefs.getBoolean( "key_neverShow", false ) )
        {
            SharedPreferences.Editor editor = prefs.edit();
            long runCount = prefs.getLong( "key_runCount", 0 ) + 1;
            editor.putLong( "key_runCount", runCount );

            long date_firstLaunch = prefs.getLong( "key_dateFirstRun", 0 );
            if( date_firstLaunch == 0 )
            {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong( "key_dateFirstRun", date_firstLaunch );
            }

            // commit writes synchronously, so both values are stored before setup goes on.
            editor.commit();
        }

        super.setPackageName( getApplication().getPackageName() );

        // The service gets its context before GameHelper.register receives it, and it is started
        // only after the views exist.
        billingService = new BillingService();
        billingService.setContext( this );

        GameHelper.register( this, new Handler(), billingService );
        // Set here as well as in onStart, so purchase updates reach GameHelper from creation
        // onward.
        ObserverHolder.setObserver( GameHelper.purchaseObserver );

        setContentView( R.layout.game_demo );
        glSurfaceView = findViewById( R.id.game_gl_surfaceview );
        glSurfaceView.setTextField( findViewById( R.id.textField ) );
        glSurfaceView.setKeepScreenOn( true );

        billingService.start();

        // getPreferences reads this activity's own file, separate from apprater, so ads are shown
        // unless xzombie.paid is true there.
        boolean paid = getPreferences( Context.MODE_PRIVATE ).getBoolean( "xzombie.paid", false );

        if( !paid )
        {
            // Extra-large screens get AdSize.IAB_LEADERBOARD, all others AdSize.BANNER.
            AdSize adSize = ( getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE ? AdSize.IAB_LEADERBOARD : AdSize.BANNER;

            // 创建广告View
            adView = new AdView( this, adSize, "YOUR_ADMOB_PUBLISHER_ID" );

            // 发起广告请求
            AdRequest adRequest = new AdRequest();
            adView.loadAd( adRequest );

            // GameHelper gets the same instance that onDestroy later destroys.
            GameHelper.setAdview( adView );

            RelativeLayout layout = findViewById( R.id.main_layout );
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            // The banner is pinned to the bottom edge and drawn over the game layout.
            adParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
            layout.addView( adView, adParams );
        }

        TapjoyLog.enableLogging( false );
        // The connection must be requested before getTapjoyConnectInstance is used, both here and
        // in onResume.
        TapjoyConnect.requestTapjoyConnect( getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY" );
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier()
        {
            @Override
            public void earnedTapPoints( int amount )
            {
                Log.d("xzombie", "-----> free coins " + amount);
                // Tapjoy points earned are credited to the game as free coins.
                GameHelper.earnFreeCoins( amount );
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ObserverHolder.setObserver( GameHelper.purchaseObserver );
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // While the field is null, PurchaseStateChange drops updates until onStart sets the
        // observer again.
        ObserverHolder.clearObserver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        billingService.stop();
        // AppRater.dialog is static, so it is dismissed here to stop it outliving this activity.
        if( AppRater.dialog != null )
        {
            AppRater.dialog.dismiss();
        }
        // Stops the ad's loading and releases its view with the activity.
        if( adView != null )
        {
            adView.destroy();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The GL view must pause and resume along with the activity.
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        glSurfaceView.onResume();

        //--Request Tap Points
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints( new TapjoyNotifier()
        {
            @Override
            public void getUpdatePoints( String currencyName, int pointTotal )
            {
            }

            @Override
            public void getUpdatePointsFailed( String error )
            {
            }
        } );
    }
}
