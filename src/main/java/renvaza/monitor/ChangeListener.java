/*
 * Single no-argument callback; ItemTable calls onChange whenever its items change.
 */
package renvaza.monitor;

public interface ChangeListener {
	public void onChange();
}
