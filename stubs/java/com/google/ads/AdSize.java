// Stand-in for AdMob's AdSize (com.google.ads): BANNER is the 320x50 dp phone banner,
// IAB_LEADERBOARD the 728x90 dp banner for extra-large screens.
package com.google.ads;

public final class AdSize
{
    public static final AdSize BANNER = new AdSize( 320, 50 );
    public static final AdSize IAB_LEADERBOARD = new AdSize( 728, 90 );

    final int width;
    final int height;

    private AdSize( int width, int height )
    {
        this.width = width;
        this.height = height;
    }
}
