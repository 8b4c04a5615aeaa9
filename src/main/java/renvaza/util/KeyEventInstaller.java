package renvaza.util;

import renvaza.RenvaZa;

final public class KeyEventInstaller {
    private static boolean keyboardUnsupported;
    private static KeyEventDispatcherUtils dispatcher = null;

    static {
	// Runs once when the class loads, so the check is not repeated on each install.
	checkKeyboardSupport();
    }

    /**
     * Installs an object for key event detection without target limitation.
     *
     */
    public static void installDispatcher(RenvaZa visu) {
	// Without KeyboardFocusManager nothing is installed. Otherwise each call replaces the stored
	// dispatcher.
	if (!keyboardUnsupported) {
	    dispatcher = new KeyEventDispatcherUtils();
	    dispatcher.AddKeyEventDispatcher(visu);
	}
    }

    /**
     * Detects whether a permanent keyboard listener
     * (java.awt.KeyboardFocusManager) is available.
     */
    private static void checkKeyboardSupport() {
	try {
	    Class.forName("java.awt.KeyboardFocusManager");
	    keyboardUnsupported = false;
	} 
	catch (Exception e) {
	    System.out.println("KeyEventUtils: Microsoft VM detected --> No permanent keyboard usage possible");
	    keyboardUnsupported = true;
	}
    }
}
