// Stand-in for Tapjoy's TapjoyLog (com.tapjoy); the offer service is not rebuilt.
package com.tapjoy;

public class TapjoyLog
{
    static boolean logging;

    public static void enableLogging( boolean enable )
    {
        logging = enable;
    }
}
