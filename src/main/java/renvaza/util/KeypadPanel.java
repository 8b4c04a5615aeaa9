/*
 * Shows an on-screen keyboard with an input field, min and max texts, a message line and a title
 * bar, and builds up text from button presses. Each character button appends its current label
 * through one shared KeyHandler, and Shift swaps every character label between two sets, so what a
 * key types depends on the shift state. Bound to an AlarmVariable, Ok validates the text against
 * the min and max texts, writes it through the online layer and closes the panel. In standalone
 * mode, Ok and Esc are only reported as ActionEvents to registered listeners, which read the text
 * with getValue. Both constructors do all wiring and placement once in setup.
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
import java.util.Vector;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;

/**
 * A form panel for a custom keypad.
 *
 */
public class KeypadPanel extends DialogPanel {

    /**
     * True while the shifted label set is shown; only setShifted writes it, so it stays in step
     * with the key labels.
     */
    private boolean shifted = false;

    /**
     * Variable the Ok key validates and writes; null for the standalone constructor, which leaves
     * Ok to the listeners.
     */
    private AlarmVariable target;

    /**
     * Lower bound text, shown in minValue and handed to target.isValid when Ok is pressed.
     */
    private String minText;

    /**
     * Upper bound text, used the same way as minText.
     */
    private String maxText;

    /**
     * Drawn in the title bar by paintContent.
     */
    private String title;

    /**
     * ActionListeners notified by dispatch; only the standalone Ok and Esc paths fire them.
     */
    private Vector listeners = new Vector();

    /**
     * Ok-Command
     */
    public final static int ACTION_OK = 1001;

    /**
     * Escape-Command
     */
    public final static int ACTION_ESC = 1002;

    /**
     * Fill colour of the title bar drawn in paintContent.
     */
    Color fillColor = new Color(42, 70, 133);

    XYLayout host = new XYLayout();

    /**
     * Character keys get no action command of their own, so an AWT Button reports its label as the
     * command and each key types whatever setShifted last put on it.
     */
    Button key0 = new Button();

    Button key1 = new Button();

    Button key2 = new Button();

    Button key3 = new Button();

    Button key4 = new Button();

    Button key5 = new Button();

    Button key6 = new Button();

    Button key7 = new Button();

    Button key8 = new Button();

    Button key9 = new Button();

    Button keyA = new Button();

    Button keyB = new Button();

    Button keyC = new Button();

    Button keyD = new Button();

    Button keyE = new Button();

    Button keyF = new Button();

    Button keyG = new Button();

    Button keyH = new Button();

    Button keyI = new Button();

    Button keyJ = new Button();

    Button keyK = new Button();

    Button keyL = new Button();

    Button keyM = new Button();

    Button keyN = new Button();

    Button keyO = new Button();

    Button keyP = new Button();

    Button keyQ = new Button();

    Button keyR = new Button();

    Button keyS = new Button();

    Button keyT = new Button();

    Button keyU = new Button();

    Button keyV = new Button();

    Button keyW = new Button();

    Button keyX = new Button();

    Button keyY = new Button();

    Button keyZ = new Button();

    Button keyCaret = new Button();

    Button keySharpS = new Button();

    Button keyAcute = new Button();

    Button keyAt = new Button();

    Button keyUmlautU = new Button();

    Button keyPlus = new Button();

    Button keyTilde = new Button();

    Button keyLowerA = new Button();

    Button keyUmlautO = new Button();

    Button keyUmlautA = new Button();

    Button keyHash = new Button();

    Button keyPipe = new Button();

    Button keyLess = new Button();

    Button keyComma = new Button();

    Button keyPeriod = new Button();

    Button keyMinus = new Button();

    Button keySuperscript2 = new Button();

    Button keySuperscript3 = new Button();

    Button keyBraceOpen = new Button();

    Button keyBracketOpen = new Button();

    Button keyBracketClose = new Button();

    Button keyBraceClose = new Button();

    Button keyBackslash = new Button();

    /**
     * Its label is a single blank, so pressing it appends a space through the shared handler.
     */
    Button spaceKey = new Button();

    Button shiftKey = new Button();

    Button backKey = new Button();

    Button clearKey = new Button();

    Button okKey = new Button();

    Button escKey = new Button();

    Label minLabel = new Label();

    Label maxLabel = new Label();

    Label minValue = new Label();

    Label maxValue = new Label();

    /**
     * Shows validation errors from the Ok key; every character key press clears it again.
     */
    Label messageLabel = new Label();

    /**
     * Holds the text being edited; it is the only store of the value, read by the Ok handler and
     * by getValue.
     */
    TextField inputField = new TextField();

    /**
     * One listener shared by all character keys and the space key.
     */
    KeyHandler charListener = new KeyHandler();

    /**
     * While true, the next typed character replaces the whole field instead of appending, so the
     * initial value is overwritten by the first key. Back and Clear set it false so editing
     * continues from what is left.
     */
    boolean replaceNext = true;

    /**
     * Set only by the standalone constructor; decides whether Ok and Esc notify listeners or go
     * through visu.
     */
    boolean standalone = false;

    /**
     * Creates a standalone keypad with no target variable; masked shows asterisks instead of the
     * typed characters. The caller learns of Ok or Esc through addListener and must close the
     * panel itself.
     */
    public KeypadPanel(XYLayout host, RenvaZa visu, String title,
            String minText, String maxText, String value, boolean masked) {
        // The superclass receives the fixed panel id 2 here.
        super(host, visu, 2);
        // The Ok and Esc handlers check this flag each time they are pressed.
        standalone = true;
        this.setup(title, minText, maxText, value, null, masked);
    }

    /**
     * Creates a keypad bound to target under the given panel id; input is never masked, and Ok
     * writes the variable and closes the panel when the text is valid.
     */
    public KeypadPanel(XYLayout host, RenvaZa visu, int panelId,
            String title, String minText, String maxText, String value,
            AlarmVariable target) {
        super(host, visu, panelId);
        this.setup(title, minText, maxText, value, target, false);
    }

    /**
     * Wires every button, sets labels and the initial text, and places all components on the
     * scaled grid; each constructor calls it exactly once.
     */
    private void setup(String title, String minText, String maxText,
            String value, AlarmVariable target, boolean masked) {
        // Starts with replacement on, so the value passed in is overwritten by the first typed
        // key.
        replaceNext = true;
        this.setLayoutRects(new Rectangle(1, 1, 618, 314), new Rectangle(0, 0, 620, 316));

        this.target = target;
        this.minText = minText;
        this.maxText = maxText;
        this.title = title;
        messageLabel.setText("");

        // All character keys share one handler, which appends the pressed key's current label.
        key0.addActionListener(charListener);
        key1.addActionListener(charListener);
        key2.addActionListener(charListener);
        key3.addActionListener(charListener);
        key4.addActionListener(charListener);
        key5.addActionListener(charListener);
        key6.addActionListener(charListener);
        key7.addActionListener(charListener);
        key8.addActionListener(charListener);
        key9.addActionListener(charListener);
        keyA.addActionListener(charListener);
        keyB.addActionListener(charListener);
        keyC.addActionListener(charListener);
        keyD.addActionListener(charListener);
        keyE.addActionListener(charListener);
        keyF.addActionListener(charListener);
        keyG.addActionListener(charListener);
        keyH.addActionListener(charListener);
        keyI.addActionListener(charListener);
        keyJ.addActionListener(charListener);
        keyK.addActionListener(charListener);
        keyL.addActionListener(charListener);
        keyM.addActionListener(charListener);
        keyN.addActionListener(charListener);
        keyO.addActionListener(charListener);
        keyP.addActionListener(charListener);
        keyQ.addActionListener(charListener);
        keyR.addActionListener(charListener);
        keyS.addActionListener(charListener);
        keyT.addActionListener(charListener);
        keyU.addActionListener(charListener);
        keyV.addActionListener(charListener);
        keyW.addActionListener(charListener);
        keyX.addActionListener(charListener);
        keyY.addActionListener(charListener);
        keyZ.addActionListener(charListener);
        keyCaret.addActionListener(charListener);
        keySharpS.addActionListener(charListener);
        keyAcute.addActionListener(charListener);
        keyAt.addActionListener(charListener);
        keyUmlautU.addActionListener(charListener);
        keyPlus.addActionListener(charListener);
        keyTilde.addActionListener(charListener);
        keyLowerA.addActionListener(charListener);
        keyUmlautO.addActionListener(charListener);
        keyUmlautA.addActionListener(charListener);
        keyHash.addActionListener(charListener);
        keyPipe.addActionListener(charListener);
        keyLess.addActionListener(charListener);
        keyComma.addActionListener(charListener);
        keyPeriod.addActionListener(charListener);
        keyMinus.addActionListener(charListener);
        keySuperscript2.addActionListener(charListener);
        keySuperscript3.addActionListener(charListener);
        keyBraceOpen.addActionListener(charListener);
        keyBracketOpen.addActionListener(charListener);
        keyBracketClose.addActionListener(charListener);
        keyBraceClose.addActionListener(charListener);
        keyBackslash.addActionListener(charListener);
        spaceKey.setLabel(" ");
        spaceKey.addActionListener(charListener);

        // Back removes the last character and does nothing on an empty field. For example '42'
        // becomes '4', and because replaceNext is cleared the next key appends, giving '47' after
        // pressing 7.
        backKey.setLabel("BACK");
        backKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                messageLabel.setText("");
                replaceNext = false;
                String val = inputField.getText();
                if (val.length() > 0) {
                    inputField.setText(val.substring(0, val.length() - 1));
                }
            }
        });

        // Below scale 1 the clear key shows the shorter label CLR instead of CLEAR.
        if (getScale() < 1) {
            clearKey.setLabel("CLR");
        } else {
            clearKey.setLabel("CLEAR");
        }
        // Clear empties the field and turns off replacement, so the next key starts a fresh entry
        // without anything left to overwrite.
        clearKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                messageLabel.setText("");
                replaceNext = false;
                inputField.setText("");
            }
        });
        shiftKey.setLabel("Shift");
        shiftKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                messageLabel.setText("");
                // Shift only toggles the label set; it leaves the text and replaceNext untouched,
                // so a shifted key pressed first still replaces the initial value.
                setShifted(!shifted);
            }
        });
        okKey.setLabel("Ok");
        okKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ok has three outcomes: with a target it validates and writes; standalone without
                // a target it notifies listeners; a bound panel given a null target ignores the
                // press.
                if (target != null) {
                    StringBuffer errorBuffer = new StringBuffer();
                    // The text is checked against the min and max texts; on failure the message
                    // collected in errorBuffer is shown and the panel stays open for correction.
                    if (!target.isValid(inputField.getText(), minText, maxText,
                            errorBuffer)) {
                        messageLabel.setText(errorBuffer.toString());
                    } else {
                        // For a target whose data type is 8 the text goes through
                        // HashUtil.unescapeText before writing; every other type is written as
                        // typed.
                        if (target.getDataType() == 8) {
                            RenvaZa.getOnlineLayer().writeVariable(target.getName(),
                                    HashUtil.unescapeText(inputField.getText()));

                        } else {
                            RenvaZa.getOnlineLayer().writeVariable(target.getName(),
                                    inputField.getText());
                        }
                        // The panel closes only after the write call; a failed validation never
                        // reaches this line.
                        visu.closePanel(panelId, false, null);
                    }
                } else if (standalone) {
                    // The event carries an empty command, so listeners must call getValue to get
                    // the text.
                    fireOk();
                }
            }
        });
        escKey.setLabel("Esc");
        escKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Esc never validates or writes: a bound panel closes itself through visu, while a
                // standalone one only fires ACTION_ESC and leaves closing to its listeners.
                if (!standalone) {
                    visu.closePanel(panelId, false, null);
                } else {
                    fireEscape();
                }
            }
        });

        // The min and max rows show the bound texts as given, right aligned next to their
        // captions.
        minLabel.setText("Min:");
        maxLabel.setText("Max:");
        minValue.setAlignment(Label.RIGHT);
        minValue.setText(minText);
        maxValue.setAlignment(Label.RIGHT);
        maxValue.setText(maxText);

        // Masking only changes the display; getValue still returns the real characters.
        if (masked) {
            inputField.setEchoChar('*');
        }
        // Initial value; because replaceNext is true, the first typed character replaces it
        // entirely.
        inputField.setText(value);

        // Positions are in the unscaled design grid and converted by createScaledComponent. Keys
        // are 37 by 38, and the rows sit at y 112, 151, 190, 229 and 268, 39 apart, leaving a
        // one-unit gap between rows.
        add(key0, createScaledComponent(399, 112, 37, 38));
        add(key1, createScaledComponent(49, 112, 37, 38));
        add(key2, createScaledComponent(85, 112, 37, 38));
        add(key3, createScaledComponent(125, 112, 37, 38));
        add(key4, createScaledComponent(164, 112, 37, 38));
        add(key5, createScaledComponent(203, 112, 37, 38));
        add(key6, createScaledComponent(242, 112, 37, 38));
        add(key7, createScaledComponent(282, 112, 37, 38));
        add(key8, createScaledComponent(321, 112, 37, 38));
        add(key9, createScaledComponent(360, 112, 37, 38));
        add(keyA, createScaledComponent(77, 190, 37, 38));
        add(keyB, createScaledComponent(260, 229, 37, 38));
        add(keyC, createScaledComponent(181, 229, 37, 38));
        add(keyD, createScaledComponent(155, 190, 37, 38));
        add(keyE, createScaledComponent(137, 151, 37, 38));
        add(keyF, createScaledComponent(194, 190, 37, 38));
        add(keyG, createScaledComponent(233, 190, 37, 38));
        add(keyH, createScaledComponent(272, 190, 37, 38));
        add(keyI, createScaledComponent(332, 151, 37, 38));
        add(keyJ, createScaledComponent(311, 190, 37, 38));
        add(keyK, createScaledComponent(350, 190, 37, 38));
        add(keyL, createScaledComponent(389, 190, 37, 38));
        add(keyM, createScaledComponent(338, 229, 37, 38));
        add(keyN, createScaledComponent(299, 229, 37, 38));
        add(keyO, createScaledComponent(371, 151, 37, 38));
        add(keyP, createScaledComponent(410, 151, 37, 38));
        add(keyQ, createScaledComponent(59, 151, 37, 38));
        add(keyR, createScaledComponent(176, 151, 37, 38));
        add(keyS, createScaledComponent(116, 190, 37, 38));
        add(keyT, createScaledComponent(215, 151, 37, 38));
        add(keyU, createScaledComponent(293, 151, 37, 38));
        add(keyV, createScaledComponent(220, 229, 37, 38));
        add(keyW, createScaledComponent(98, 151, 37, 38));
        add(keyX, createScaledComponent(142, 229, 37, 38));
        add(keyY, createScaledComponent(103, 229, 37, 38));
        add(keyZ, createScaledComponent(254, 151, 37, 38));

        // Symbol keys fill the row ends around the letters, keeping the same 39-unit row spacing.
        add(keyCaret, createScaledComponent(10, 112, 37, 38));
        add(keySharpS, createScaledComponent(439, 112, 37, 38));
        add(keyAcute, createScaledComponent(478, 112, 37, 38));

        add(keyAt, createScaledComponent(20, 151, 37, 38));
        add(keyUmlautU, createScaledComponent(449, 151, 37, 38));
        add(keyPlus, createScaledComponent(488, 151, 37, 38));
        add(keyTilde, createScaledComponent(527, 151, 38, 38));

        add(keyLowerA, createScaledComponent(38, 190, 37, 38));
        add(keyUmlautA, createScaledComponent(467, 190, 37, 38));
        add(keyUmlautO, createScaledComponent(428, 190, 37, 38));
        add(keyHash, createScaledComponent(506, 190, 37, 38));

        add(keyPipe, createScaledComponent(25, 229, 37, 38));
        add(keyLess, createScaledComponent(64, 229, 37, 38));
        add(keyComma, createScaledComponent(377, 229, 37, 38));
        add(keyMinus, createScaledComponent(455, 229, 37, 38));
        add(keyPeriod, createScaledComponent(416, 229, 37, 38));

        add(keySuperscript2, createScaledComponent(9, 268, 37, 38));
        add(keySuperscript3, createScaledComponent(48, 268, 37, 38));
        add(keyBraceOpen, createScaledComponent(386, 268, 37, 38));
        add(keyBracketOpen, createScaledComponent(426, 268, 37, 38));
        add(keyBracketClose, createScaledComponent(465, 268, 37, 38));
        add(keyBraceClose, createScaledComponent(505, 268, 37, 38));
        add(keyBackslash, createScaledComponent(517, 112, 37, 38));

        // Space spans 297 units on the bottom row, from x 87 to 384, just left of the brace key at
        // 386.
        add(spaceKey, createScaledComponent(87, 268, 297, 38));
        add(shiftKey, createScaledComponent(495, 229, 70, 38));
        add(backKey, createScaledComponent(556, 112, 55, 38));
        add(clearKey, createScaledComponent(567, 151, 44, 38));
        add(escKey, createScaledComponent(567, 190, 44, 38));
        // Ok is 76 high from y 229, so it covers the last two key rows down to 305, level with the
        // bottom of the row at 268, which ends at 306.
        add(okKey, createScaledComponent(567, 229, 44, 76));

        // Min and max captions and values share the row at y 52, directly under the input field,
        // which runs from y 25 with height 26.
        add(minLabel, createScaledComponent(10, 52, 37, 24));
        add(maxLabel, createScaledComponent(159, 52, 40, 24));
        add(minValue, createScaledComponent(47, 52, 100, 24));
        add(maxValue, createScaledComponent(199, 52, 100, 24));

        // The message line at (15, 80) lies inside the border that paintContent draws at (10, 77,
        // 600, 27).
        add(messageLabel, createScaledComponent(15, 80, 500, 24));
        add(inputField, createScaledComponent(10, 25, 600, 26));

        // Puts the unshifted labels on the keys before first use; until then the character buttons
        // have no label and would type nothing.
        setShifted(false);
        initLayout();
        // At scales below 1 the component tree is validated first, and then
        // LayoutHelper.scaleFonts is applied to the panel.
        if (getScale() < 1) {
            this.validateTree();
            LayoutHelper.scaleFonts(this);
        }
    }

    /**
     * Null listeners are ignored; a listener added twice is called twice.
     */
    public void addListener(ActionListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    /**
     * Returns the raw field text, without unescaping, even while a masked panel shows asterisks.
     */
    public String getValue() {
        return inputField.getText();
    }

    /**
     * ACTION_OK is used as the event id, so listeners tell Ok from Esc by the event's getID.
     */
    private void fireOk() {
        dispatch(new ActionEvent(this, ACTION_OK, ""));
    }

    private void fireEscape() {
        dispatch(new ActionEvent(this, ACTION_ESC, ""));
    }

    /**
     * Calls each listener synchronously on the calling thread, in the order they were added.
     */
    private void dispatch(ActionEvent evt) {
        for (int z = 0; z < listeners.size(); z++) {
            ((ActionListener) listeners.elementAt(z)).actionPerformed(evt);
        }
    }

    /**
     * Rewrites the label of every character key for the chosen set and then stores the flag. Since
     * keys type their label, this is what changes the typed characters; keys given an empty label
     * in the shifted set type nothing while shift is on.
     */
    private void setShifted(boolean shifted) {
        if (shifted) {
            key0.setLabel("=");
            key1.setLabel("!");
            key2.setLabel("\"");
            key3.setLabel("§");
            key4.setLabel("$");
            key5.setLabel("%");
            key6.setLabel("&");
            key7.setLabel("/");
            key8.setLabel("(");
            key9.setLabel(")");
            keyA.setLabel("A");
            keyB.setLabel("B");
            keyC.setLabel("C");
            keyD.setLabel("D");
            keyE.setLabel("E");
            keyF.setLabel("F");
            keyG.setLabel("G");
            keyH.setLabel("H");
            keyI.setLabel("I");
            keyJ.setLabel("J");
            keyK.setLabel("K");
            keyL.setLabel("L");
            keyM.setLabel("M");
            keyN.setLabel("N");
            keyO.setLabel("O");
            keyP.setLabel("P");
            keyQ.setLabel("Q");
            keyR.setLabel("R");
            keyS.setLabel("S");
            keyT.setLabel("T");
            keyU.setLabel("U");
            keyV.setLabel("V");
            keyW.setLabel("W");
            keyX.setLabel("X");
            keyY.setLabel("Y");
            keyZ.setLabel("Z");
            keyCaret.setLabel("°");
            keySharpS.setLabel("?");
            keyAcute.setLabel("`");
            keyAt.setLabel("");
            keyUmlautU.setLabel("Ü");
            keyPlus.setLabel("*");
            keyTilde.setLabel("");
            keyLowerA.setLabel("");
            keyUmlautO.setLabel("Ö");
            keyUmlautA.setLabel("Ä");
            keyHash.setLabel("'");
            keyPipe.setLabel(" ");
            keyLess.setLabel(">");
            keyComma.setLabel(";");
            keyPeriod.setLabel(":");
            keyMinus.setLabel("_");
            keySuperscript2.setLabel("");
            keySuperscript3.setLabel("");
            keyBraceOpen.setLabel("");
            keyBracketOpen.setLabel("");
            keyBracketClose.setLabel("");
            keyBraceClose.setLabel("");
            keyBackslash.setLabel("");

        } else {
            // The unshifted set: digits, lowercase letters and the symbols printed on each key
            // face.
            key0.setLabel("0");
            key1.setLabel("1");
            key2.setLabel("2");
            key3.setLabel("3");
            key4.setLabel("4");
            key5.setLabel("5");
            key6.setLabel("6");
            key7.setLabel("7");
            key8.setLabel("8");
            key9.setLabel("9");
            keyA.setLabel("a");
            keyB.setLabel("b");
            keyC.setLabel("c");
            keyD.setLabel("d");
            keyE.setLabel("e");
            keyF.setLabel("f");
            keyG.setLabel("g");
            keyH.setLabel("h");
            keyI.setLabel("i");
            keyJ.setLabel("j");
            keyK.setLabel("k");
            keyL.setLabel("l");
            keyM.setLabel("m");
            keyN.setLabel("n");
            keyO.setLabel("o");
            keyP.setLabel("p");
            keyQ.setLabel("q");
            keyR.setLabel("r");
            keyS.setLabel("s");
            keyT.setLabel("t");
            keyU.setLabel("u");
            keyV.setLabel("v");
            keyW.setLabel("w");
            keyX.setLabel("x");
            keyY.setLabel("y");
            keyZ.setLabel("z");
            keyCaret.setLabel("^");
            keySharpS.setLabel("ß");
            keyAcute.setLabel("´");
            keyAt.setLabel("@");
            keyUmlautU.setLabel("ü");
            keyPlus.setLabel("+");
            keyTilde.setLabel("~");
            keyLowerA.setLabel("a");
            keyUmlautO.setLabel("ö");
            keyUmlautA.setLabel("ä");
            keyHash.setLabel("#");
            keyPipe.setLabel("|");
            keyLess.setLabel("<");
            keyComma.setLabel(",");
            keyPeriod.setLabel(".");
            keyMinus.setLabel("-");
            keySuperscript2.setLabel("²");
            keySuperscript3.setLabel("³");
            keyBraceOpen.setLabel("{");
            keyBracketOpen.setLabel("[");
            keyBracketClose.setLabel("]");
            keyBraceClose.setLabel("}");
            keyBackslash.setLabel("\\");
        }
        this.shifted = shifted;
    }

    /**
     * Appends cmd to the field, or replaces the whole text when replaceNext is set, clearing the
     * flag so that only the first key replaces. With '42' shown and replaceNext true, pressing 7
     * gives '7'; pressing 5 then gives '75'.
     */
    private void handleKey(String cmd) {
        String v = inputField.getText();
        if (replaceNext) {
            replaceNext = false;
            v = "";
        }
        inputField.setText(v + cmd);
    }

    /**
     * Draws only the title bar, title and message border; the keys and fields are AWT components
     * that draw themselves.
     */
    @Override
    protected void paintContent(Graphics g) {
        g.setColor(fillColor);
        Rectangle r = scaleRect(new Rectangle(3, 2, 6, 20));
        // The bar starts at the scaled (3, 2) and is as wide as the panel minus the scaled 6. If
        // scaleRect returns the rectangle unchanged, a 622-wide panel gets a 616-wide bar from x
        // 3, leaving 3 units at each side.
        Rectangle p = new Rectangle(r.x, r.y, size.width - r.width, r.height);
        g.fillRect(p.x, p.y, p.width, p.height);
        g.setColor(Color.white);
        // Zero-size rectangle used only to scale the text baseline point (8, 17), which lies
        // inside the 20-high bar.
        Rectangle pos = scaleRect(new Rectangle(8, 17, 0, 0));
        g.drawString(title, pos.x, pos.y);
        // Border around the message line area; its rectangle encloses the messageLabel placed at
        // (15, 80, 500, 24).
        drawBorder(g, scaleRect(new Rectangle(10, 77, 600, 27)), 2);
    }

    /**
     * 622 by 318, two units larger each way than the 620 by 316 outer rectangle passed to
     * setLayoutRects.
     */
    @Override
    protected Dimension getDefaultSize() {
        return new Dimension(622, 318);
    }

    /**
     * Shared handler for character keys, whose action command is the key's label at the moment of
     * the press.
     */
    class KeyHandler implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();
            handleKey(cmd);
            // Any previous validation error disappears as soon as the user types again.
            messageLabel.setText("");
        }

    }

}
