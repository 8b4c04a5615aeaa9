package renvaza.util;

/**
 * Writes bytes as hexadecimal text, in byte order, for the login file sent to the PLC.
 */
public class ByteEncoder {

  /**
   * @param data the bytes
   * @param bits bits per byte; each byte gives bits / 4 hex digits (8 gives two)
   */
  public static String encode(byte[] data, int bits) {
    int digits = bits / 4;
    StringBuffer sb = new StringBuffer(data.length * digits);
    for (int i = 0; i < data.length; i++) {
      // The mask stops a negative byte from widening: -1 gives "ff", not "ffffffff".
      String hex = Integer.toHexString(data[i] & 0xff);
      // Pads to digits, so 0x0a gives "0a". Longer hex is never cut, so digits is only a minimum.
      for (int j = hex.length(); j < digits; j++) {
        sb.append('0');
      }
      sb.append(hex);
    }
    return sb.toString();
  }
}
