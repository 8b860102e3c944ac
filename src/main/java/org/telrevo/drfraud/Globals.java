/*
 * Static mutable fields shared by the activities: a server base URL, ad load and close times, the
 * derived duration, and strings.
 */
package org.telrevo.drfraud;

import java.util.Date;

public class Globals {
    public static String USERIMEI;
    public static String UserEmailID;
    public static String SPARROWSERVER = "https://www.appserver.example";
    public static Date ADLOADTIME;
    public static Date ADENDTIME;
    public static long DURA;
    public static String UFP = "";
    public static String BIGFOOT = "";
}
