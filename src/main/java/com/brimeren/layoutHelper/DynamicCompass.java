/*
 * Draws a compass dial with a rotating arrow on a translucent surface, animated by one background
 * thread that every instance shares through a static field. setAngle points the thread at the
 * calling view and sets its goal, and the thread then eases its current angle toward that goal and
 * redraws on each pass. The thread starts idle and draws only after the first setAngle. pause and
 * resume switch it between paused and running. The static stop ends the loop and drops the thread,
 * so the next constructor or resume builds a fresh one.
 */
package com.brimeren.layoutHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brimeren.copilotwear.R;

public class DynamicCompass extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Values for the thread's tMode: INIT until the first setAngle, then RUNNING, with pause and
	 * resume moving between RUNNING and PAUSED.
	 */
	private static int STATE_INIT = 0;
	private static int STATE_PAUSED = 1;
	private static int STATE_RUNNING = 2;
	class CompassThread extends Thread
	{
		private volatile boolean run = false;
		private SurfaceHolder surfaceHolder;
		private DynamicCompass dynamicCompass;
		private volatile float goalAngle = 0.0f;
		private float currentAngle = 0.0f;
		private volatile int tMode = STATE_INIT;
		private Drawable compassDraw;
		private Drawable arrowDraw;
		CompassThread(DynamicCompass theDynamicCompass, SurfaceHolder theSurfaceHolder)
		{
			this.setDynamicCompass(theDynamicCompass, theSurfaceHolder);
			this.compassDraw = DynamicCompass.this.getResources().getDrawable(R.drawable.compass);
			this.arrowDraw = DynamicCompass.this.getResources().getDrawable(R.drawable.arrow);
			this.run = true;
		}
		
		public void setRunning(boolean b)
		{
			this.run = b;
		}
		
		public DynamicCompass getDynamicCompass() {
			return this.dynamicCompass;
		}

		public void setDynamicCompass(DynamicCompass theDynamicCompass, SurfaceHolder theSurfaceHolder) {
			this.dynamicCompass = theDynamicCompass;
			this.surfaceHolder = theSurfaceHolder;	
		}
		
		@Override
		public void run()
		{
			Canvas canvas = null;
			while (run)
			{
				// In INIT or PAUSED the loop keeps spinning without drawing until run is cleared.
				if (this.tMode == STATE_RUNNING)
				{
					// The view and holder are read once per pass because changeCompassSurface can
					// swap them from another thread.
					SurfaceHolder surfHolder = this.surfaceHolder;				
					DynamicCompass dc = this.dynamicCompass;
					synchronized (surfHolder)
					{	
						try
						{
							canvas = surfHolder.lockCanvas(null);
							if (canvas != null)
							{
								// The arrow moves one hundredth of the remaining gap each pass, so
								// it slows as it nears the goal: from 0 toward 90 it steps 0.9,
								// then 0.891, reaching 1.791.
								float eachStep = Math.abs(this.goalAngle - this.currentAngle) / 100.0f;
								currentAngle += (this.goalAngle > this.currentAngle ? eachStep : -eachStep); 
								drawAngle(this.currentAngle, dc, canvas);
							}
						}
						finally
						{
							if (canvas != null)
							{
								surfHolder.unlockCanvasAndPost(canvas);
							}
						}				
					}
				}
			}
		}	
		private void drawAngle(float angle, DynamicCompass dc, Canvas canvas)
		{
			// draw compass background
			compassDraw.setBounds(0, 0, dc.getWidth(), dc.getHeight());
			compassDraw.draw(canvas);
			
			// rotate, draw arrow then unrotate;
			canvas.rotate(angle, dc.getWidth() / 2, dc.getHeight() / 2);
			// The arrow is 20 pixels wide and centred, with a 45-pixel margin at each end.
			arrowDraw.setBounds(dc.getWidth() / 2 - 10, 45, dc.getWidth()
					/ 2 + 10, dc.getHeight() - 45);
			arrowDraw.draw(canvas);
			canvas.rotate(-angle, dc.getWidth() / 2, dc.getHeight() / 2);
		}

		public int getMode() {
			return tMode;
		}


		public void setMode(int tMode) {
			this.tMode = tMode;
		}
	}
	/**
	 * The last view to be constructed or to call setAngle becomes this thread's drawing target.
	 */
	private static CompassThread thread = null;
	
	public DynamicCompass(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.setZOrderOnTop(true);
		SurfaceHolder surfaceHolder = getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		surfaceHolder.addCallback(this);
		this.mSurfaceHolder = surfaceHolder;
		
		if (thread == null)
		{
			thread = new CompassThread(this, mSurfaceHolder);
			thread.start();
		}
		else
		{
			changeCompassSurface();	
		}
	}	
	
	public void changeCompassSurface()
	{
		if (thread.getDynamicCompass() != this)
		{
			thread.setDynamicCompass(this, mSurfaceHolder);
		}
	}
	
	public void setAngle(float angle)
	{
		if (thread != null)
		{
			if (thread.getMode() == STATE_INIT)
			{
				thread.setMode(STATE_RUNNING);
			}
			changeCompassSurface();
			thread.goalAngle = angle;
		}
	}
	
	public void resume()
	{		
		if (thread == null)
		{
			thread = new CompassThread(this, mSurfaceHolder);
			thread.start();
		}
		if (thread.getMode() == STATE_PAUSED)
		{		
			thread.setMode(STATE_RUNNING);		
		}
	}
	public void pause()
	{
		if (thread != null)
		{
			if (thread.getMode() == STATE_RUNNING)
			{
				thread.setMode(STATE_PAUSED);	
			}		
		}	
	}
	
	/**
	 * The loop exits after its current pass, and the null reference makes the next resume or
	 * constructor start a new thread in INIT.
	 */
	public static void stop()
	{
		if (thread != null)
		{
			thread.setRunning(false);
			thread = null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {	
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{	
		// While no angle has arrived, this paints the arrow at 0 so the surface is not blank
		// before the animation starts.
		if (thread.getMode() == STATE_INIT)
		{
			synchronized (mSurfaceHolder)
			{			
				Canvas canvas = mSurfaceHolder.lockCanvas(null);
				if (canvas != null)
				{
					thread.drawAngle(0, this, canvas);
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}						
			}
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {	
	}
}
