package renvaza.util;

import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;

/**
 * Writes one variable on its own thread so that the caller never blocks while the visualization is
 * updating.
 */
public class AsyncInvoker
	extends Thread
{
	private RenvaZa visu= null;
	private VisuMonitor callback= null;
	private String key= null;
	private String value= null;
	
	// ---------------------------------------------------------------------------

	public AsyncInvoker(RenvaZa visu, VisuMonitor callback, String key, String value)
	{
		this.visu= visu;
		this.callback= callback;
		this.key= key;
		this.value= value;
	}

	// ---------------------------------------------------------------------------

	public void run()
	{
		try
		{
			// Polls every 10 ms until the update has finished; interrupting the thread ends it
			// without performing the write.
			while(true)
			{
				// Ensure that the function is performed only outside updating of the variables
				// containing the values read out from the controller.
				
				if(visu.isInUpdate())
				{
					Thread.sleep(10);
					continue;
				}
				break;
			}
			
			callback.writeVariable(this.key, this.value);
		}
		catch(InterruptedException e)
		{
		}
	}
}
