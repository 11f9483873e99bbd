package com.velvedex.common.security.migration;

/**
 * Utils to convert between hex chars/string. and bytes.
 */
public class HexUtils {
  String _COPYRIGHT_ = "\n\nLicensed Materials - Property of Acme Ltd.\n"
      + "5724-C51\n(C) Copyright Acme Ltd. 2007 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with\n"
      + "Acme Ltd.\n\n";

  private static final char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5', '6',
      '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', };

  /**
   * Returns char[] hex-encoding of provided byte[].
   * 
   * @param data
   *          byte array to be encoded.
   * @return the encoded char array.
   */
  public static char[] encode(byte[] data) {
    int l = data.length;
    // Each byte becomes two hex characters, so the output is exactly twice the input length. For
    // example, 3 bytes give 6 chars.
    char[] out = new char[l << 1];
    // two characters form the hex
    // value.
    for (int i = 0, j = 0; i < l; i++) {
      // The mask and unsigned shift give the high nibble as 0..15 even for negative bytes. For
      // example, (byte)0xAB gives 'A' here and 'B' on the next line.
      out[j++] = HEX_CHARS[(0xF0 & data[i]) >>> 4];
      out[j++] = HEX_CHARS[0x0F & data[i]];
    }
    return out;
  } // encode

  /**
   * create a hexstring for the bytes of the given String
   */
  public static String toHexString(String s) {
    // getBytes uses the platform default charset, so the same String can produce different hex on
    // another platform.
    return new String(encode(s.getBytes()));
  }

  /**
   * create a hexstring for the given byte[]
   */
  public static String toHexString(byte[] b) {
    return new String(encode(b));
  }

  /**
   * Decodes an array of chars containing hex data and returns a corresponding
   * array of bytes.
   * 
   * @param data
   *          The array of chars containing hex data
   * @return The array bytes
   * @exception IllegalArgumentException
   *              Thrown in the event that either an invalid hex character is
   *              encountered or the length of the array of characters is not
   *              even
   */
  public static byte[] decode(char data[]) {

    int len = data.length;

    // Odd lengths are rejected up front because every byte needs a complete pair of digits.
    if ((len & 0x01) != 0) {
      throw new IllegalArgumentException(
          "an even number of hex characters is required");
    }

    byte[] out = new byte[len >> 1];

    // j advances twice per pass and i once. For example, "0aFF" decodes to {0x0A, (byte)0xFF}.
    for (int i = 0, j = 0; j < len; i++) {
      int f = charToDigit(data[j++]) << 4;
      f |= charToDigit(data[j++]);
      out[i] = (byte) (f & 0xFF);
    }

    return out;
  } // decode

  /**
   * create a byte array from the specified hex string
   */
  public static byte[] fromHexString(String s) {
    return decode(s.toCharArray());
  }

  /**
   * provide a numeric value for the specified hex char
   */
  static int charToDigit(char c) {

    // Character.digit accepts both upper and lower case. It returns -1 for any other char, which
    // becomes the exception below.
    int digit = Character.digit(c, 16);

    if (digit < 0) {
      throw new IllegalArgumentException("invalid hex character: " + c);
    }

    return digit;

  } // charToDigit

}
