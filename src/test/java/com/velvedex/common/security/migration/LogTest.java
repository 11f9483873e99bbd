/*
 * Checks three things about Log: trace output reaches System.out only while tracing is enabled,
 * each line carries a millisecond timestamp, every message key the migrator uses resolves to real
 * text in its bundle, and arguments are filled into messages.
 */
package com.velvedex.common.security.migration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LogTest {
  private static final String BUNDLE = SecurityManagerMigrator.MSG_BUNDLE;

  @Test
  public void traceOnlyWhenEnabled() {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.out is captured here; the finally block restores it and switches tracing off again so
    // later tests see the default.
    System.setOut(new PrintStream(buf, true));
    try {
      Log.setTraceEnabled(false);
      Log.trace(this, "test", "hidden");
      Log.setTraceEnabled(true);
      Log.trace(this, "test", "shown");
    } finally {
      System.setOut(out);
      Log.setTraceEnabled(false);
    }
    assertFalse(buf.toString().contains("hidden"));
    // The whole capture must be exactly one timestamped line, which also proves the disabled call
    // printed nothing.
    assertTrue(buf.toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} shown\\R"));
  }

  @Test
  public void everyKeyTheCodeUsesHasText() {
    for (String key : new String[] { "USAGE", "NCHOME_Not_Set", "Source_File_DNE", "SM_Still_Active",
        "SM_Backup_Failed", "SM_Migrate_Failed", "SM_Data_Restored", "SM_Migrate_Success",
        "SM_Password_Failure" }) {
      String msg = Log.getMessage(key, BUNDLE);
      // A lookup that gives back the key itself or an empty string counts as missing text.
      assertFalse(key, msg.equals(key) || msg.isEmpty());
    }
    assertTrue(Log.getMessage("USAGE", BUNDLE).contains("-force"));
  }

  @Test
  public void messageIsFilledWithArguments() {
    String msg = Log.getMessage("SM_Backup_Failed", BUNDLE, new Object[] { "src.script", "dest.bak" });
    assertTrue(msg, msg.contains("src.script") && msg.contains("dest.bak"));
  }
}
