// Stand-in for Tapjoy's TapjoyEarnedPointsNotifier (com.tapjoy): told how many points were earned.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier
{
    void earnedTapPoints( int amount );
}
