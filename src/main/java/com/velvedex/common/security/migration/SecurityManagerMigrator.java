package com.velvedex.common.security.migration;

import com.velvedex.common.util.Encrypt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Security Manager migration utility. Provides the ability the ability to
 * migrate data from a security.script file of a previous version to our current
 * security.script file. Migration will be disallowed if the SM (HSQLDB) is
 * currently running as it is possible to corrupt data in the HSQLDB database if
 * manual changes are made to the underlying files which HSQLDB is currently
 * utilizing. Force migration can be called to suppress the check for HSQLDB
 * being active. The force check should only be done as a last resort!!!
 */
public class SecurityManagerMigrator {
  /**
   * Copyright
   * 
   */
  String _COPYRIGHT_ = "\n\nLicensed Materials - Property of Acme Ltd.\n"
      + "5724-C51\n(C) Copyright Acme Ltd. 2007 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with\n"
      + "Acme Ltd.\n\n";

  /** Line separator */
  public static String LS = System.getProperty("line.separator", "\n");

  /** The resource bundle name */
  public static final String MSG_BUNDLE = "com.velvedex.common.security.migration.SMMigrationMsgs";

  /** Determines whether we will migrate the security.script file or not */
  protected boolean forceMigration = false;

  /** The NC home based on the nchome system property */
  protected String ncHome = null;

  /**
   * Constructs the SecurityManagerMigrator utility
   * 
   * @param ncHome
   *          The NC home based on the nchome system property
   */
  public SecurityManagerMigrator(String ncHome) {
    this.ncHome = ncHome;
  }

  /**
   * Determines whether the security manager should be migrated given the fact
   * that it appears to be active.
   * 
   * @return
   */
  public boolean isForceMigration() {
    return forceMigration;
  }

  /**
   * Indicates whether we should continue with migration with no regard to the
   * status of the security manager.
   * 
   * @param forceMigration
   */
  public void setForceMigration(boolean forceMigration) {
    this.forceMigration = forceMigration;
  }

  /**
   * Migrates data from the specified file to our current version of
   * security.script.
   * 
   * @param sSMSecurityFile
   *          The path and file name of the security.script file used in
   *          previous versions. This file will be renamed to the backup file.
   * @return ZERO on SUCCESS or non-ZERO on FAILURE
   */
  public int migrate(String sSMSecurityFile) {
    // The destination is always fixed under ncHome, whatever the source path is.
    String sDestFile = ncHome + File.separator + "security" + File.separator
        + "db" + File.separator + "security.script";
    // A yyyyMMddHHmmss suffix, so backups only collide when two runs fall in the same second.
    String sBackupFile = sDestFile + "." + getBackupDate();

    File srcFile = new File(sSMSecurityFile);
    File destFile = new File(sDestFile);
    File backupFile = new File(sBackupFile);

    Log.trace(this, "migrate", "Beginning migration-> sourceFile:"
        + srcFile.getAbsolutePath() + "  destFile:"
        + destFile.getAbsolutePath() + " backupFile:"
        + backupFile.getAbsolutePath());

    // Ensure that the source file exists before doing our migration
    if (!srcFile.exists()) {
      Log.msg(this, "migrate", "Source_File_DNE", MSG_BUNDLE);
      return 1;
    }

    // With -force the lock-file check is skipped entirely.
    if (!isForceMigration()) {
      // Ensure that the SecurityManager is inactive before performing our
      // migration
      if (securityManagerIsActive()) {
        Log.msg(this, "migrate", "SM_Still_Active", MSG_BUNDLE);
        return 1;
      }
      Log.trace(this, "migrate", "SM is down, migration will continue");
    } else {
      Log.trace(this, "migrate", "Force migration has been requested");
    }

    // Backup the security.script file
    if (!srcFile.renameTo(backupFile)) {
      Log.msg(this, "migrate", "SM_Backup_Failed", MSG_BUNDLE, new Object[] {
          srcFile.getAbsoluteFile(), backupFile.getAbsoluteFile() });
      return 1;
    }

    Log.trace(this, "migrate", "security.script was successfully backed up to "
        + backupFile.getAbsolutePath());

    // After the rename the source path no longer exists. All reading below is from the backup
    // file.
    int iStatus = migrateData(srcFile, destFile, backupFile);
    if (iStatus != 0) {
      // Perform restore of backup file
      Log.trace(this, "migrate",
          "Restoring " + backupFile.getAbsolutePath() + " to "
              + destFile.getAbsolutePath());
      // The restore moves the backup to destFile, not back to the source path, so a different
      // source location stays empty.
      destFile.delete();
      backupFile.renameTo(destFile);
      Log.msg(this, "migrate", "SM_Data_Restored", MSG_BUNDLE);
    } else {
      Log.msg(this, "migrate", "SM_Migrate_Success", MSG_BUNDLE);
    }

    return iStatus;
  }

  /**
   * Does the actual work of parsing the source file and migationg each line to
   * the output file.
   * 
   * @param sourceFile
   * @param destFile
   * @param backupFile
   * @return
   */
  protected int migrateData(File sourceFile, File destFile, File backupFile) {
    int iStatus = 0;

    // Process the backup file to get the sm_authsource entries
    List<String> authSources = getAuthSources(backupFile);

    BufferedReader reader = null;
    PrintWriter writer = null;
    String line = null;
    try {
      reader = new BufferedReader(new FileReader(backupFile));
      writer = new PrintWriter(new BufferedWriter(new FileWriter(destFile)));

      while ((line = reader.readLine()) != null) {
        // Skip over authsource lines
        if (line.toLowerCase().startsWith("insert into sm_authsource ")) {
          Log.trace(this, "migrateData", "Skipping ->" + line);
          continue;
        }

        // Update line with new encrypted password if necessary
        // Ensure that sm_user lines are being processed here...
        if (line.toLowerCase().startsWith("insert into sm_user ")) {
          line = processPassword(line);
        }

        Log.trace(this, "migrateData", "Writing to dest file ->" + line);
        writer.println(line); // Dump file as source is migrated
      }

      // Write the authsources to the end of the dest file...
      for (String authSrcLine : authSources) {
        Log.trace(this, "migrateData", "Adding auth source ->" + authSrcLine);
        writer.println(authSrcLine);
      }
      // PrintWriter swallows IOExceptions. checkError, which also flushes, is the only way a
      // failed write is noticed.
      if (writer.checkError()) {
        throw new IOException("Could not write " + destFile.getAbsolutePath());
      }
    } catch (Exception e) {
      Log.msg(this, "migrateData", "SM_Migrate_Failed", MSG_BUNDLE,
          new Object[] { e });
      Log.trace(this, "migrateData", e);
      // Any exception, including runtime ones from processPassword, gives status 1, which makes
      // migrate restore the backup.
      iStatus = 1;
    } finally {
      if (writer != null) {
        writer.close();
      }

      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ioe) {
          // Nothing to do here...
        }
      }
    }

    return iStatus;
  }

  /**
   * Processes the user's password apply the migration if necessary (i.e. if the
   * encryption method has changed)
   * 
   * @param line
   * @return
   */
  protected String processPassword(String line) {
    Log.trace(this, "processPassword", "Processing password line->" + line);

    String sNewLine = "";

    // The line is assumed to look like VALUES(id,'name','pass',...) with no space after commas. +2
    // skips the comma and opening quote, and -1 drops the closing quote. For example,
    // "(1,'bob','A1B2',..." yields "bob" and "A1B2".
    int userNameStart = line.indexOf(",");
    int passStart = line.indexOf(",", userNameStart + 1);
    int passEnd = line.indexOf(",", passStart + 1);

    // Get the user's name and password
    String sUserName = line.substring(userNameStart + 2, passStart - 1);
    String sPassword = line.substring(passStart + 2, passEnd - 1);

    // An empty password ('') is copied through unchanged.
    if (sPassword.length() == 0) {
      sNewLine = line; // Nothing to do here
      Log.trace(this, "processPassword", "Password is empty - nothing to do");
    } else {
      String sNewPass = null;

      // Begin crazy password transformation process...
      SMBFEncrypt oOldEnc = new SMBFEncrypt();
      SMBFEncrypt oNewEnc = new SMBFEncrypt();
      Encrypt oDefaultEnc = new Encrypt();
      try {
        // The old password is decrypted with a key derived from the
        // encrypted user name, then re-encrypted with the default encryption
        String sTempKey = oOldEnc.encrypt(sUserName);
        if (sTempKey.length() > 32) {
          sTempKey = sTempKey.substring(0, 32);
        }
        oNewEnc.setKey(sTempKey);
        // The stored value is decrypted with the derived key and re-encrypted with Encrypt. A
        // decrypt failure falls through to the catch.
        sNewPass = oDefaultEnc.encrypt(oNewEnc.decrypt(sPassword));
      } catch (Exception e) {
        // Fall back to using the user name as the new password
        Log.trace(this, "processPassword", e);
        // This call is outside the try, so anything it throws propagates to migrateData and fails
        // the whole migration.
        sNewPass = oDefaultEnc.encrypt(sUserName);
        Log.msg(this, "processPassword", "SM_Password_Failure", MSG_BUNDLE,
            new Object[] { sUserName });
      }

      // The splice keeps the surrounding quotes and replaces only the text between them.
      sNewLine = line.substring(0, passStart + 2) + sNewPass
          + line.substring(passEnd - 1);
    }

    Log.trace(this, "processPassword", "Returning processed password line->"
        + sNewLine);
    return sNewLine;
  }

  /**
   * Retrieves a list of all of the authsource lines located within the backup
   * file
   * 
   * @param backupFile
   * @return
   */
  protected List<String> getAuthSources(File backupFile) {
    // Read errors are only traced. The list may be partial or empty, and migration still goes on.
    List<String> authSourceList = new ArrayList<String>();

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(backupFile));

      String line = null;
      while ((line = reader.readLine()) != null) {
        // Collect authsource lines
        if (line.toLowerCase().startsWith("insert into sm_authsource ")) {
          Log
              .trace(this, "getAuthSources", "Found auth source ->" + line);
          authSourceList.add(line);
        }
      }
    } catch (Exception e) {
      Log.trace(this, "getAuthSources", "Error reading authsources from "
          + backupFile.getAbsolutePath() + ":" + e);
      Log.trace(this, "getAuthSources", e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Ignore this error on close
        }
        reader = null;
      }
    }

    return authSourceList;
  }

  /**
   * Determines whether the lock file exists within the HSQLDB directory, which
   * is taken as a sign that the Security Manager is active.
   * 
   * @return true if the lock file exists
   */
  protected boolean securityManagerIsActive() {
    String lockLoc = ncHome + File.separator + "security" + File.separator
        + "db" + File.separator + "security.lck";
    File lockFile = new File(lockLoc);
    // Only the lock file's existence is checked, so a leftover lock blocks migration until -force
    // is used.
    boolean isActive = lockFile.exists();
    Log.trace(this, "migrate", "Lock file existence (" + lockLoc + ") - "
        + isActive);

    return isActive;
  }

  /**
   * Generates a date in the form of yyyyMMddHHmmss which will be used solely
   * as part of backup file.
   * 
   * @return
   */
  protected String getBackupDate() {
    // A new formatter is created per call.
    SimpleDateFormat format = new SimpleDateFormat();
    format.applyPattern("yyyyMMddHHmmss");
    return format.format(new Date());
  }

  /**
   * Kicks off the migration utility with the specified parameters
   * 
   * @param args
   */
  public static void main(String[] args) {
    Log.setTraceEnabled(false); // Really, disabled

    String sNCHome = System.getProperty("nchome");
    if (sNCHome == null || sNCHome.length() == 0) {
      Log.msg("SecurityManagerMigrator", "main", "NCHOME_Not_Set", MSG_BUNDLE);
      // Exits with status 1 before any file is touched.
      System.exit(1);
    }

    boolean forceMigrate = false;

    List<String> params = new ArrayList<String>();
    for (int i = 0; i < args.length; i++) {
      params.add(args[i]);
    }

    // Remove migration flags from list of params
    ListIterator<String> iter = params.listIterator();
    // -trace and -force are removed wherever they appear, case-insensitively. The first remaining
    // argument is the source file, and any others are ignored.
    while (iter.hasNext()) {
      String param = iter.next();
      if (param.equalsIgnoreCase("-trace")) {
        Log.setTraceEnabled(true);
        iter.remove();
      } else if (param.equalsIgnoreCase("-force")) {
        forceMigrate = true;
        iter.remove();
      }
    }

    // If no parms were specified or the user specified the "help" command, just
    // print the usage
    if (params.size() == 0 || params.get(0).equalsIgnoreCase("-h")
        || params.get(0).equalsIgnoreCase("-help")
        || params.get(0).equalsIgnoreCase("-?")) {
      printUsage();
      System.exit(0);
    }

    SecurityManagerMigrator manager = new SecurityManagerMigrator(sNCHome);
    manager.setForceMigration(forceMigrate);
    // The exit status is migrate's result: 0 on success, 1 on failure.
    System.exit(manager.migrate(params.get(0)));
  }

  /**
   * Prints the migration utility usage to standard output.
   */
  public static void printUsage() {
    System.out.println(Log.getMessage("USAGE", MSG_BUNDLE));
  }

}
