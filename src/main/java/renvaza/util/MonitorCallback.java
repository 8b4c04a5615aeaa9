package renvaza.util;

//
// Interface MonitorCallback
//
// target of a PeriodicCaller: called every interval with the caller's argument
//

public interface MonitorCallback
{
	/**
	 * Receives the same argument on every call.
	 */
	public void onTimer(int argument);
}
