/*
 * Checks that MigMessageFormat doubles each lone single quote so it prints as data, while doubled
 * quotes and quoted braces keep their MessageFormat meaning.
 */
package com.velvedex.common.security.migration;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MigMessageFormatTest {
  @Test
  public void singleQuotesAreData() {
    assertEquals("It's 7 o'clock", MigMessageFormat.format("It's {0} o'clock", new Object[] { 7 }));
    assertEquals("It's 7", MigMessageFormat.format(Locale.US, "It''s {0}", new Object[] { 7 }));
    assertEquals("It''s {0}", MigMessageFormat.fixPattern("It's {0}"));
  }

  @Test
  public void quotedBracesAreLiteral() {
    assertEquals("a {b} 1", MigMessageFormat.format("a '{'b'}' {0}", new Object[] { 1 }));
    // Inside the number subformat the quoted '#' is literal, so 123 padded to six digits gives
    // #000123.
    assertEquals("#000123", MigMessageFormat.format(Locale.US, "{0,number,'#'#000000}",
        new Object[] { 123 }));
  }
}
