/*
 * Runs Sview.Run in a loop on its own thread, gated by a suspend flag held under the thread's own
 * monitor. It starts suspended and clears the flag after a 100 ms sleep. Other threads call pause,
 * unpause and exit to change its state, and die stops it and waits for it to end.
 */
package org.syrorel.massager;

import android.view.SurfaceHolder;

//*****************************************************************************
public class mThread extends Thread 
{
	private boolean mSuspend; 
    SurfaceHolder mSurfHolder;
    static final String TAG = "TemplateThread";
 	private final Sview mSurfView;
 	private boolean running;
	
	public mThread(Sview sview, SurfaceHolder sh)
	{
		mSurfHolder = sh;
		mSurfView = sview;  
		mSuspend=true;
		running=true;
	} 
 
	public void die()
	{
		 try 
		    {
		        // exit() also interrupts, which wakes a paused loop.
		        exit();
		        join();
		    }
		    catch (InterruptedException e) {}
	}

	@Override
	public void run() 
	{  
		Sview.mySleep(100L);
		mSuspend=false;
		while(running)
		{
			try 
			{  
			   synchronized (this) 
			   {
				   while( mSuspend ) 
				   {   
					   // wait releases the monitor, so unpause can take it, clear the flag and
					   // notify.
					   wait();
				   } 
			   }
			} catch (InterruptedException e) 
			{
		        break; // if we are interrupted
		    }
			mSurfView.Run();
		} 
	}
	 
	public synchronized void pause() 
	{
		mSuspend = true; 
	}

	public synchronized void unpause()
	{ 
		mSuspend=false;
		notify();
	}
	
	public synchronized void exit()
	{
		running=false;
		// wakes a paused loop, which would otherwise wait for ever
		interrupt();
	}
}
