// Stand-in for cocos2d-x's Cocos2dxActivity, the engine's base activity; the engine is not rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity
{
    protected static String packageName;

    /** The engine finds the game's assets in this package's apk. */
    protected void setPackageName( String packageName )
    {
        Cocos2dxActivity.packageName = packageName;
    }
}
