// Stand-in for AdMob's AdView (com.google.ads): a banner of its AdSize that shows a plain
// placeholder, one solid colour with the word "Ad", and reports each loaded ad to its listener
// once the main looper runs, unless destroyed by then. No ad is fetched.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
    private final AdSize adSize;
    private AdListener adListener;

    /**
     * The publisher id is ignored, whereas AdMob uses it to request ads.
     */
    public AdView( Activity activity, AdSize adSize, String publisherId )
    {
        super( activity );
        this.adSize = adSize;
        setBackgroundColor( Color.rgb( 0x1a, 0x3f, 0x8f ) );
        setTextColor( Color.WHITE );
        setGravity( Gravity.CENTER );
        setText( "Ad" );
    }

    public void setAdListener( AdListener adListener )
    {
        this.adListener = adListener;
    }

    public void loadAd( AdRequest request )
    {
        // The request is ignored and onReceiveAd always follows; AdMob may call
        // onFailedToReceiveAd instead.
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            public void run()
            {
                if( adListener != null )
                {
                    adListener.onReceiveAd( AdView.this );
                }
            }
        } );
    }

    public void destroy()
    {
        adListener = null;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension( (int) ( adSize.width * density ), (int) ( adSize.height * density ) );
    }
}
