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
	 * The flags are written from other threads, so they are volatile and seen at the next check.
	 */
	int intervalMs;
	int argument;
	volatile boolean paused;
	volatile boolean stopped;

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
					while (!stopped && System.currentTimeMillis()-time<intervalMs)
					{
						sleep(50);
					}

					time=System.currentTimeMillis();

					// Checked again because pauseCalls() or terminate() may be called during the wait.
					if (paused==false && !stopped)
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
