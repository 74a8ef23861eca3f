package org.galtevo.common.util.dataencoding;

import java.util.HexFormat;

/**
 * Converts between byte arrays and hex strings of two digits a byte.
 */
public class Hex {

  // Digits are read in either case; an odd number of digits or a non-hex character throws
  // IllegalArgumentException.
  public static byte[] hexStringToByteArr(String hexString) {
    return HexFormat.of().parseHex(hexString);
  }

  // Written in upper case, for example {0, 10, -1} gives "000AFF".
  public static String byteArrToHexString(byte[] byteArr) {
    return HexFormat.of().withUpperCase().formatHex(byteArr);
  }
}
