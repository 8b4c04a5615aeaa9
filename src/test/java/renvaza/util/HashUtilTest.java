package renvaza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilTest {

  @Test
  public void controlCharactersComeBackFromTheEscapedText() {
    String text = "a\u0001b\u001bc\u0005";
    assertEquals(text, HashUtil.unescapeText(HashUtil.escapeText(text)));
  }
}
