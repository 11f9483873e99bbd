package com.velvedex.common.security.migration;

/**
 * The interface which must be implemented by classes wishing to handle
 * encryption/decryption operations for our migration utility
 */
interface EncryptionIfc {
  /**
   * Encrypts the specified object
   * 
   * @param sData
   *          The String of data to encrypt
   * @return The encrypted data as a String
   * @exception Exception
   *              Thrown in the event that the String cannot be encrypted
   */
  public String encrypt(String sData) throws Exception;

  /**
   * Decrypts the specified object
   * 
   * @param sData
   *          The String of data to decrypt
   * @return The decrypted data as a String
   * @exception Exception
   *              Thrown in the event that the String cannot be decrypted
   */
  public String decrypt(String sData) throws Exception;

  /**
   * Provides the encryption implementation with a key which can be used to
   * perform encryption/decryption operations
   * 
   * @param sKey
   *          The key to use for encryption
   */
  public void setKey(String sKey);

}
