/*
 * Draws a picture inside a chart element's rectangle, with an optional frame around it. setOption
 * stores the file name, scaling mode, frame and transparency settings, and paint then computes the
 * bounds, loads the image and hands it to drawBitmap. An image named by the image variable takes
 * precedence over the fixed file, and a file load that failed is not tried again. isVisualPending
 * tells the caller when to paint again: when the image name changes, always for a GIF file, and on
 * a countdown once the tracker reports the image complete.
 */
package renvaza.chart;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Vector;

import renvaza.VisuPage;
import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;

public class ImageFrame extends ChartBase {

  /**
   * 1 is anisotropic, 2 isotropic and 3 static, with 0 while unset; the value is passed unchanged
   * to drawBitmap.
   */
  protected int frameType;
  protected String fileName = null;
  protected String imageName = null;
  protected String altName = null;
  protected Image image = null;
  protected MediaTracker tracker;
  protected boolean timedOut = false;
  protected boolean loadFailed = false;
  /**
   * Number of polls left in the redraw countdown of isVisualPending.
   */
  protected int retryCount = 50;

  protected boolean transparent = false;
  protected java.awt.Color transparencyColor = java.awt.Color.white;

  protected boolean showFrame = false;
  protected boolean clipFrame = false;

  public ImageFrame(VisuPage page) {
    super(page); }

  public void setOption(String einString, String wertString) {
    if (einString.equalsIgnoreCase("file-name")) {
      // The value is lowercased before it is resolved, so the stored name is always in lower case.
      fileName = super.resolveFileName(wertString.toLowerCase()); }
    else if (einString.equalsIgnoreCase("frame-type")) {
      if (wertString.equals("anisotropic")) {
        frameType = 1; }
      else if (wertString.equals("isotropic")) {
        frameType = 2; }
      else if (wertString.equals("static")) {
        frameType = 3; } }
    else if (einString.equalsIgnoreCase("show-frame")) {
      // Only the text "true", in any letter case, gives true; any other text gives false.
      showFrame = (new Boolean(wertString)).booleanValue(); }
    else if (einString.equalsIgnoreCase("clip-frame")) {
      clipFrame = (new Boolean(wertString)).booleanValue(); }
    else if (einString.equalsIgnoreCase("transparent")) {
      transparent = (new Boolean(wertString)).booleanValue(); }
    else if (einString.equalsIgnoreCase("transparency-color")) {
      transparencyColor = HashUtil.parseColor(wertString); }
    else super.setOption(einString, wertString); }

  public void paint(Graphics g, VisuMonitor vMonitor, DynamicTextElement group, Vector dirtyRects) {
    if (!checkReplacement(dirtyRects, getReplacementKey())) return;
    if (group == null) updateState(vMonitor);
    if (visible) {
      // A member of a group takes its bounds from the group, which has already updated the state.
      if (group == null) computeBounds(); else computeBoundsFrom(group);
      // Normalise negative sizes and leave room for the frame
      if (bounds.width < 0) {
        bounds.width = -bounds.width; bounds.x = bounds.x - bounds.width; }
      if (bounds.height < 0) {
        bounds.height = -bounds.height; bounds.y = bounds.y - bounds.height; }
      bounds.x = bounds.x + 1; bounds.y = bounds.y + 1;
      bounds.width = bounds.width - 2; bounds.height = bounds.height - 2;
      loadImage();
      drawImage(g, vMonitor.getVisu());
      if (showFrame) {
        g.setColor(frameColor);
        // The frame is drawn one pixel outside the image area, around the bounds as they were
        // before the inset.
        drawFrame(g, bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1); }
      paintDecorations(g, vMonitor, bounds); }
    finishPaint(); }

  protected void loadImage() {
    if (imageName != null && imageName.length() > 0) {
      altName = imageName; // the name drawn last, so a change of the image variable is redrawn
      image = RenvaZa.getOnlineLayer().loadImage(imageName.trim(), transparent, transparencyColor);
      if (image != null) {
        // Each load gets a fresh tracker holding the image under id 0, and isVisualPending polls
        // that tracker.
        tracker = new MediaTracker(RenvaZa.getInstance());
        tracker.addImage(image, 0); } }
    // The file is used only when no image came from the image name, and it is not tried again once
    // a file load has returned null.
    if (fileName != null && image == null && !loadFailed) {
      image = RenvaZa.getOnlineLayer().loadImage(fileName.trim(), transparent, transparencyColor);
      if (image != null) {
        tracker = new MediaTracker(RenvaZa.getInstance());
        tracker.addImage(image, 0); }
      else loadFailed = true; } }

  public void drawImage(Graphics g, RenvaZa observer) {
    if (image != null)
      drawBitmap(g, observer, image, bounds, frameType, clipFrame); }

  public boolean isVisualPending() {
    if (imageVariable != null && imageVariable.length() > 0) {
      imageName = readVariable(imageVariable); }
    // A name read from the variable that differs from the one drawn last asks for a repaint, and
    // that repaint loads the new image.
    if (imageName != null && imageName.length() > 0 && altName != null &&
        altName.length() > 0 && !altName.equals(imageName)) {
      return true; }
    if (fileName != null) {
      // Any file ending in .gif asks for a redraw on every call.
      if (fileName.endsWith(".gif")) {
        return true; } }
    if (loadFailed) {
      return false; }
    // statusAll(true) also starts the loading. Once loading is complete, the countdown from 50
    // asks for a redraw at 50, 45, ... and 5 and skips 4 to 1. At 0 it asks once more and sets
    // timedOut, after which the base class decides.
    if (!timedOut && tracker != null &&
        tracker.statusAll(true) == MediaTracker.COMPLETE) {
      if (retryCount == 0) {
        timedOut = true;
        return true; }
      else {
        boolean redraw = retryCount%5 == 0;
        retryCount--;
        return redraw; } }
    else {
      return super.isVisualPending(); } }

  public Object clone() {
    // The image name, tracker and failure flag are not copied, so the copy loads its image itself,
    // and its page is null.
    ImageFrame returnScope = new ImageFrame(null);
    returnScope.fileName = fileName;
    returnScope.frameType = frameType;
    returnScope.image = image;
    returnScope.showFrame = showFrame;
    returnScope.clipFrame = clipFrame;
    returnScope.transparent = transparent;
    returnScope.transparencyColor = transparencyColor;
    copyChartFields(returnScope);
    copyPartFields(returnScope);
    return returnScope; }
}
