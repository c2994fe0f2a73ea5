// Stand-in for the Cocos2d-x engine's GL view: a plain GLSurfaceView for the layout, with no
// renderer; it takes the text field that the activity hands it and does nothing with it.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(EditText textField) {
	}
}
