package renvaza.util;

//
// Class PeriodicCaller
//
// call an arbitrary routine every n milliseconds
//

public class PeriodicCaller extends Thread
{
	private MonitorCallback target;
	/**
	 * Flags and interval are plain fields written from other threads without synchronization, so a
	 * change may be seen late.
	 */
	int intervalMs;
	int argument;
	boolean paused;
	boolean stopped;

	public PeriodicCaller(MonitorCallback target,int intervalMs,int argument)
	{
		this.target=target;
		this.intervalMs=intervalMs;
		this.argument=argument;

		this.paused=true;
		this.stopped=false;
	}

	public void run ()
	{
		long time=System.currentTimeMillis();

		while (!stopped)
		{
			try
			{
				if (!paused)
				{
					// Waits in 50 ms steps, so calls can be up to about 50 ms later than the
					// interval.
					while (System.currentTimeMillis()-time<intervalMs)
					{
						sleep(50);
					}

					time=System.currentTimeMillis();

					// Checked again because pauseCalls() may be called during the wait.
					if (paused==false)
						target.onTimer(argument);
				}

				// Keeps the loop from spinning while paused.
				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
			}
		}
	}


	public void pauseCalls()
	{
		paused=true;
	}

	public void terminate()
	{
		stopped=true;
	}

	public void resumeCalls()
	{
		paused=false;
	}

	public void setInterval(int intervalMs)
	{
		this.intervalMs=intervalMs;
	}
	
	public int getInterval()
	{
		return intervalMs;
	}
}
