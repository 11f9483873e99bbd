package com.velvedex.common.security.migration;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extension of java.text.MessageFormat which provides support for formatting
 * messages in which single-quotes are used as data.
 */
public class MigMessageFormat extends MessageFormat {
  /**
   * Copyright
   * 
   */
  private static final String _COPYRIGHT_ = "\n\nLicensed Materials - Property of Acme Ltd.\n"
      + "5724-C51\n(C) Copyright Acme Ltd. 2007 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with\n"
      + "Acme Ltd.\n\n";

  private static final char SINGLE_QUOTE = '\'';

  private static final char CURLY_BRACE_LEFT = '{';

  private static final char CURLY_BRACE_RIGHT = '}';

  private static final int STATE_INITIAL = 0;

  private static final int STATE_SINGLE_QUOTE = 1;

  private static final int STATE_LITERAL_BRACE = 2;

  private static final int STATE_MSG_ELEMENT = 3;

  public MigMessageFormat(String pattern) {
    // The pattern is rewritten before MessageFormat parses it, so instances never see the raw
    // quoting.
    super(fixPattern(pattern));
  }

  // ================================================== //

  /**
   * Works like java.text.MessageFormat. This method allows you to specify
   * single quotes even when you really want a literal. You must, however,
   * escape curly braces to prevent the utility from seeing curly braces as
   * message elements.
   */

  public static String format(String pattern, Object arguments[]) {
    // Uses the default locale. The three-argument form below sets an explicit one.
    return MessageFormat.format(fixPattern(pattern), arguments);
  }

  public static String format(Locale locale, String pattern, Object arguments[]) {
    MigMessageFormat mf = new MigMessageFormat(pattern);
    mf.setLocale(locale);
    return mf.format(arguments);
  }

  // ================================================== //

  /**
   * Returns a formatted message pattern that is compatible with the
   * java.text.MessageFormat class. Single quotes in the original pattern are
   * kept as literals except when (1) consecutive, into one, or (2) in front of
   * {} <- chars. You must escape curly braces that won't be seen as message
   * elements!
   */

  public static String fixPattern(String pattern) {
    // If there are no quotes, there is nothing to rewrite and the same String is returned.
    if (pattern.indexOf(SINGLE_QUOTE) == -1) {
      return pattern;
    }
    // Doubled capacity covers the worst case, where every quote gets doubled.
    StringBuffer result = new StringBuffer(pattern.length() * 2);
    int state = STATE_INITIAL;
    int len = pattern.length();
    for (int i = 0; i < len; i++) {
      char c = pattern.charAt(i);
      switch (state) {
      case STATE_INITIAL:
        switch (c) {
        // Every char, including this quote, is appended at the bottom of the loop. The state only
        // decides whether an extra quote is inserted first.
        case SINGLE_QUOTE:
          state = STATE_SINGLE_QUOTE;
          break;
        case CURLY_BRACE_LEFT:
          state = STATE_MSG_ELEMENT;
          break;
        default:
          break;
        }
        break;
      case STATE_SINGLE_QUOTE:
        switch (c) {
        // Two consecutive quotes are left as a pair, which MessageFormat reads as one literal
        // quote. For example, "It''s" is unchanged.
        case SINGLE_QUOTE:
          state = STATE_INITIAL;
          break;
        case CURLY_BRACE_LEFT:
        // A quote before a brace is kept as MessageFormat quoting, so "'{'" still prints "{".
        case CURLY_BRACE_RIGHT:
          state = STATE_LITERAL_BRACE;
          break;
        default:
          // double the single quote so it is taken literally since it is
          // paired with something other than a curly brace
          result.append(SINGLE_QUOTE);
          state = STATE_INITIAL;
          break;
        }
        break;
      case STATE_LITERAL_BRACE:
        switch (c) {
        case SINGLE_QUOTE:
          // keep both single quotes
          // since they enclose a curly brace
          state = STATE_INITIAL;
          break;
        default:
          break;
        }
        break;
      case STATE_MSG_ELEMENT:
        switch (c) {
        // Quotes inside a {...} element pass through untouched, so "{0,number,'#'#000000}" keeps
        // its subformat quoting.
        case CURLY_BRACE_RIGHT:
          state = STATE_INITIAL;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      result.append(c);
    } // for loop
    // A lone quote at the very end is doubled as well. For example, "one apostrophe '" ends in two
    // quotes.
    if (state == STATE_SINGLE_QUOTE) {
      result.append(SINGLE_QUOTE);
    }
    return new String(result);
  } // fixPattern()

  // ================================================== //

  public static void main(String args[]) {
    // Demo that prints each pattern, its fixed form, and the plain MessageFormat and
    // MigMessageFormat results side by side.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, 2001);
    c.set(Calendar.MONTH, Calendar.MAY);
    c.set(Calendar.DATE, 19);
    c.set(Calendar.HOUR, 9);
    c.set(Calendar.MINUTE, 37);
    c.set(Calendar.SECOND, 49);
    Date d = c.getTime();

    showMessage("one apostrophe '");
    showMessage("two apostrophes ''");
    showMessage("three apostrophes '''");
    showMessage("four apostrophes ''''");
    showMessage("'{");
    showMessage("'}");
    showMessage("The code is {0,number,'#'#000000}", new Object[] { new Double(
        123.456) });
    showMessage("It''s {0,time}.", new Object[] { d });
    showMessage("ABC'XYZ{0,time}", new Object[] { d });
    showMessage("AAA'BBB{0,time}CCC'DDD{0,time}", new Object[] { d });
    showMessage("AAA'{0,time}CCCDDD{0,time}", new Object[] { d });
    showMessage("AAA'{CCC'DDD{0,time}", new Object[] { d });
    showMessage("");
    showMessage("'");
    showMessage("''");
    showMessage("'''");
    showMessage("''''");
    showMessage("'''''");
    showMessage("''''''");

  } // main

  // ================================================== //

  public static void showMessage(String pattern) {
    showMessage(pattern, null);
  }

  public static void showMessage(String pattern, Object arguments[]) {
    System.out.println("pattern=[" + pattern + "]");
    String fp = fixPattern(pattern);
    System.out.println("  fixed=[" + fp + "]");
    String result = MessageFormat.format(pattern, arguments);
    System.out.println(" " + "MessageFormat    result=[" + result + "]");
    result = format(pattern, arguments);
    System.out.println(" " + "SLMMessageFormat result=[" + result + "]");
  }

}
