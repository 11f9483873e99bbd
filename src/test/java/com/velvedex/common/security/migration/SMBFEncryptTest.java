/*
 * Checks SMBFEncrypt round trips under one key but not under the default key, keeps non-ASCII
 * text, rejects over-long keys and partial blocks, and lets a wrapped instance do the work.
 */
package com.velvedex.common.security.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.InvalidKeyException;

import org.junit.Test;

public class SMBFEncryptTest {
  @Test
  public void decryptReversesEncryptUnderAKey() throws Exception {
    SMBFEncrypt enc = new SMBFEncrypt();
    enc.setKey("key");
    String cipher = enc.encrypt("eight ch");
    // Thirty-two hex digits are 16 bytes, two 8-byte Blowfish blocks, for 8 bytes of input.
    assertEquals(32, cipher.length());
    assertEquals("eight ch", enc.decrypt(cipher));
    assertNotEquals("eight ch", new SMBFEncrypt().decrypt(cipher));
    assertEquals("pässwort", enc.decrypt(enc.encrypt("pässwort")));
  }

  @Test(expected = InvalidKeyException.class)
  public void encryptThrowsInsteadOfReturningTheData() throws Exception {
    SMBFEncrypt enc = new SMBFEncrypt();
    // Blowfish keys are limited to 56 bytes, so this longer key must make encrypt throw.
    enc.setKey("a key of more than fifty-six characters, too long for Blowfish");
    enc.encrypt("data");
  }

  @Test(expected = Exception.class)
  public void decryptRejectsDataNotInBlocks() throws Exception {
    // Four hex digits decode to two bytes, less than one 8-byte block.
    new SMBFEncrypt().decrypt("ABCD");
  }

  @Test
  public void delegateDoesTheWork() throws Exception {
    SMBFEncrypt inner = new SMBFEncrypt();
    inner.setKey("inner");
    SMBFEncrypt outer = new SMBFEncrypt(inner);
    assertEquals(inner.encrypt("data"), outer.encrypt("data"));

    SMBFEncrypt byName = new SMBFEncrypt(SMBFEncrypt.class.getName());
    byName.setKey("inner");
    assertEquals("data", byName.decrypt(inner.encrypt("data")));
  }
}
