/*
 * Reads a hex string into 32-bit ints. encode then passes those ints, their count and the fixed
 * 8-byte key to BlockCipher.decode and returns its result, so parseHexBlocks must succeed first.
 */
package renvaza.util;

/**
 * Encoder/decoder for hexadecimal block representation with a fixed key.
 */
public class HexBlockCodec {
  private static final byte key[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
  private int[] PassStrInts;
  private int PassStrLen;
  private String Str;

  public
  HexBlockCodec() {
    PassStrLen = 0;
  }

  public String encode() {
    return BlockCipher.decode(PassStrInts, PassStrLen, key);
  }

  public boolean parseHexBlocks(String s) {
    int i = s.length();
    if(i % 16 != 0)
      return false;
    // Each 8 hex chars make one int, so 32 chars give 4 ints; other lengths not a multiple of 16
    // return false.
    PassStrLen = i / 8;
    PassStrInts = new int[PassStrLen];
    for(int j = 0; j < PassStrLen; j++)
      PassStrInts[j] = parseHex(s.substring(j * 8, j * 8 + 8).toLowerCase());

    return true;
  }

  /**
   * Returns 0 on any char outside 0-9 and a-f; "ffffffff" overflows int and wraps to -1.
   */
  public static int parseHex(String hexString) {
    int result = 0;
    int i = hexString.length();
    for(int pos = 0; pos < i; pos++) {
      char chValue = hexString.charAt(pos);
      if(chValue >= '0' && chValue <= '9') {
        result = result * 16 + (chValue - 48);
        continue;
      }
      if(chValue >= 'a' && chValue <= 'f')
        result = result * 16 + (chValue - 97 + 10);
      else
        return 0;
    }

    return result;
  }
}
