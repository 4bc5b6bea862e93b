// Stand-in for Tapjoy's TapjoyConnect (com.tapjoy): the user's point total, kept here instead of on
// Tapjoy's servers. Points are earned only by completeOffer, a test's own call that stands for an
// offer completed on the wall; showOffers only prints that the wall was asked for.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect
{
    private static TapjoyConnect instance;

    private TapjoyEarnedPointsNotifier earnedPointsNotifier;
    private int pointTotal;
    private int reportedTotal;

    public static void requestTapjoyConnect( Context context, String appId, String secretKey )
    {
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance()
    {
        return instance;
    }

    public void setEarnedPointsNotifier( TapjoyEarnedPointsNotifier notifier )
    {
        earnedPointsNotifier = notifier;
    }

    public void getTapPoints( TapjoyNotifier notifier )
    {
        // Answers at once with the currency name Coins and never fails; Tapjoy answers later from
        // its servers and can call getUpdatePointsFailed.
        notifier.getUpdatePoints( "Coins", pointTotal );
        int earned = pointTotal - reportedTotal;
        reportedTotal = pointTotal;
        if( earned > 0 && earnedPointsNotifier != null )
        {
            earnedPointsNotifier.earnedTapPoints( earned );
        }
    }

    public void showOffers()
    {
        System.out.println( "[tapjoy] offer wall shown" );
    }

    public void completeOffer( int points )
    {
        pointTotal += points;
    }
}
