// Stand-in for AdMob's AdRequest (com.google.ads): one request for an ad.
package com.google.ads;

public class AdRequest
{
    public enum ErrorCode
    {
        /**
         * Only NO_FILL exists here; AdMob's enum also has other error codes.
         */
        NO_FILL
    }
}
