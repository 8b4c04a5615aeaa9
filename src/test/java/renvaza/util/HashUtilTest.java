package renvaza.util;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class HashUtilTest {

  @Test
  public void controlCharactersComeBackFromTheEscapedText() {
    String text = "a\u0001b\u001bc\u0005";
    assertEquals(text, HashUtil.unescapeText(HashUtil.escapeText(text)));
  }

  @Test
  public void diagonalLineIsDrawnWhereItWasAsked() {
    BufferedImage img = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    HashUtil.drawStyledLine(g, 0, 10, 10, 20, 0);
    assertEquals(0xffffff, img.getRGB(5, 15) & 0xffffff);
    assertEquals(0, img.getRGB(5, 5) & 0xffffff);
  }
}
