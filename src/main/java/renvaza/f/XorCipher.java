package renvaza.f;

/**
 * Chained XOR over a 256-byte table. Each output byte also depends on the previous plain byte, so
 * encode and decode must start at the same offset.
 */
public class XorCipher {
	private short offset;

	private static byte[] fourthMask = new byte[64];
	private static byte[] secondMask = new byte[64];
	private static byte[] thirdMask = new byte[80];
	private static byte[] firstMask = new byte[48];

	/** Constructor:
	 *   - startOffset is the first index into the keytable
	 **/
	public XorCipher(short startOffset) {
		offset = startOffset;
	}


	/**	Encodes given byte-array
	 */
	public byte[] encode(byte[] in) {
		byte[] out = new byte[in.length];
		byte[] keyTable = buildKeyTable();
		short index = offset;

		if (in.length > 0) {
			out[0] = (byte) (in[0] ^ 0xf3 ^ keyTable[index]);
		}

		for (int i = 1; i < in.length; i++) {
			index = (short) ((index + 1) % 256);
			// Chains on the previous plain input byte. decode mirrors this with its recovered
			// out[i-1].
			out[i] = (byte) (in[i - 1] ^ in[i] ^ keyTable[index]);
		}

		// The table is rebuilt per call and zeroed afterwards, so no key table persists between
		// calls.
		wipe(keyTable);

		return out;
	}

	/**	Decodes given byte-array
	 */
	public byte[] decode(byte[] in) {
		byte[] out = new byte[in.length];
		byte[] keyTable = buildKeyTable();
		short index = offset;

		if (in.length > 0) {
			out[0] = (byte) (in[0] ^ 0xf3 ^ keyTable[index]);
		}

		for (int i = 1; i < in.length; i++) {
			index = (short) ((index + 1) % 256);
			out[i] = (byte) (out[i - 1] ^ in[i] ^ keyTable[index]);
		}

		wipe(keyTable);

		return out;
	}


	/** Init Function
	 *   - builds the keytable out of the 4
	 *   		static byte[] masks
	 */
	private byte[] buildKeyTable() {
		// The four masks total 48+64+80+64 = 256 bytes and fill the table exactly. Changing a
		// length breaks the modulo-256 indexing.
		int i,o=0;
		byte[] all = new byte[256];

		for (i=0; i<firstMask.length; i++) {
			all[i] = (byte)(firstMask[i] ^ ((i%2==0)?0xAB:0x73));
		}
		o += firstMask.length;

		for (i=0; i<secondMask.length;i++) {
			all[i+o] = (byte)(secondMask[i] ^ ((i%2==0)? 0xAB :0x73));
		}
		o += secondMask.length;

		for (i=0; i<thirdMask.length; i++) {
			all[i+o] = (byte)(thirdMask[i] ^ ((i%2==0)?0xAB:0x73));
		}
		o += thirdMask.length;

		for (i=0; i<fourthMask.length; i++) {
			all[i+o] = (byte)(fourthMask[i] ^ ((i%2==0)?0xAB:0x73));
		}

		return all;
	}


	/** wipe - Method
	 *   - overwrites a given byte array with 0 - value
	 *   		- used to delete the temporarily created keytable
	 *   		  after en- or decryption
	 */
	private void wipe(byte[] array) {
		for (int i=0; i<array.length; i++) {
			array[i] = 0;
		}
	}
}
