package renvaza.util;

/**
 * Callback notified with an int value.
 * 
 */
public interface ConfirmCallback {

    /**
     * Notify about the changed value.
     */
    public void onChange(int value);
}
