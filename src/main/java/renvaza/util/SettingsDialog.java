/*
 * Shows an AWT dialog that mirrors the switches of the VisuMonitor returned by
 * RenvaZa.getOnlineLayer(). The constructor builds the widgets, copies the monitor's current
 * values into them and shows the dialog. Afterwards each checkbox or text field listener writes
 * its change straight back to the monitor, except the cookie box, which goes to the RenvaZa
 * instance's cookie manager. appendText collects log lines in the text area, gated by the paused
 * flag from the Start/Stop button and by a size cap.
 */
package renvaza.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;

/**
 * Debug settings dialog used to configure some visualization setups.
 */
public class SettingsDialog extends Dialog implements KeyListener{
  /**
   * Flipped by the Start/Stop button; while true, appendText drops incoming lines.
   */
  private boolean paused = false;
  /**
   * Every listener reads or writes through this reference, so it must be set before any widget can
   * fire.
   */
  private VisuMonitor onlineLayer = null;
  BorderLayout borderLayout = new BorderLayout();
  XYLayout panelLayout = new XYLayout();
  Panel controlPanel = new Panel();
  Checkbox paintTimeBox = new Checkbox();
  Checkbox updateTimeBox = new Checkbox();
  Checkbox updateRequestBox = new Checkbox();
  Checkbox writeRequestBox = new Checkbox();
  Checkbox updateValuesBox = new Checkbox();
  Checkbox allExceptionsBox = new Checkbox();
  Checkbox httpHeaderBox = new Checkbox();
  Button clearButton = new Button();
  Button startStopButton = new Button();
  TextArea logArea = new TextArea();
  Label updateRateLabel = new Label();
  TextField updateRateField = new TextField();
  TextField urlField = new TextField();
  Label currentVisuLabel = new Label();
  Checkbox fixSocketBox = new Checkbox();
  Checkbox currentVisuBox = new Checkbox();
  Checkbox urlConnectionBox = new Checkbox();
  Checkbox lostConnectionBox = new Checkbox();
  Checkbox autoreloadBox = new Checkbox();
  Button closeButton = new Button();
  /**
   * Only x and y are used, placing the dialog at the screen's top-left corner.
   */
  Rectangle bounds;
  Checkbox cookieBox = new Checkbox();

  /**
   * With modal true, the final setVisible blocks until the dialog is closed, so the constructor
   * does not return before then. Any exception, such as a null online layer, is printed and leaves
   * the dialog unshown, since setVisible runs last.
   */
  public
  SettingsDialog(Frame frame, String title, boolean modal, RenvaZa visu, int x, String name, boolean _startPause, boolean _settingsOpen) {

    super(frame, title, modal);
    try {
      onlineLayer = RenvaZa.getOnlineLayer();
      Dimension frameSize= new Dimension(Math.max(800,visu.getSize().width),Math.max(600,visu.getSize().height));
      Dimension dialogSize  = new Dimension(460, 200);
      bounds = new Rectangle(0, 0, dialogSize.width,dialogSize.height);
      Panel buttonPanel = new Panel(new XYLayout());
      // Listeners are attached here before the states below are set; Checkbox.setState fires no
      // ItemEvent, so loading the values does not echo them back to the monitor.
      buildUi();
      // Settings from onlineLayer
      updateRateField.setText(new StringBuffer().append(onlineLayer.getUpdateInterval()).append("").toString());
      urlField.setText(onlineLayer.getCurrentVisuName());
      // updateRequestBox, writeRequestBox, allExceptionsBox, autoreloadBox and cookieBox get no
      // value here and start unchecked whatever the current settings are.
      currentVisuBox.setState(onlineLayer.isUseCurrentVisu());
      fixSocketBox.setState(onlineLayer.isUseFixSocket());
      urlConnectionBox.setState(onlineLayer.isUseUrlConnection());
      lostConnectionBox.setState(onlineLayer.isWriteLogEnabled());
      updateValuesBox.setState(onlineLayer.isMonitorUpdateValues());
      httpHeaderBox.setState(onlineLayer.isMonitorHttpHeader());
      paintTimeBox.setState(onlineLayer.isPaintTimeLog());
      updateTimeBox.setState(onlineLayer.isTimingLog());
      setLocation(bounds.x, bounds.y);
      // pack sizes the dialog to its preferred size, replacing the 770 by 641 size set in buildUi.
      pack();
      setVisible(true);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  // ----------------------------------------------------------------------------------------------
  // ---------- Keyboard stuff

  /**
   * Invoked when a key has been pressed.
   * @param e KeyEvent
   */
  public void keyPressed(KeyEvent e) {
    // Only prints the event kind to standard output; the same holds for the two key methods below.
    System.out.println("keyPressed");
  }

  /**
   * Invoked when a key has been released.
   * @param e KeyEvent
   */
  public void keyReleased(KeyEvent e) {
    System.out.println("keyReleased");
  }

  /**
   * Invoked when a key has been typed.
   * This event occurs when a key press is followed by a key release.
   * @param e KeyEvent
   */
  public void keyTyped(KeyEvent e) {
         System.out.println("keyTyped");
      }

  /**
   * Labels each widget, ties it to its handler, then lays them out. controlPanel goes to the north
   * of the BorderLayout and logArea to the center, so the log takes the remaining space.
   */
  private void buildUi() throws Exception {
    // Layout Manager
    this.setLayout(borderLayout);
    this.setSize(new Dimension(770, 641));
    // Komponenten
    paintTimeBox.setLabel("Monitor paint time");
    paintTimeBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onPaintTimeToggled(e);
          }
        });
    updateTimeBox.setLabel("Monitor update time");
    updateTimeBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onUpdateTimeToggled(e);
          }
        });
    updateRequestBox.setLabel("Monitor update request");
    updateRequestBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onUpdateRequestToggled(e);
          }
        });
    writeRequestBox.setLabel("Monitor write request");
    writeRequestBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onWriteRequestToggled(e);
          }
        });
    updateValuesBox.setLabel("Monitor update values");
    updateValuesBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onUpdateValuesToggled(e);
          }
        });
    allExceptionsBox.setLabel("Monitor all exceptions");
    allExceptionsBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onAllExceptionsToggled(e);
          }
        });
    httpHeaderBox.setLabel("Monitor HTTP header");
    httpHeaderBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onHttpHeaderToggled(e);
          }
        });
    clearButton.setLabel("Clear list");
    clearButton.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SettingsDialog.this.clearLog(e);
          }
        });
    startStopButton.setLabel("Start/Stop");
    startStopButton.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SettingsDialog.this.toggleStartStop(e);
          }
        });
    logArea.setText("");
    updateRateLabel.setText("Update rate:");
    fixSocketBox.setLabel("Use fix socket connection");
    fixSocketBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onFixSocketToggled(e);
          }
        });
    currentVisuBox.setLabel("Use current visu variable");
    currentVisuBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onCurrentVisuToggled(e);
          }
        });
    urlConnectionBox.setLabel("Use URL connection");
    urlConnectionBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onUrlConnectionToggled(e);
          }
        });
    lostConnectionBox.setLabel("Show lost connection");
    lostConnectionBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onLostConnectionToggled(e);
          }
        });
    autoreloadBox.setLabel("Autoreload for visualization");
    cookieBox.setLabel("Cookie settings");
    cookieBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onCookieToggled(e);
          }
        });

    closeButton.setLabel("Close");
    closeButton.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SettingsDialog.this.closeDialog(e);
          }
        });
   autoreloadBox.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            SettingsDialog.this.onAutoreloadToggled(e);
          }
        });
    // A TextField fires its action on Enter, so URL and update rate are applied only then, not per
    // keystroke.
    urlField.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SettingsDialog.this.applyUrl(e);
          }
        });
    updateRateField.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            SettingsDialog.this.applyUpdateRate(e);
          }
        });
    currentVisuLabel.setText("CurrentVisu:");
    // Positions inside controlPanel come from the XYConstraints given with each add call.
    controlPanel.setLayout(panelLayout);
    this.add(controlPanel, "North");
    controlPanel.add(currentVisuBox, new XYConstraints(10, 50, 190,25));
    controlPanel.add(fixSocketBox, new XYConstraints(10, 80, 181,25));
    controlPanel.add(urlConnectionBox, new XYConstraints(10, 110, 181,25));
    controlPanel.add(lostConnectionBox, new XYConstraints(10, 140, 181,25));
    controlPanel.add(updateRequestBox, new XYConstraints(204, 50, 156,25));
    controlPanel.add(writeRequestBox, new XYConstraints(204, 80, 156,25));
    controlPanel.add(updateValuesBox, new XYConstraints(204, 110, 156,25));
    controlPanel.add(httpHeaderBox, new XYConstraints(204, 140, 156,25));
    controlPanel.add(paintTimeBox, new XYConstraints(394, 50, 156,25));
    controlPanel.add(updateTimeBox, new XYConstraints(394, 80, 156,25));
    controlPanel.add(cookieBox, new XYConstraints(394, 110, 156,25));
    controlPanel.add(clearButton, new XYConstraints(480, 150, 102,24));
    controlPanel.add(startStopButton, new XYConstraints(370, 150, 102,24));
    controlPanel.add(updateRateLabel, new XYConstraints(10, 11, 80,25));
    controlPanel.add(updateRateField, new XYConstraints(93, 11, 113,22));
    controlPanel.add(urlField, new XYConstraints(351, 12, 113,21));
    controlPanel.add(currentVisuLabel, new XYConstraints(264, 11, 85,25));
    controlPanel.add(closeButton, new XYConstraints(480, 10, 102,24));
    this.add(logArea, "Center");
  }

  /**
   * The text goes to the monitor as typed, without checks.
   */
  void applyUrl(ActionEvent e) {
    onlineLayer.setCurrentVisuName(urlField.getText());
  }

  /**
   * A non-numeric entry such as "abc" makes new Integer throw, and the field is reset to the
   * monitor's current interval.
   */
  void applyUpdateRate(ActionEvent e) {
    try {
      onlineLayer.setUpdateInterval(new Integer(updateRateField.getText()));
    } catch(NumberFormatException ex) {
      updateRateField.setText("" + onlineLayer.getUpdateInterval());
    }
  }

  void clearLog(ActionEvent e) {
    logArea.setText("");
  }

  /**
   * Only affects what appendText shows; the monitor keeps running.
   */
  void toggleStartStop(ActionEvent e) {
    paused = !paused;
  }

  void onPaintTimeToggled(ItemEvent e) {
    onlineLayer.setPaintTimeLog(paintTimeBox.getState());
  }

  void onUpdateTimeToggled(ItemEvent e) {
    onlineLayer.setTimingLog(updateTimeBox.getState());
  }

  void onUpdateRequestToggled(ItemEvent e) {
    onlineLayer.setMonitorUpdateRequest(updateRequestBox.getState());
  }

  void onWriteRequestToggled(ItemEvent e) {
    onlineLayer.setMonitorWriteRequest(writeRequestBox.getState());
  }

  void onUpdateValuesToggled(ItemEvent e) {
    onlineLayer.setMonitorUpdateValues(updateValuesBox.getState());
  }

  void onAllExceptionsToggled(ItemEvent e) {
  }

  void onHttpHeaderToggled(ItemEvent e) {
    onlineLayer.setMonitorHttpHeader(httpHeaderBox.getState());
  }

  void onFixSocketToggled(ItemEvent e) {
    onlineLayer.setUseFixSocket(fixSocketBox.getState());
  }

  void onCurrentVisuToggled(ItemEvent e) {
    onlineLayer.setUseCurrentVisu(currentVisuBox.getState());
  }

  void onUrlConnectionToggled(ItemEvent e) {
    onlineLayer.setUseUrlConnection(urlConnectionBox.getState());
  }

  /**
   * The "Show lost connection" box drives the monitor's write-log flag, the same flag the
   * constructor reads into it.
   */
  void onLostConnectionToggled(ItemEvent e) {
    onlineLayer.setWriteLogEnabled(lostConnectionBox.getState());
  }

  void onAutoreloadToggled(ItemEvent e) {
  }

  /**
   * Unlike the other boxes, this one bypasses onlineLayer and switches the cookie manager of
   * RenvaZa's instance.
   */
  void onCookieToggled(ItemEvent e) {
    RenvaZa.getInstance().GetCookieManager().setEnabled(cookieBox.getState());
  }
  /**
   * For a modal dialog, dispose also lets the constructor's setVisible call return.
   */
  void closeDialog(ActionEvent e) {
    this.dispose();
  }

  /**
   * Appends s and a newline. Past 40000 characters the text is cleared first, even while paused,
   * so a 40001-character log is emptied and, unless paused, s becomes its first line. Each call
   * rebuilds the whole text, so the cap also bounds its cost.
   */
  public void appendText(String s) {
    if (logArea.getText().length()>40000)
      logArea.setText("");
    if(!paused)
      logArea.setText( new StringBuffer().append(logArea.getText()).append(s).append("\n").toString());
  }
}
