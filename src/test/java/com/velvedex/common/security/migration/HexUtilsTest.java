/*
 * Checks that HexUtils writes bytes as uppercase hex, reads either case back, and rejects
 * odd-length or non-hex input with IllegalArgumentException.
 */
package com.velvedex.common.security.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {
  @Test
  public void roundTrip() {
    // The values cover zero and the signed byte limits 0x7F and 0x80, plus 0xFF, which is -1 as a
    // byte.
    byte[] data = { 0, 1, (byte) 0x7F, (byte) 0x80, (byte) 0xFF };
    assertEquals("00017F80FF", HexUtils.toHexString(data));
    assertArrayEquals(data, HexUtils.fromHexString("00017f80FF"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void oddLengthIsRejected() {
    HexUtils.fromHexString("ABC");
  }

  @Test(expected = IllegalArgumentException.class)
  public void nonHexCharacterIsRejected() {
    HexUtils.fromHexString("0G");
  }
}
