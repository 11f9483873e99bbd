package com.velvedex.common.util;

import com.velvedex.common.security.migration.SMBFEncrypt;

/**
 * The default encryption, with which the migration utility re-encrypts each
 * migrated password. It is SMBFEncrypt under its default key.
 */
public class Encrypt {
  /**
   * Encrypts the specified String with SMBFEncrypt under its default key
   * 
   * @param sData
   *          The String of data to encrypt
   * @return The encrypted data as a hex String
   * @exception IllegalStateException
   *              Thrown in the event that the String cannot be encrypted
   */
  public String encrypt(String sData) {
    // A fresh SMBFEncrypt on each call keeps the default key; any failure, including a bad key, is
    // rethrown unchecked with its cause.
    try {
      return new SMBFEncrypt().encrypt(sData);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot encrypt the data", e);
    }
  }
}
