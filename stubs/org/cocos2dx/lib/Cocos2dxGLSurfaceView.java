// Stand-in for the Cocos2d-x engine's GL view: a plain GLSurfaceView for the layout, with no
// renderer, that keeps the text field the activity hands it.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private EditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(EditText textField) {
		this.textField = textField;
	}
}
