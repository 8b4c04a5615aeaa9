package renvaza;

import java.awt.Color;
import java.awt.Graphics;

class RenvaZaWindow extends java.awt.Window {
	
	static RenvaZa visu;
	
    /**
    * Main method for an application.
    *
    * @param args java.lang.String[]
    */
    public static void main(String[] args) {
         // The window constructor reads this static field, so it is assigned before the window is
         // built.
         visu = new RenvaZa();
            
        visu.SetStandaloneUrl("http://localhost:8080/");
        RenvaZa.isStandalone = true;
        
        java.awt.Frame frame = new java.awt.Frame();
        frame.addKeyListener(visu);
        frame.setTitle("WebVisualization www.vendor.example");
        RenvaZa.setFrame(frame);
        // the window below can take the keyboard focus only while its owner frame is showing
        frame.setVisible(true);

        RenvaZaWindow window = new RenvaZaWindow(frame);
    }

    /**
     * Creates a screen-sized window that shows the visualization.
     * @param parent Frame
     */
    public RenvaZaWindow(java.awt.Frame parent) {
        super(parent);

        java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

        // The window covers the whole screen, starting at the top-left corner.
        setSize(d);               
        setLocation(0, 0);
        setBackground(Color.white);
        
        // Configuration comes before init() and start(); visu is added and given key events only
        // once it has started.
        visu.getConfValues(visu, parent);
        visu.init();
        visu.start();
        add(visu);  
        visu.setFocusable(true);
        addKeyListener(visu);
        addWindowListener(visu);
        transferFocus();
        show();
     }

    /**
     * Hands drawing straight to visu instead of running the inherited update step.
     */
    public void update(Graphics g) {
        visu.paint(g);        
    }

    public void paint(Graphics g) {
        visu.paint(g);        
    }
}
