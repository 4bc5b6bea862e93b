package com.midavel.union.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midavel.xzombie.GameHelper;
import com.midavel.xzombie.GameRun;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith( RobolectricTestRunner.class )
public class UnionListTest
{
    private static ShadowApplication app()
    {
        return shadowOf( RuntimeEnvironment.getApplication() );
    }

    /**
     * Makes the market app appear installed; until then, links stay on http.
     */
    private static void installPlayStore()
    {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).installPackage( store );
    }

    @Test
    public void showsTheMorePageWhoseScriptReachesTheApp() throws Exception
    {
        GameRun.launch();
        UnionManager.openUnionListListener.onClick( null );
        assertEquals( UnionList.class.getName(), app().getNextStartedActivity().getComponent().getClassName() );
        GameHelper.showMore();
        Intent more = app().getNextStartedActivity();
        UnionList list = Robolectric.buildActivity( UnionList.class, more ).setup().get();
        ViewGroup content = list.findViewById( android.R.id.content );
        // The WebView is the first child of the first view inside the content frame.
        WebView web = (WebView) ( (ViewGroup) content.getChildAt( 0 ) ).getChildAt( 0 );
        assertEquals( "http://m.exampleco.example/more?f=com.midavel.xzombie", shadowOf( web ).getLastLoadedUrl() );

        Object script = shadowOf( web ).getJavascriptInterface( "android" );
        Method isAppInstalled = script.getClass().getMethod( "isAppInstalled", String.class );
        Method gotoUrl = script.getClass().getMethod( "gotoUrl", String.class );
        // Page script can only call methods carrying this annotation on newer Android versions.
        assertTrue( isAppInstalled.isAnnotationPresent( JavascriptInterface.class ) && gotoUrl.isAnnotationPresent( JavascriptInterface.class ) );
        // Installed state is checked live: false before installPlayStore, true after it.
        assertEquals( false, isAppInstalled.invoke( script, "com.android.vending" ) );
        installPlayStore();
        assertEquals( true, isAppInstalled.invoke( script, "com.android.vending" ) );
        gotoUrl.invoke( script, "http://market.android.com/details?id=com.example.farm" );
        assertEquals( "market://details?id=com.example.farm", app().getNextStartedActivity().getDataString() );

        WebViewClient client = shadowOf( web ).getWebViewClient();
        // A link on the same host loads in the view; a link on another host leaves the view where
        // it was and is sent out as an intent.
        client.shouldOverrideUrlLoading( web, "http://m.exampleco.example/more?p=2" );
        assertEquals( "http://m.exampleco.example/more?p=2", shadowOf( web ).getLastLoadedUrl() );
        client.shouldOverrideUrlLoading( web, "http://other.example/page" );
        assertEquals( "http://m.exampleco.example/more?p=2", shadowOf( web ).getLastLoadedUrl() );
        assertEquals( "http://other.example/page", app().getNextStartedActivity().getDataString() );
    }

    @Test
    public void keepsTheReferrerOneIdParameter()
    {
        GameRun.launch();
        // Left raw, the referrer's = and & would split into extra parameters, so they must be
        // encoded into one value.
        String link = "http://market.android.com/details?id=a.b&referrer=utm_source=x&utm_medium=y&utm_campaign=z";
        UnionUtils.openMarketLink( link );
        // For example, utm_source=x becomes utm_source%3Dx and each & becomes %26, which leaves id
        // and referrer as the only parameters.
        assertEquals( "http://market.android.com/details?id=a.b&referrer=utm_source%3Dx%26utm_medium%3Dy%26utm_campaign%3Dz",
                app().getNextStartedActivity().getDataString() );
        installPlayStore();
        // buildMarketUrl fills in source union, medium m and campaign c.
        UnionUtils.openMarketLink( UnionUtils.buildMarketUrl( "a.b", "m", "c" ) );
        assertEquals( "market://details?id=a.b&referrer=utm_source%3Dunion%26utm_medium%3Dm%26utm_campaign%3Dc",
                app().getNextStartedActivity().getDataString() );
    }
}
