/*
 * Runs SecurityManagerMigrator end to end with a temporary folder as its home. An old script is
 * written and migrated into security/db/security.script. The checks cover the output, the backup
 * and the return code, with 0 meaning success and 1 failure. Old passwords come from the
 * SMBFEncrypt command line and must decrypt under the default key after migration.
 */
package com.velvedex.common.security.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityManagerMigratorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File db;
  private File old;

  @Before
  public void setUp() throws Exception {
    Log.setTraceEnabled(false);
    // The migrator writes into security/db under the folder given to its constructor, so that
    // folder is created first.
    db = tmp.newFolder("security", "db");
    old = tmp.newFile("old.script");
  }

  /** Encrypts a password the way the SMBFEncrypt command line prints it. */
  private static String oldPassword(String user, String password) {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      SMBFEncrypt.main(new String[] { user, password });
    } finally {
      System.setOut(out);
    }
    // Returns what the command printed, trimmed of its line ending.
    return buf.toString().trim();
  }

  private int migrate(boolean force, String... lines) throws Exception {
    Files.write(old.toPath(), List.of(lines));
    SecurityManagerMigrator migrator = new SecurityManagerMigrator(tmp.getRoot().getPath());
    migrator.setForceMigration(force);
    return migrator.migrate(old.getPath());
  }

  private List<String> migrated() throws Exception {
    return Files.readAllLines(new File(db, "security.script").toPath());
  }

  /**
   * Takes the third comma-separated field without quotes; e.g. INSERT INTO SM_USER
   * VALUES(1,'bob','ABC',1) splits so that field 2 is 'ABC', giving ABC.
   */
  private static String password(String line) {
    return line.split(",")[2].replace("'", "");
  }

  @Test
  public void migratesBacksUpReEncryptsAndMovesAuthSources() throws Exception {
    String longUser = "administrator_of_all_things";
    String[] lines = { "CREATE SCHEMA PUBLIC AUTHORIZATION DBA",
        "INSERT INTO SM_AUTHSOURCE VALUES(1,'local')",
        "INSERT INTO SM_USER VALUES(1,'admin','" + oldPassword("admin", "s3cret") + "',1)",
        "INSERT INTO SM_USER VALUES(2,'" + longUser + "','" + oldPassword(longUser, "pw2") + "',1)",
        "INSERT INTO SM_USER VALUES(3,'guest','',1)", "INSERT INTO SM_ROLE VALUES(1,'admin')" };
    assertEquals(0, migrate(false, lines));

    assertFalse(old.exists());
    // Exactly one backup, named security.script plus a 14-digit suffix, must hold the old lines
    // unchanged.
    File[] backups = db.listFiles((dir, name) -> name.matches("security\\.script\\.\\d{14}"));
    assertEquals(1, backups.length);
    assertEquals(List.of(lines), Files.readAllLines(backups[0].toPath()));

    List<String> out = migrated();
    assertEquals(6, out.size());
    assertEquals(lines[0], out.get(0));
    // The SM_AUTHSOURCE row moves from second place to last, while the other lines keep their
    // order.
    assertEquals(lines[1], out.get(5));
    SMBFEncrypt defaultEnc = new SMBFEncrypt();
    assertEquals("s3cret", defaultEnc.decrypt(password(out.get(1))));
    assertEquals("pw2", defaultEnc.decrypt(password(out.get(2))));
    assertEquals(lines[4], out.get(3));
    assertEquals(lines[5], out.get(4));
  }

  @Test
  public void undecryptablePasswordBecomesUserName() throws Exception {
    assertEquals(0, migrate(false, "INSERT INTO SM_USER VALUES(1,'bob','not-hex',1)"));
    // A password that is not valid hex is replaced by the user name, encrypted under the default
    // key.
    assertEquals("bob", new SMBFEncrypt().decrypt(password(migrated().get(0))));
  }

  @Test
  public void lockFileRefusesUnlessForced() throws Exception {
    assertTrue(new File(db, "security.lck").createNewFile());
    assertEquals(1, migrate(false, "INSERT INTO SM_ROLE VALUES(1,'admin')"));
    assertTrue(old.exists());
    // Refusal leaves the source in place and adds nothing beside the lock file.
    assertEquals(1, db.list().length);

    assertEquals(0, migrate(true, "INSERT INTO SM_ROLE VALUES(1,'admin')"));
    assertEquals(List.of("INSERT INTO SM_ROLE VALUES(1,'admin')"), migrated());
  }

  @Test
  public void missingSourceOrFolderFails() throws Exception {
    SecurityManagerMigrator migrator = new SecurityManagerMigrator(tmp.getRoot().getPath());
    assertEquals(1, migrator.migrate(new File(tmp.getRoot(), "none").getPath()));

    migrator = new SecurityManagerMigrator(new File(tmp.getRoot(), "nchome").getPath());
    assertEquals(1, migrator.migrate(old.getPath()));
    // A home folder without security/db fails and leaves the source file in place.
    assertTrue(old.exists());
  }

  @Test
  public void malformedUserRowRestoresBackup() throws Exception {
    String[] lines = { "INSERT INTO SM_ROLE VALUES(1,'admin')", "INSERT INTO SM_USER VALUES(1)" };
    assertEquals(1, migrate(false, lines));
    // After the failure security.script holds the original lines again, and no backup remains
    // beside it.
    assertEquals(List.of(lines), migrated());
    assertEquals(1, db.list().length);
  }
}
