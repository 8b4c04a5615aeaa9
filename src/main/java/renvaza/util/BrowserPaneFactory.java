/*
 * Builds ContentView display panes, deciding once at class load whether javax.swing.JEditorPane
 * can be loaded. When it can, create returns an editor wrapped in a null-layout AWT Panel, and
 * resize listeners keep the editor filling that panel; otherwise it returns a plain AWT TextField
 * that shows raw text and rejects URLs. Both pane kinds are inner classes, so create builds a
 * throwaway factory instance to construct each one.
 */
package renvaza.util;

import java.awt.Component;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.JEditorPane;

/**
 * A factory for creating BrowserPanes.
 * If a JEditorPane cannot be created to do the display, then a 
 * simple TextField is created as a fall back.
 */
public class BrowserPaneFactory {

    /**
     * Written only by the static initializer; it stays false when the class lookup throws, which
     * selects the text field fallback for every pane.
     */
    private static boolean editorSupported = false;

    static {
        // check if JEditorPane exists
        detectEditorSupport();
        
    }
    
    /**
     * Create a new Browser pane.
     * @return the newly created pane
     */
    public static ContentView create() {
        if (editorSupported) {
            // Inner classes need an enclosing instance; the factory holds no state of its own, so
            // a fresh one per call is enough.
            return new BrowserPaneFactory().new EditorPane();
        } 
        return new BrowserPaneFactory().new TextFieldPane();
    }
    
    private static void detectEditorSupport() {
        try {
            // Only loads the class by name, without creating an editor; a ClassNotFoundException
            // skips the assignment below.
            Class.forName("javax.swing.JEditorPane");
            editorSupported = true;
        } catch (Exception e) {
            System.out.println("JEditorPane not supported");
        }
    }

    private class TextFieldPane implements ContentView {

        private TextField field;
        
        TextFieldPane() {
            field = new TextField();            
        }

        /**
         * The content type is ignored, because a TextField can only show the text as it is.
         */
        public void setContent(String type, String text) {
            field.setText(text);
        }

        public void setEditable(boolean state) {
            field.setEditable(state);
        }

        /**
         * Always throws, so callers must be ready for page loading to fail on the fallback pane.
         */
        public void setPage(URL url) throws Exception {
            throw new Exception("URLs not supported");
        }
    
        public Component getComponent() {
            return field;
        }
    
        public void setText(String text) {
            field.setText(text);
        }
    
    }
    
    private class EditorPane implements ContentView {
        
        private JEditorPane editor;
        private Panel panel;
        
        EditorPane() {
            editor = new JEditorPane();
            // With a null layout the panel never sizes its child, which is why FitListener does it
            // by hand.
            panel = new Panel(null);
            panel.add(editor);
            // Registered on both components, so a resize or show of either one re-fits the editor
            // to the panel.
            editor.addComponentListener(new FitListener());
            panel.addComponentListener(new FitListener());
        }

        public void setContent(String contentType, String text) {
            editor.setContentType(contentType);
            editor.setText(text);
            editor.setOpaque(true);
        }

        public void setEditable(boolean state) {
            editor.setEditable(state);
        }

        public void setPage(URL url) throws Exception {
            editor.setPage(url);
        }

        /**
         * Hands out the wrapper panel rather than the editor, so the caller sizes the panel and
         * the listeners carry that size to the editor.
         */
        public Component getComponent() {
            return panel;
        }
    
        public void setText(String text) {
            editor.setText(text);
        }
        
        private class FitListener implements ComponentListener {
            
            FitListener() {
                
            }
            
            public void componentHidden(ComponentEvent evt) {
                
            }
            
            public void componentMoved(ComponentEvent evt) {
                
            }
            
            /**
             * Pins the editor to the panel's origin and gives it the panel's full size; the panel
             * has no layout of its own that would size it.
             */
            public void componentResized(ComponentEvent evt) {
                editor.setLocation(0,0);
                editor.setSize(panel.getSize());
            }
            
            /**
             * Same fit as on resize, so a pane that is shown already at its final size still gets
             * the editor filled.
             */
            public void componentShown(ComponentEvent evt) {
                editor.setLocation(0,0);
                editor.setSize(panel.getSize());
            }
        }
        
    }
}
