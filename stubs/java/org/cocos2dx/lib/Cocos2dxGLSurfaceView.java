// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView: the view the native game draws in. It has no
// renderer here, so pausing and resuming only mark its state.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
    private Cocos2dxEditText textField;
    private boolean paused;

    public Cocos2dxGLSurfaceView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /** The game's text input goes through this field. */
    public void setTextField( Cocos2dxEditText textField )
    {
        this.textField = textField;
    }

    public Cocos2dxEditText getTextField()
    {
        return textField;
    }

    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public void onPause()
    {
        paused = true;
    }

    @Override
    public void onResume()
    {
        paused = false;
    }
}
