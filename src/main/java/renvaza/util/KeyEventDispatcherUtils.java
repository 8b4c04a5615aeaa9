/*
 * Registers itself with the current keyboard focus manager so each key event goes first to the
 * visualization's doKeyEventAction and is then delivered normally.
 */
package renvaza.util;

import java.awt.event.KeyEvent;

import renvaza.RenvaZa;

public class KeyEventDispatcherUtils implements java.awt.KeyEventDispatcher
{
	private RenvaZa visu= null;
	
	// ---------------------------------------------------------------------------

    public boolean dispatchKeyEvent(KeyEvent e)
    {
		visu.doKeyEventAction(e);

		return false; // allow the event to pass on to the intended component
    }

	// ---------------------------------------------------------------------------

	public void AddKeyEventDispatcher(RenvaZa visu)
	{
		this.visu= visu;
		// visu is null until this runs, so registration here must come before any dispatch.
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}

}
