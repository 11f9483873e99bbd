package com.velvedex.common.security.migration;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption implementation used by the SecurityManager. Provides both
 * encryption and decryption services.
 * 
 * 
 */
public class SMBFEncrypt implements EncryptionIfc {
  /**
   * Copyright
   * 
   */
  String _COPYRIGHT_ = "\n\nLicensed Materials - Property of Acme Ltd.\n"
      + "5724-C51\n(C) Copyright Acme Ltd. 2007 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with\n"
      + "Acme Ltd.\n\n";

  /** The key used for encryption */
  private static final String DEFAULT_KEY = "0000000000000000";

  /** The key used for encryption */
  private String key = DEFAULT_KEY;

  /** EncryptionIfc object to use in lieu of this one */
  private EncryptionIfc encryptionIfc = null;

  /**
   * Constructs the BFEncryption service
   * 
   */
  public SMBFEncrypt(EncryptionIfc encryptionIfc) {
    // With a delegate set, encrypt, decrypt and setKey are all forwarded, and this object's own
    // key is never used.
    this.encryptionIfc = encryptionIfc;
  }

  /**
   * Constructs the BFEncryption service
   * 
   */
  public SMBFEncrypt(String cl) {

    try {
      // The class needs a public no-arg constructor and must implement EncryptionIfc. Any failure,
      // including the cast, becomes IllegalArgumentException.
      encryptionIfc = (EncryptionIfc) Class.forName(cl).newInstance();
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot use " + cl, e);
    }

  }

  /**
   * Constructs the BFEncryption service
   * 
   */
  public SMBFEncrypt() {
    key = DEFAULT_KEY;
  }

  /**
   * Encrypts the specified object using our SMBFEncrypt library
   * 
   * @param sData
   *          The String of data to encrypt
   * @return The encrypted data as a String
   * @exception Exception
   *              Thrown in the event that the String cannot be encrypted
   */
  public String encrypt(String sData) throws Exception {
    // The delegate is checked before the null test, so a delegate also receives null input.
    if (encryptionIfc != null) {
      return encryptionIfc.encrypt(sData);
    }
    if (null == sData) {
      return sData;
    }

    try {
      Cipher c = createCipher(Cipher.ENCRYPT_MODE);
      StringBuffer buf = new StringBuffer(sData);
      int blkSize = c.getBlockSize();
      // NoPadding needs whole blocks, so spaces are appended. With Blowfish's 8-byte block, 5
      // bytes get 3 spaces. An exact multiple still gets a full extra block of 8.
      int mod = sData.getBytes().length % blkSize;
      for (int i = mod; i < blkSize; i++) {
        buf.append(" ");
      }
      // Default charset bytes. decrypt rebuilds the String with the same default, so both must run
      // under the same charset.
      byte[] enc = c.doFinal(buf.toString().getBytes());
      // Hex output has two chars per byte. For example, 16 encrypted bytes give 32 chars.
      return HexUtils.toHexString(enc);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Decrypts the specified object
   * 
   * @param sData
   *          The String of data to decrypt
   * @return The decrypted data as a String
   * @exception Exception
   *              Thrown in the event that the String cannot be decrypted
   */
  public String decrypt(String sData) throws Exception {
    if (encryptionIfc != null) {
      return encryptionIfc.decrypt(sData);
    }
    if (null == sData) {
      return sData;
    }

    Cipher c = createCipher(Cipher.DECRYPT_MODE);

    // Non-hex or odd-length input throws from fromHexString. A byte count that is not a multiple
    // of the block size makes doFinal throw.
    byte[] enc = c.doFinal(HexUtils.fromHexString(sData));
    sData = new String(enc);

    // trim removes the padding spaces, and also any leading or trailing whitespace of the original
    // text.
    return sData.trim();
  }

  /**
   * Does all the necessary initialization to return a Cipher object
   * 
   * @param mode
   *          One of DECRYPT_MODE or ENCRYPT_MODE
   * @return A Cipher object which can handle the necessary operations
   * @exception NoSuchAlgorithmException
   * @exception NoSuchPaddingException
   * @exception NoSuchProviderException
   * @exception InvalidKeyException
   */
  private Cipher createCipher(int mode) throws NoSuchAlgorithmException,
      NoSuchPaddingException, NoSuchProviderException, InvalidKeyException {

    // Create a cipher
    Cipher cp = Cipher.getInstance("Blowfish/ECB/NoPadding");

    // Create the key based on our key value
    Key k = new SecretKeySpec(HexUtils.fromHexString(key), "Blowfish");

    // Init the cipher in the requested mode
    cp.init(mode, k);

    // A fresh cipher is built per call from the current key, so setKey affects every later call.
    return cp;
  }

  /**
   * Sets the key used to encrypt/decrypt Strings of data using this cipher
   */
  public void setKey(String newKey) {

    if (encryptionIfc == null) {
      // Keys shorter than 5 chars get 4 spaces appended. For example, "ab" is stored as
      // "616220202020", which is 6 key bytes.
      if (newKey.length() < 5) {
        newKey += "    ";
      }
      // The key is stored as hex and decoded back in createCipher. In main, the 32-char hex key
      // becomes 64 hex chars here, i.e. 32 key bytes.
      key = HexUtils.toHexString(newKey);
    } else {
      encryptionIfc.setKey(newKey);
    }
  }

  /**
   * The main method for our utility. This method encrypts the second argument
   * with a key derived by encrypting the first argument and prints the result.
   * If the wrong number of arguments are provided, it exits with status 1.
   * 
   * @param args
   *          The arguments to the utility
   */
  public static void main(String args[]) {

    // Exits with status 1 and prints no usage text.
    if (args.length != 2) {
      System.exit(1);
    }

    try {
      String sUserName = args[0];
      String sPassword = args[1];

      String sEncKey = new SMBFEncrypt().encrypt(sUserName);
      // At most 32 hex chars, i.e. the first 16 encrypted bytes of the user name, are kept as the
      // key.
      if (sEncKey.length() > 32) {
        sEncKey = sEncKey.substring(0, 32);
      }
      SMBFEncrypt o = new SMBFEncrypt();
      o.setKey(sEncKey);
      String sEncrypted = o.encrypt(sPassword);
      System.out.println(sEncrypted);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
