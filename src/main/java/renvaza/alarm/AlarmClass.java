package renvaza.alarm;

import java.awt.Color;
import java.awt.Image;

import renvaza.RenvaZa;

/**
 Represents a class of AlarmRecords. This class provides the ability to retrieve
 Icons, Colors and Actions, which may be used for AlarmObjects.
 The AlarmClass accepts new Records and invokes the action for this Record and registers
 the appropriate Color and Icon.
 */

public class AlarmClass {
  /**
   * COLOR_* and STATE_SLOT_* index the per-state arrays: slot 0 INTO, 1 ACK, 2 OUTOF.
   */
  final public static int COLOR_INTO = 0;
  final public static int COLOR_ACK = 1;
  final public static int COLOR_OUTOF = 2;
  final public static int STATE_SLOT_0 = 0;
  final public static int STATE_SLOT_1 = 1;
  final public static int STATE_SLOT_2 = 2;
  final public static int STATE_SLOT_3 = 3;

  public AlarmClass(){
  }

//-----------------------------------------------------------
// functions which are related to the appearance of AlarmRecord objects

/**
 stores an image in an internal array for later retrieval.
 @param filename filename of image
 @param index index of the image slot
 */
  public void loadIcon(String filename,int index) {
    // index must be 0 to 2 to fit the three-slot array.
    Image newIcon=null;
    newIcon = RenvaZa.getOnlineLayer().loadDefaultImage(filename.trim());
    icons[index] = newIcon;
  }

  public void setTextColor(Color c,int index) {
    textColors[index]=c;
  }

  public void setFillColor(Color c,int index) {
    fillColors[index]=c;
  }

  public void setName(String clsName) {
    name=clsName;
  }

  public void setClassNumber(int num) {
    classNumber = num;
  }

  public void setPriority (int p) {
    priority=p;
  }

  public int getPriority() {
    return priority;
  }

  public Color getFillColor(int state) {
    return fillColors[mapStateIndex(state)];
  }

  public Color getTextColor(int state) {
    return textColors[mapStateIndex(state)];
  }

  public String getName() {
    return name;
  }

  public Image getIcon(int state) {
    return icons[mapStateIndex(state)];
  }

  public int getClassNumber() {
    return classNumber;
  }

  public String toString() {
    return name;
  }

  // message dispatching method.
  public void addAction(AlarmAction a){
    dispatcher.addAction(a);
  }

  // message dispatching method.
  public void runActions(AlarmRecord ar) {
     dispatcher.runActions(ar);
  }

// Helper functions.
private int mapStateIndex(int state){
  int index = STATE_SLOT_0;
  if (state==AlarmRecord.STATE_ACK) {
    index=STATE_SLOT_1;
  } else if (state==AlarmRecord.STATE_INTO){
    index=STATE_SLOT_0;
  } else if (state==AlarmRecord.STATE_OUTOF) {
    index=STATE_SLOT_2;
  }
  return index;
}


// internal rep of all alarminformation
  private Color[] fillColors = new Color[3];
  private Color[] textColors = new Color[3];
  private Image[] icons = new Image[3];

  private int classNumber;
  private String name;
  private int priority;
  private ActionRegistry dispatcher = new ActionRegistry();
}
