package com.velvedex.common.security.migration;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Handles logging for the SecurityManagerMigrator.
 */
public class Log {
    /**
     * Public and mutable, with tracing on by default. SecurityManagerMigrator.main switches it off
     * unless -trace is given.
     */
    public static boolean traceEnabled = true;
    public static SimpleDateFormat format = null;

    static {
        format = new SimpleDateFormat();
        // Every printed line gets this timestamp prefix, with millisecond precision.
        format.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Enables/disables debug messages
     * 
     * @param traceEnabled
     */
    public static void setTraceEnabled(boolean traceEnabled) {
        Log.traceEnabled = traceEnabled;
    }

    /**
     * Determines whether trace messages will be written or not
     * 
     * @return
     */
    public static boolean isTraceEnabled() {
        return Log.traceEnabled;
    }

    /**
     * Prints the specified trace message to standard output. The format of the
     * output text is <date> <message>
     * 
     * @param oSrc
     * @param sMethod
     * @param sMsg
     */
    public static void trace(Object oSrc, String sMethod, String sMsg) {
        // When tracing is off, trace output is dropped entirely. oSrc and sMethod are never
        // printed either way.
        if (!traceEnabled) {
            return;
        }

        System.out.println(format.format(new Date()) + " " + sMsg);
    }

    /**
     * Prints the specified trace Exception to standard output
     * 
     * @param oSrc
     * @param sMethod
     * @param e
     */
    public static void trace(Object oSrc, String sMethod, Exception e) {
        if (!traceEnabled) {
            return;
        }

        // The stack goes to standard error first and then to standard output. The PrintWriter
        // autoflushes so the copy appears at once.
        e.printStackTrace();
        // dump the stack to standard output as well
        e.printStackTrace(new PrintWriter(System.out, true));
    }

    /**
     * Prints the specified message from the message bundle to standard output.
     * The format of the output text is <date> <message>
     * 
     * @param oSrc
     * @param sMethod
     * @param sKey
     * @param sMsgBundle
     */
    public static void msg(Object oSrc, String sMethod, String sKey,
            String sMsgBundle) {
        // msg ignores traceEnabled, so these lines are always printed.
        String sMsg = getMessage(sKey, sMsgBundle);
        System.out.println(format.format(new Date()) + " " + sMsg);
    }

    /**
     * Prints the specified message from the message bundle to standard output.
     * 
     * @param oSrc
     * @param sMethod
     * @param sKey
     * @param sMsgBundle
     * @param args
     */
    public static void msg(Object oSrc, String sMethod, String sKey,
            String sMsgBundle, Object[] args) {
        String sMsg = getMessage(sKey, sMsgBundle, args);
        System.out.println(format.format(new Date()) + " " + sMsg);
    }

    /**
     * Returns the message in the specified message bundle associated with the
     * specified key. The message will be formatted with the specified arguments
     * if specified and the specified locale will be taken into account.
     * 
     * @param sKey
     * @param sMsgBundle
     * @param args
     * @param locale
     */
    public static String getMessage(String sKey, String sMsgBundle,
            Object[] args, Locale locale) {
        // The key itself is the fallback result. If the bundle or key is missing, or formatting
        // fails, the stack is printed and the key is returned instead of an exception.
        String sMsg = sKey;
        try {
            ResourceBundle rb = ResourceBundle.getBundle(sMsgBundle, locale);
            sMsg = rb.getString(sKey);
            // MigMessageFormat is used so bundle text may hold plain single quotes. args may be
            // null, as the two-argument overloads pass.
            sMsg = MigMessageFormat.format(locale, sMsg, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sMsg;
    }

    /**
     * Returns the message in the specified message bundle associated with the
     * specified key. The message will be formatted with the specified arguments
     * if specified and the current locale will be taken into account.
     * 
     * @param sKey
     * @param sMsgBundle
     * @param args
     */
    public static String getMessage(String sKey, String sMsgBundle, Object[] args) {
        return getMessage(sKey, sMsgBundle, args, Locale.getDefault());
    }

    /**
     * Returns the message in the specified message bundle associated with the
     * specified key. The current locale will be taken into account.
     * 
     * @param sKey
     * @param sMsgBundle
     */
    public static String getMessage(String sKey, String sMsgBundle) {
        return getMessage(sKey, sMsgBundle, null, Locale.getDefault());
    }
}
