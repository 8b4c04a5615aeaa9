/*
 * Lets a user step through, add, edit and remove login entries held in the caller's Vector, and
 * sends the whole list as XML when the panel is closed. Each entry is an inner Vector of five
 * strings (username, password, start visualization, user ID, user level): loadEntry copies it into
 * the text fields and the Save handler writes it back. All button handlers share currentIndex,
 * newEntry and modified. A non-null newEntry means the form holds an entry that is not yet in the
 * list, and modified is set by any typed key. Close requires hasUnsavedChanges to be false; then
 * saveConfiguration builds the login-config XML, encoded with XorCipher when the online layer is
 * secure, and the panel is closed.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.f.XorCipher;
import renvaza.xml.ElementNode;
import renvaza.xml.TextNode;

/**
 *  The panel to hold a usermanagement
 */
public class LoginConfigPanel extends DialogPanel {
    /**
     * Results of validateFields are negative so the Save handler can treat any result greater than
     * zero as success.
     */
    private static final int MISMATCH_RESULT =  -1;
    private static final int INVALID_RESULT  =  -2;
    private static final int ERROR_RESULT    =  -3;

    /**
     * These texts are shown in messageLabel, and clearFields and loadEntry clear them again.
     */
    private static final String MSG_PASSWORD_MISMATCH =
            "The new password and the acknowledge " +
            "password does not match!";
    private static final String MSG_INVALID_ENTRY =
            "Each entry must have a correct value.";
    private static final String MSG_UNSAVED_CHANGES =
            "Some entry settings have changed. Please save or reset changes.";

    // UI variables
    Color headerColor = new Color(42, 70, 133);
    private XYLayout panelSettings =
            new XYLayout();
    private Button prevButton      = new Button();
    private Button nextButton      = new Button();
    private Button addButton       = new Button();
    private Button removeButton    = new Button();
    private Button saveButton      = new Button();
    private Button resetButton     = new Button();
    private Button closeButton     = new Button();
    private Label usernameLabel      = new Label();
    private Label oldPasswordLabel  = new Label();
    private Label newPasswordLabel  = new Label();
    private Label acknowledgeLabel  = new Label();
    private Label startVisuLabel    = new Label();
    private Label userIdLabel       = new Label();
    private Label userLevelLabel    = new Label();
    private TextField usernameField;
    private TextField passwordField;
    private TextField newPasswordField;
    private TextField acknowledgeField;
    private TextField startVisuField;
    private TextField userIdField;
    private TextField userLevelField;
    /**
     * Drawn in white on the header bar by paintContent.
     */
    private String title;
    /**
     * Index into entries of the entry being edited; while newEntry is non-null it is instead the
     * position where Save inserts the new entry.
     */
    private int currentIndex;
    /**
     * The constructor stores the caller's Vector without copying it, so Remove and Save change the
     * caller's list directly.
     */
    private Vector entries;
    /**
     * Scratch reference that loadEntry, hasUnsavedChanges, the Save handler and saveConfiguration
     * each reassign from entries before use, so it holds no state between calls.
     */
    private Vector currentEntry;
    /**
     * Non-null while the form stands for an entry not yet in the list; Save fills it and inserts
     * it, then sets it back to null.
     */
    private Vector newEntry;
    /**
     * Set by EditFlagListener on any typed character; every navigation, Add, Remove, Save and
     * Reset clears it again.
     */
    private boolean modified = false;

    private Label messageLabel = new Label();   // for error and info messages
    
    boolean active = true;
    /**
     * A single listener instance is attached to all seven text fields, so typing in any of them
     * sets the same modified flag.
     */
    LoginConfigPanel.EditFlagListener
                editFlagListener = new LoginConfigPanel.EditFlagListener();

    /**
     *  Constructor for the LoginConfigPanel
     *
     *@param  panelContainer    the panel container
     *@param  visu              the visualization
     *@param  id                the panel id
     *@param  entries           the user entries, each a Vector of strings
     */
    public LoginConfigPanel(XYLayout
            panelContainer, RenvaZa visu, int id,
            Vector entries) {
        super(panelContainer, visu, id);

        // The second rectangle has the same 400 by 283 size that getDefaultSize returns, and all
        // coordinates below are given in that unscaled space.
        setLayoutRects(new Rectangle(1, 1, 398, 281),new Rectangle(0, 0, 400, 283));

        title = "Login configuration";
        messageLabel.setText("");

        active = true;

        // read in entries

        currentIndex = 0;
        // currentIndex is 0 at this point, so loadEntry below shows the first entry.
        this.entries = entries;
        usernameLabel.setText("Username:");
        oldPasswordLabel.setText("Old password:");
        newPasswordLabel.setText("New password:");
        acknowledgeLabel.setText("Acknowledge password:");
        startVisuLabel.setText("Start visualization:");
        userIdLabel.setText("User ID:");
        userLevelLabel.setText("User level:");
        // Each field gets the shared key listener and a HintMouseListener with its label; only the
        // three password fields pass true as the second argument.
        usernameField = new TextField(40);
        usernameField.addKeyListener(editFlagListener);
        usernameField.addMouseListener(
                new HintMouseListener("Username"));
        passwordField = new TextField(40);
        passwordField.addKeyListener(editFlagListener);
        // An echo character makes the field show '*' for each typed character while getText still
        // returns the real text.
        passwordField.setEchoChar('*');
        passwordField.addMouseListener(
                new HintMouseListener("Password", true));
        newPasswordField = new TextField(40);
        newPasswordField.addKeyListener(editFlagListener);
        newPasswordField.setEchoChar('*');
        newPasswordField.addMouseListener(
                new HintMouseListener("New password", true));
        acknowledgeField = new TextField(40);
        acknowledgeField.addKeyListener(editFlagListener);
        acknowledgeField.setEchoChar('*');
        acknowledgeField.addMouseListener(
                new HintMouseListener("Acknowledge password", true));
        startVisuField = new TextField(40);
        startVisuField.addKeyListener(editFlagListener);
        startVisuField.addMouseListener(
                new HintMouseListener("Start visualization"));
        userIdField = new TextField(40);
        userIdField.addKeyListener(editFlagListener);
        userIdField.addMouseListener(
                new HintMouseListener("User ID"));
        userLevelField = new TextField(40);
        userLevelField.addKeyListener(editFlagListener);
        userLevelField.addMouseListener(
                new HintMouseListener("User level"));

        // loadEntry calls entries.elementAt(0), which throws on an empty Vector, so an empty list
        // starts in new-entry mode with blank fields instead.
        if (this.entries.size() == 0) {
            // provide cleared fields and a new entry
            newEntry = new Vector();
            clearFields();
        } else {
            // provide the entry at index 0
            loadEntry();
        }

        // set all buttons
        prevButton.setLabel("Prev");
        prevButton.addActionListener(
                    new java.awt.event.ActionListener() {
            public void actionPerformed(
                        java.awt.event.ActionEvent e) {
                // Navigation is refused while the form differs from its stored entry, so typed
                // edits are never silently lost; the user must first Save or Reset.
                if (hasUnsavedChanges()) {
                    // provide message and do nothing
                    messageLabel.setText(MSG_UNSAVED_CHANGES);
                } else {
                    // Prev does not wrap around: at index 0 it switches to a blank new entry, and
                    // Save then inserts that entry at index 0, ahead of the former first entry.
                    if (currentIndex > 0) {
                        currentIndex--;
                        loadEntry();
                        // The form now shows a stored entry, so any pending new entry is dropped.
                        newEntry = null;
                    } else {
                        // provide empty cleared fields and a new entry
                        newEntry = new Vector();
                        clearFields();
                    }
                    modified = false;
                }
            }   // actionPerformed()
        });  // addActionListener()

        nextButton.setLabel("Next");
        nextButton.addActionListener(
                    new java.awt.event.ActionListener() {
            public void actionPerformed(
                        java.awt.event.ActionEvent e) {
                if (hasUnsavedChanges()) {
                    // provide message and do nothing
                    messageLabel.setText(MSG_UNSAVED_CHANGES);
                } else {
                    // At the last index, Next keeps currentIndex unchanged and switches to a blank
                    // new entry; with an empty list, size() - 1 is -1, so this branch is also
                    // taken.
                    if (currentIndex < entries.size() - 1) {
                        currentIndex++;
                        loadEntry();
                        newEntry = null;
                    } else {
                        // provide empty cleared fields and a new entry
                        newEntry = new Vector();
                        clearFields();
                    }
                    modified = false;
                }
            }   // actionPerformed()
        });  // addActionListener()

        addButton.setLabel("Add");
        addButton.addActionListener(
                    new java.awt.event.ActionListener() {
            public void actionPerformed(
                        java.awt.event.ActionEvent e) {
                // provide cleared fields and a new entry
                newEntry = new Vector();
                clearFields();
                modified = false;
            }   // actionPerformed()
        });  // addActionListener()

        removeButton.setLabel("Remove");
        removeButton.addActionListener(
                    new java.awt.event.ActionListener() {
            public void actionPerformed(
                        java.awt.event.ActionEvent e) {
                // A new entry is only in the fields, so Remove just blanks them, and newEntry
                // stays non-null.
                if (newEntry != null) {
                    // a new entry is not in the list yet: only clear it
                    clearFields();
                    modified = false;
                    return;
                }
                // The stored entry is deleted at once, with no unsaved-changes check; the entries
                // after it shift down by one.
                entries.removeElementAt(currentIndex);

                // Example with entries A, B, C: removing C at index 2 shows B at index 1, while
                // removing A at index 0 shows B, which has moved into index 0.
                if (currentIndex > 0) {
                    // provide the previous entry of the list
                    currentIndex--;
                    loadEntry();
                } else if (entries.size() == 0) {
                    // provide cleared fields and a new entry,
                    // because the entry list is now empty
                    newEntry = new Vector();
                    clearFields();
                } else {
                    // provide the entry at index 0
                    loadEntry();
                }
                modified = false;
            }   // actionPerformed()
        });  // addActionListener()

        saveButton.setLabel("Save");
        saveButton.addActionListener(
                    new java.awt.event.ActionListener() {
            public void actionPerformed(
                        java.awt.event.ActionEvent e) {
                int result = validateFields();

                // validateFields returns 1 only when the new and acknowledge passwords match and
                // the four required text fields are non-empty.
                if (result > 0) {
                    if (newEntry != null) {
                        // save changes to the newEntry
                        newEntry.addElement(
                                new String(usernameField.getText()));
                        // An empty new password keeps the text of the old-password field.
                        // loadEntry fills that field with the stored password, so an edit that
                        // does not change the password saves the same value again.
                        if (newPasswordField.getText().length() == 0) {
                            // save the existing password
                            newEntry.addElement(
                                new String(passwordField.getText()));
                        } else {
                            // save the new password
                            newEntry.addElement(
                                new String(newPasswordField.getText()));
                        }
                        newEntry.addElement(
                                new String(startVisuField.getText()));
                        newEntry.addElement(
                                new String(userIdField.getText()));
                        newEntry.addElement(
                                new String(userLevelField.getText()));
                        // insertElementAt shifts the entry at currentIndex and those after it up
                        // by one, so currentIndex now points at the saved entry and later checks
                        // compare against it.
                        entries.insertElementAt(
                                newEntry, currentIndex);
                        // Clearing newEntry means a second Save updates this entry in place
                        // instead of inserting it again.
                        newEntry = null;
                    } else {
                        // save changes to the current entry
                        currentEntry = (Vector) entries.elementAt(
                                currentIndex);
                        currentEntry.removeAllElements();
                        currentEntry.addElement(
                                new String(usernameField.getText()));
                        if (newPasswordField.getText().length() == 0) {
                            // save the existing password
                            currentEntry.addElement(
                                new String(passwordField.getText()));
                        } else {
                            // save the new password
                            currentEntry.addElement(
                                new String(newPasswordField.getText()));
                        }
                        currentEntry.addElement(
                                new String(startVisuField.getText()));
                        currentEntry.addElement(
                                new String(userIdField.getText()));
                        currentEntry.addElement(
                                new String(userLevelField.getText()));
                    }
                    messageLabel.setText("");
                    modified = false;
                } else if (result == MISMATCH_RESULT) {
                    messageLabel.setText(MSG_PASSWORD_MISMATCH);
                } else {
                    messageLabel.setText(MSG_INVALID_ENTRY);
                }
            }   // actionPerformed()
        });  // addActionListener()

        resetButton.setLabel("Reset");
        resetButton.addActionListener(
                    new java.awt.event.ActionListener() {
            public void actionPerformed(
                        java.awt.event.ActionEvent e) {
                // Discards typed edits: a stored entry is reloaded from the list, and a new entry
                // is blanked.
                revert();
                modified = false;
            }   // actionPerformed()
        });  // addActionListener()

        closeButton.setLabel("Close");
        closeButton.addActionListener(
                    new java.awt.event.ActionListener() {
            public void actionPerformed(
                        java.awt.event.ActionEvent e) {
                // Closing is refused while edits are unsaved. Otherwise the whole list is sent
                // before the panel is closed, including any entries removed or changed during this
                // session.
                if (hasUnsavedChanges()) {
                    // provide message
                    messageLabel.setText(MSG_UNSAVED_CHANGES);
                } else {
                    saveConfiguration();
                    visu.closePanel(panelId, false, null);
                }
            }   // actionPerformed()
        });  // addActionListener()
// end of: initializing UI

        add(prevButton, createScaledComponent(320, 35, 60, 20));
        add(nextButton, createScaledComponent(320, 65, 60, 20));
        add(addButton, createScaledComponent(320, 95, 60, 20));
        add(removeButton, createScaledComponent(320, 125, 60, 20));
        add(saveButton, createScaledComponent(320, 155, 60, 20));
        add(resetButton, createScaledComponent(320, 185, 60, 20));
        add(closeButton, createScaledComponent(320, 215, 60, 20));
        add(usernameLabel, createScaledComponent(10, 35, 170, 20));
        add(oldPasswordLabel, createScaledComponent(10, 65, 170, 20));
        add(newPasswordLabel, createScaledComponent(10, 95, 170, 20));
        add(acknowledgeLabel, createScaledComponent(10, 125, 170, 20));
        add(startVisuLabel, createScaledComponent(10, 155, 170, 20));
        add(userIdLabel, createScaledComponent(10, 185, 170, 20));
        add(userLevelLabel, createScaledComponent(10, 215, 170, 20));
        add(usernameField, createScaledComponent(180, 35, 120, 20));
        add(passwordField, createScaledComponent(180, 65, 120, 20));
        add(newPasswordField, createScaledComponent(180, 95, 120, 20));
        add(acknowledgeField, createScaledComponent(180, 125, 120, 20));
        add(startVisuField, createScaledComponent(180, 155, 120, 20));
        add(userIdField, createScaledComponent(180, 185, 120, 20));
        add(userLevelField, createScaledComponent(180, 215, 120, 20));
        add(messageLabel, createScaledComponent(10, 245, 380, 20));
        
        initLayout();
        // Fonts are only rescaled when the panel is shown smaller than its default size.
        if (getScale() < 1.0) {
            validateTree();
            LayoutHelper.scaleFonts(this);
        }
    }   // Constructor LoginConfigPanel()


    /**
     *  Restores the fields from the current entry, or clears them
     *  for a new entry.
     */
    private void revert() {
        // A new entry has nothing stored to restore, so it is blanked; a stored entry is reloaded,
        // which also empties the new and acknowledge password fields.
        if (newEntry != null) {
            clearFields();
        } else {
            loadEntry();
        }
    }


    /**
     *  Clears all input fields and the message.
     */
    private void clearFields() {
        // Changes neither newEntry nor currentIndex, so each caller sets newEntry itself before
        // calling this.
        usernameField.setText("");
        passwordField.setText("");
        newPasswordField.setText("");
        acknowledgeField.setText("");
        startVisuField.setText("");
        userIdField.setText("");
        userLevelField.setText("");
        messageLabel.setText("");
    }


    /**
     *  Shows the entry at the current index in the input fields.
     */
    private void loadEntry() {
        // Requires 0 <= currentIndex < entries.size() and an inner Vector of at least five
        // elements, otherwise elementAt throws ArrayIndexOutOfBoundsException. The stored password
        // goes into the old-password field, and the new and acknowledge fields are left empty.
        currentEntry = (Vector) entries.elementAt(
                currentIndex);
        usernameField.setText(
            (String) currentEntry.elementAt(0));
        passwordField.setText(
            (String) currentEntry.elementAt(1));
        newPasswordField.setText("");
        acknowledgeField.setText("");
        startVisuField.setText(
            (String) currentEntry.elementAt(2));
        userIdField.setText(
            (String) currentEntry.elementAt(3));
        userLevelField.setText(
            (String) currentEntry.elementAt(4));
        messageLabel.setText("");
    }


    /**
     *  Checks the input fields.
     *
     *@return   1 if valid, MISMATCH_RESULT if the passwords differ,
     *          INVALID_RESULT if a required field is empty
     */
    private int validateFields() {
        // Two empty password fields are equal, so leaving both empty passes this check; the
        // old-password field is not checked at all.
        if (!newPasswordField.getText().equals(
                acknowledgeField.getText())) {
            return MISMATCH_RESULT;
        }
        if (usernameField.getText().length() > 0
                    && startVisuField.getText().length() > 0
                    && userIdField.getText().length() > 0
                    && userLevelField.getText().length() > 0) {
            return 1;
        }
        return INVALID_RESULT;
    }


    /**
     *  Determines whether the input fields hold unsaved changes.
     *
     *@return   true if there are unsaved changes
     */
    private boolean hasUnsavedChanges() {
        // The flag alone decides the result: a typed character counts as a change even if the text
        // ends up the same as before.
        if (modified) {
            return true;
        }    // end of : if (modified)
        // For a new entry, any non-empty field except the old-password field counts as a change;
        // with all of them blank, navigation goes ahead.
        if (newEntry != null) {
            if (usernameField.getText().length() > 0
                        || newPasswordField.getText().length() > 0
                        || acknowledgeField.getText().length() > 0
                        || startVisuField.getText().length() > 0
                        || userIdField.getText().length() > 0
                        || userLevelField.getText().length() > 0) {
                return true;
            }
        } else {
            currentEntry = (Vector) entries.elementAt(
                    currentIndex);
            // Only the four non-password fields are compared with the stored strings at indices 0,
            // 2, 3 and 4, so a typed password change is detected only through the modified flag.
            if (usernameField.getText().equals(
                currentEntry.elementAt(0))
                        && startVisuField.getText().equals(
                            currentEntry.elementAt(2))
                        && userIdField.getText().equals(
                            currentEntry.elementAt(3))
                        && userLevelField.getText().equals(
                            currentEntry.elementAt(4))
                        ) {
                return false;
            } else {
                return true;
            }
        }   // end of: if (newEntry != null) / else
        // Reached only for a new entry whose checked fields are all empty.
        return false;
    }


    /**
     *  Builds the login configuration XML from all entries and sends it.
     */
    public void saveConfiguration() {
        StringBuffer messageBuffer = new StringBuffer();
        int level;
        String filename;

        // create message
        if (RenvaZa.getOnlineLayer().isSecure()) {
            // The same level value is later passed to sendMonitorRequest.
            level = 11;
        } else {
            level = 3;
        }
        // The file name in the message header depends on the VisuMonitor.usingFallbackLogin flag.
        if (renvaza.monitor.VisuMonitor.usingFallbackLogin) {
            filename = "weblogin.xml";
        } else {
            filename = "webserver_login.xml";
        }
        // The message starts as "|level|filename|", for example "|3|weblogin.xml|", and the XML or
        // the encoded payload is appended after the last bar.
        messageBuffer.append("|").append(level).append("|").
                append(filename).append("|");

        // create root node and login-config node
        new ElementNode("root");
        ElementNode loginConfig = new ElementNode("login-config");

        // Each entry becomes a user element with child elements in the fixed order username,
        // password, startvisu, userid and userlevel, read from indices 0 to 4; an empty list
        // produces a login-config element with no users.
        for (int i = 0; i < entries.size(); i++) {
            currentEntry = (Vector) entries.elementAt(i);

            // create node for each entry in vector
            ElementNode user = new ElementNode("user");
            ElementNode usernameNode = new ElementNode("username");
            usernameNode.addChild(new TextNode(
                 (String) currentEntry.elementAt(0)));
            ElementNode passwordNode = new ElementNode("password");
            passwordNode.addChild(new TextNode(
                 (String) currentEntry.elementAt(1)));
            ElementNode startVisuNode = new ElementNode("startvisu");
            startVisuNode.addChild(new TextNode(
                 (String) currentEntry.elementAt(2)));
            ElementNode userIdNode = new ElementNode("userid");
            userIdNode.addChild(new TextNode(
                 (String) currentEntry.elementAt(3)));
            ElementNode userLevelNode = new ElementNode("userlevel");
            userLevelNode.addChild(new TextNode(
                 (String) currentEntry.elementAt(4)));

            // connect user with its data nodes
            // connect userconfiguration node with the user node
            user.addChild(usernameNode);
            user.addChild(passwordNode);
            user.addChild(startVisuNode);
            user.addChild(userIdNode);
            user.addChild(userLevelNode);
            loginConfig.addChild(user);
        }  // for i

        // encrypt the XML stream if online
        if (RenvaZa.getOnlineLayer().isSecure()) {
            try {
                // write the login-config node into a buffer
                StringBuffer xmlBuffer = new StringBuffer();
                loginConfig.write(xmlBuffer, 0);
                // generate random seed
                short seed = (short)(Math.random() * 255 + 0.5);

                // ISO-8859-1 produces one byte per character, and characters outside that set
                // become '?' bytes.
                byte[] xml = xmlBuffer.toString().getBytes("ISO-8859-1");
                byte[] encryptedXml = new XorCipher(seed).encode(xml);
                // The payload appended is the byte length of the encoded data, a bar, the encoded
                // bytes as text, a bar and the seed.
                messageBuffer.append(encryptedXml.length);
                messageBuffer.append('|');
                messageBuffer.append(ByteEncoder.encode(encryptedXml, 8));
                messageBuffer.append('|');
                messageBuffer.append(seed);
            }
            // if an error happened, write a NOT encrypted XML into the buffer
            catch (Exception e) {
                // reinitialize and fill the messageBuffer
                messageBuffer = new StringBuffer();
                // Any exception while encoding discards the partly built message and sends the
                // plain XML under a "|3|" header instead.
                messageBuffer.append("|3|").
                        append(filename).append("|");
                loginConfig.write(messageBuffer, 0);
            }
        } else {
            // A connection that is not secure gets the plain XML appended directly after the
            // header.
            loginConfig.write(messageBuffer, 0);
        }

        // send message
        RenvaZa.getOnlineLayer().sendMonitorRequest(null,
                messageBuffer, level);
    }


    /**
     *  Paints the header line with the title and the message frame.
     *
     *@param  graphics  the graphics context
     */
    protected void paintContent(Graphics graphics) {
        // the header and footer
        graphics.setColor(headerColor);

        // draw the header line
        Rectangle r = scaleRect(new Rectangle(3, 2, 6, 20));
        // The bar starts at the scaled (3, 2) and is narrower than the panel by the scaled width
        // 6; at scale 1 with a panel 400 wide it runs from x 3 to 397 and is 20 high.
        Rectangle r2 = new Rectangle(r.x, r.y,
                size.width - r.width, r.height);

        graphics.fillRect(r2.x, r2.y,
                r2.width, r2.height);

        // Only x and y of this zero-sized rectangle are used, as the baseline position of the
        // title text.
        r2 = scaleRect(new Rectangle(8, 17, 0, 0));

        graphics.setColor(Color.white);
        graphics.drawString(title, r2.x, r2.y);
        // Frames the message row: the scaled (5, 242, 387, 27) encloses messageLabel at (10, 245,
        // 380, 20).
        r = scaleRect(new Rectangle(5, 242, 387, 27));
        drawBorder(graphics, r, 2);
    }


    /**
     *  Gets the default size of the panel
     *
     *@return   The default size
     */
    protected Dimension getDefaultSize() {
        // Matches the unscaled 400 by 283 space in which all component positions above are given.
        return new Dimension(400, 283);
    }


    /**
     *  This inner class listens to every keyboard
     *  entry and shows that a change was made to the entry.
     */
    class EditFlagListener implements KeyListener {
        public void keyPressed(KeyEvent event) { }


        public void keyReleased(KeyEvent event) { }


        /**
         * AWT sends keyTyped only for keys that produce a character, so moving the caret with
         * arrow keys does not mark the entry as modified.
         */
        public void keyTyped(KeyEvent event) {
            modified = true;
        }
    }  // KeyListener
}
