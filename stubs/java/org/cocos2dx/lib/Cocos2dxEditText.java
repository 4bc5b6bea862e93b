// Stand-in for cocos2d-x's Cocos2dxEditText, the hidden field that takes the game's text input.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText
{
    public Cocos2dxEditText( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }
}
