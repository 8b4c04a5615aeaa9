/*
 * Shows a message panel with a coloured title bar and three centred text lines, and closes itself
 * through the RenvaZa visu when a button is pressed. The constructor picks the buttons from the
 * panel identifier. Yes and No report 1 or 0 to the ConfirmCallback before closing, while Ok only
 * closes. All layout is built once in the constructor with the DialogPanel scaling helpers, and
 * paintContent redraws the title bar on each paint.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import renvaza.RenvaZa;

public class MessageDialog extends DialogPanel {
  
  private Vector messages;
  private String title;
  Color titleColor = new Color(42, 70, 133);
  Button okButton = new Button();
  Button yesButton = new Button();
  Button noButton = new Button();
  Label line1Label = new Label();
  Label line2Label = new Label();
  Label line3Label = new Label();
  ConfirmCallback listener;
  
  /**
   * The messages vector needs at least three String elements, since elements 0 to 2 are read and
   * cast. Only the Yes and No handlers call listener, so it must be non-null when panelIdentifier
   * is 8.
   */
  public MessageDialog(XYLayout panels, RenvaZa visu,int panelIdentifier,String title, Vector messages, ConfirmCallback listener) {
    super(panels, visu,panelIdentifier);
    setLayoutRects(new Rectangle(1, 1, 438, 248), new Rectangle(0, 0, 440, 250));    
    this.title = title;
    this.messages = messages;
    this.listener = listener;
    
    // panel 8 asks a yes/no question, others only show an Ok button
    if(panelIdentifier==8) okButton.setVisible(false);
    else {
      yesButton.setVisible(false);
      noButton.setVisible(false);
    }
    okButton.setLabel("Ok");
    okButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
         MessageDialog.this.visu.closePanel(MessageDialog.this.panelId,false,null); 
      }
    });
    
    yesButton.setLabel("Yes");
    yesButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
         MessageDialog.this.listener.onChange(1); 
         MessageDialog.this.visu.closePanel(MessageDialog.this.panelId,false,null); 
      }
    }); 
    
    noButton.setLabel("No");
    noButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
         MessageDialog.this.listener.onChange(0); 
         MessageDialog.this.visu.closePanel(MessageDialog.this.panelId,false,null); 
      }
    });
    
    line1Label.setText((String) messages.elementAt(0));
    line1Label.setAlignment(Label.CENTER);
    line2Label.setText((String) messages.elementAt(1));
    line2Label.setAlignment(Label.CENTER);
    line3Label.setText((String) messages.elementAt(2));
    line3Label.setAlignment(Label.CENTER);
    
    add(line1Label,  createScaledComponent(5,  30, 430, 20));
    add(line2Label,  createScaledComponent(5,  60, 430, 20));
    add(line3Label,  createScaledComponent(5,  90, 430, 20));
    // Coordinates are in the unscaled 440 by 250 space. Ok spans x 195 to 245, centred on 220, and
    // Yes (165 to 215) and No (225 to 275) sit on either side of that centre with a 10 pixel gap.
    add(okButton,    createScaledComponent(195, 210,  50, 30));
    add(yesButton,   createScaledComponent(165, 210,  50, 30));
    add(noButton,    createScaledComponent(225, 210,  50, 30));
    
    initLayout();
    // Fonts are only scaled down. At a scale of 1.0 or more the default fonts are kept, and the
    // tree is validated before the font pass.
    if(getScale()< 1.0) {
      validateTree();        
      LayoutHelper.scaleFonts(this);
    }
  }
  
 protected void paintContent(Graphics g){
    // draw title bar
      g.setColor(titleColor);
      Rectangle titleRect = scaleRect(new Rectangle(3, 2, 6, 20));
      // The bar starts at the scaled offset and its width is the panel width minus the scaled 6.
      // At scale 1 and width 440 it covers x 3 to 437, which leaves equal 3 pixel margins.
      Rectangle fillRect = new Rectangle(titleRect.x,titleRect.y,(size.width-titleRect.width),titleRect.height);
      g.fillRect(fillRect.x,fillRect.y,fillRect.width,fillRect.height);
      
      // paint title
      Rectangle textPos = scaleRect(new Rectangle(4, 17, 0, 0));
      g.setColor(Color.white);
      // Only the x and y of textPos are used. For drawString, y is the text baseline, so 17 puts
      // the title inside the 20 pixel high bar.
      g.drawString(title, textPos.x, textPos.y);
    }  
  
  protected Dimension getDefaultSize() {
    return new Dimension(440, 250);
  }
}
