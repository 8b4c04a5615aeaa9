/*
 * Logs keyboard events in a text area set between two buttons, appending one line for each key
 * press, release and typed event together with its key code. The panel listens to itself, so only
 * events delivered to the panel while it has focus are logged.
 */
package renvaza.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class KeyTestPanel extends Panel implements KeyListener {

    BorderLayout layout = new BorderLayout();
    Button southButton = new Button();
    Button northButton = new Button();
    TextArea output = new TextArea();

    /**
     * Layout errors are printed rather than thrown, which can leave the panel partly built.
     */
    public KeyTestPanel() {
        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * param is ignored; the input replaces the text area contents and is returned with "Result"
     * appended.
     */
    public String invokeBeanMethods(String in, String param) {
        output.setText(in);
           
        return in + "Result";
    }

    private void buildLayout() throws Exception {
    
        this.setLayout(layout);
        southButton.setName("Test");
        northButton.setName("Test");
        output.setText("");
        this.add(northButton, BorderLayout.NORTH);
        this.add(southButton, BorderLayout.SOUTH);
        this.add(output, BorderLayout.CENTER);
        this.addKeyListener(this);
    }

    public void keyPressed(KeyEvent e) {
        output.setText(output.getText() + "keyPressed" + " key:" + e.getKeyCode() + "\n");
    }
    
    public void keyReleased(KeyEvent e) {
        output.setText(output.getText() + "keyReleased" + " key:" + e.getKeyCode() + "\n");
    }
    
    /**
     * AWT reports the key code of typed events as VK_UNDEFINED, so these lines show 0.
     */
    public void keyTyped(KeyEvent e) {
        output.setText(output.getText() + "keyTyped" + " key:" + e.getKeyCode() + "\n");
    }
}
