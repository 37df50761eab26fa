/*
 * Runs the engine's GL surface. It installs a bigeRenderer in render-when-dirty mode and, when the
 * render timer switch is on, a Timer asks for a frame at a fixed rate. On the UI thread, touches
 * from at most two pointers become codes 0 (down), 1 (move), 2 (up) and 3 (cancel). These are
 * buffered in touchEvents, and each onTouchEvent queues a GL-thread runnable that forwards them to
 * nativeOnTouch.
 */
package com.bz.bige;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class bigeGLSurfaceView extends GLSurfaceView
{
	/**
	 * Static, so each new view overwrites it with its own context.
	 */
	public static Context mContext;

	private bigeRenderer mRenderer;
	private Timer timer = null;


	/**
	 * The arrays hold 8 slots, but only 0 and 1 are used because doOnTouchEvent caps the pointer
	 * count at 2.
	 */
	private int MAX_TOUCH_COUNT = 8;
	private boolean[] isEventDown = new boolean[MAX_TOUCH_COUNT];
	private float[] prevPosX = new float[MAX_TOUCH_COUNT];
	private float[] prevPosY = new float[MAX_TOUCH_COUNT];
	/**
	 * Filled on the UI thread and drained on the GL thread; Vector's own lock guards both sides.
	 */
	private Vector<bzTouchEvent> touchEvents = new Vector<bzTouchEvent>();

	public bigeGLSurfaceView(Context context)
	{
		super(context);
		init();
	}

	public bigeGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		mContext = getContext();
		Log.d("DEBUG", "new bigeGLSurfaceView");
		mRenderer = new bigeRenderer();

		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		if (BigeConst.isUseRenderTimer)
		{
			// The period uses integer division: 25 fps gives 40 ms and 15 fps gives 66 ms; the
			// renderer's own throttle may hold frames back further.
			int REQUIRED_FPS = getFpsForThisDevice();
			TimerTask task = new TimerTask()
			{
				@Override
				public void run()
				{
					bigeGLSurfaceView.this.requestRender();
				}
			};

			this.timer = new Timer();
			this.timer.scheduleAtFixedRate(task, 0, 1000 / REQUIRED_FPS);
		}

		for(int i = 0; i < MAX_TOUCH_COUNT; i++)
		{
			isEventDown[i] = false;
		}
	}

	/**
	 * The render timer ends with the view, so it asks no dead view for frames.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		if (timer != null)
		{
			timer.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The renderer draws at most fps frames a second, however often the timer asks.
	 */
	public void setFps(int fps)
	{
		mRenderer.setFps(fps);
	}

	private int getFpsForThisDevice()
	{
		String model = android.os.Build.MODEL;
		Log.e("", "model = " + model);

		// Only models longer than 3 characters whose upper-cased name starts with IM-A810 get 15
		// fps; null and all other models get 25.
		if(model != null && model.length() > 3)
		{
			String upperCaseModel = model.toUpperCase();
			Log.e("", "upperCaseModel = " + upperCaseModel);

			if (upperCaseModel.startsWith("IM-A810"))
			{
				return 15;
			}
		}

		return 25;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		doOnTouchEvent(event);

		// Always returns true, so the view consumes every touch, even ones doOnTouchEvent ignores.
		queueEvent(new Runnable()
		{
			public void run()
			{
				// Each runnable drains everything buffered so far. One run may send events from
				// several touches, and a later run may send none. The copy and the clear hold the
				// vector's lock, which add takes too, so no event falls between them.
				Vector<bzTouchEvent> cloneEvent;
				synchronized (touchEvents)
				{
					cloneEvent = (Vector<bzTouchEvent>)touchEvents.clone();
					touchEvents.clear();
				}
				for(bzTouchEvent e : cloneEvent)
				{
					bigeJNI.nativeOnTouch(e.event, e.index, e.x, e.y);
				}
			}
		});

		return true;
	}

	private class bzTouchEvent
	{
		int event;
		int index;
		float x,y;
	}

	private void addTouchEvent(int event, int index, float x, float y)
	{
		bzTouchEvent touchEvent = new bzTouchEvent();

		touchEvent.event = event;
		touchEvent.index = index;
		touchEvent.x = x;
		touchEvent.y = y;

		touchEvents.add(touchEvent);
	}

	private void doOnTouchEvent(MotionEvent event)
	{
		int currentPointerCount = event.getPointerCount();
		if (currentPointerCount > 2)
		{
			currentPointerCount = 2;
		}

		// The raw action carries the pointer index, so only pointers 0 and 1 match: a second
		// finger down is 0x105 (ACTION_POINTER_2_DOWN), giving pointerId 1, while a third finger's
		// 0x205 falls to default. getX is then called with pointerId as the index.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			{
				int pointerId = 0; // ACTION_DOWN는 first touch
				if(event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
				{
					pointerId = 1; // second touch
				}
				isEventDown[pointerId] = true;
				prevPosX[pointerId] = event.getX(pointerId);
				prevPosY[pointerId] = event.getY(pointerId);

				addTouchEvent(0, pointerId, prevPosX[pointerId], prevPosY[pointerId]);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			{
				int pointerId = 0; // ACTION_DOWN는 first touch
				if(event.getAction() == MotionEvent.ACTION_POINTER_2_UP)
				{
					pointerId = 1; // second touch
				}
				prevPosX[pointerId] = event.getX(pointerId);
				prevPosY[pointerId] = event.getY(pointerId);

				// When the first finger lifts with two down, the remaining finger becomes index 0
				// in later events, so slot 0 stays down and the up is reported for slot 1 at the
				// lifted finger's position.
				if(currentPointerCount >= 2 && pointerId == 0) // 두번째 손가락이 먼저 떨어지고 첫째 손가락이 제자리로 온당...
				{
					isEventDown[1] = isEventDown[0];
					prevPosX[1] = prevPosX[0];
					prevPosY[1] = prevPosY[0];
					pointerId = 1;
				}

				// An up with no recorded down first sends a down (code 0), unless exactly two
				// pointers are present and the other slot is down.
				if(isEventDown[pointerId] == false)
				{
					boolean isProblem = true;
					if(currentPointerCount == 2)
					{
						if(isEventDown[1 - pointerId] == true )
						{
							isProblem = false;
						}
					}
					if(isProblem) {
						Log.e("FUCK","--------------------------------------------");
						Log.e("ACTION_UP","don't down???");
						Log.e("FUCK","--------------------------------------------");
						addTouchEvent(0,pointerId, prevPosX[pointerId], prevPosY[pointerId]);
					}
				}
				isEventDown[pointerId] = false;

				addTouchEvent(2, pointerId, prevPosX[pointerId], prevPosY[pointerId]);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < currentPointerCount; i++)
			{
				prevPosX[i] = event.getX(i);
				prevPosY[i] = event.getY(i);
				// A move for a slot never marked down is sent as a down and marks it, so native
				// code always sees a down before moves.
				if(isEventDown[i] == false)
				{
					Log.e("FUCK","--------------------------------------------");
					Log.e("ACTION_MOVE", "why don't down " + i);
					Log.e("FUCK","--------------------------------------------");
					addTouchEvent(0, i, prevPosX[i], prevPosY[i]);
					isEventDown[i] = true;
				}
				else
				{
					addTouchEvent(1, i, prevPosX[i], prevPosY[i]);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < currentPointerCount; i++)
			{
				prevPosX[i] = event.getX(i);
				prevPosY[i] = event.getY(i);

				addTouchEvent(3, i, prevPosX[i], prevPosY[i]);
			}
			Log.e("FUCK","--------------------------------------------");
			Log.e("ACTION_CANCEL", "really here???????");
			Log.e("FUCK","--------------------------------------------");
			break;

		// Outside events only update the stored positions and send nothing.
		case MotionEvent.ACTION_OUTSIDE:
			for (int i = 0; i < currentPointerCount; i++)
			{
					prevPosX[i] = event.getX(i);
					prevPosY[i] = event.getY(i);
			}

			Log.e("FUCK","--------------------------------------------");
			Log.e("ACTION_OUTSIDE", "really here???????");
			Log.e("FUCK","--------------------------------------------");
			break;

		default:
			break;
		}
	}
}
