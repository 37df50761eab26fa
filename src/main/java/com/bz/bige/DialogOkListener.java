/*
 * Sends a dialog's OK click to native code on the GL thread as selected 1; the creator must set
 * mId first, since it is read at run time.
 */
package com.bz.bige;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.util.Log;

class DialogOkListener implements DialogInterface.OnClickListener
{
	public int mId = -1;
	private GLSurfaceView mGLView;
	public DialogOkListener(GLSurfaceView glSurfaceView)
	{
		mGLView = glSurfaceView;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				Log.e("showMessageBox","11111111 mId="+mId);
				bigeJNI.nativeOnClickDialogBox(mId, 1); // ok
			}
		});
	}
};
