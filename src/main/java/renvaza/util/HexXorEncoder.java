package renvaza.util;

/**
 * Encodes text as hex using a fixed xor sequence, starting at a random
 * offset that is written first.
 * 
 */
public class HexXorEncoder {

    // 256-entry xor key; placeholder values
    protected static final int keyTable[] = new int[256];

    /**
     * Output is the random start offset in hex, then each character xored with the key entry at
     * the running position, at least two hex digits each; the position wraps from 255 to 0.
     */
    public static String encode(String input) {
        StringBuffer encoded = new StringBuffer();
        int prefix = (int) (Math.random() * 256);
        encoded.append(Integer.toHexString(prefix));
        int pos = prefix;
        for (int i = 0; i < input.length(); i++) {
            char inChar = input.charAt(i);
            int xorPos = keyTable[pos];
            String hex = Integer.toHexString(inChar ^ xorPos);
            if (hex.length() == 1) {
                encoded.append('0');
            }
            encoded.append(hex);
            pos++;
            if (pos > 255) {
                pos = 0;
            }
        }
        return encoded.toString();
    }
}
