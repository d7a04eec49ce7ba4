/*
 * Joins strings with a StringBuilder.
 */
package com.sytarex.readytorace.utils;

public class StringUtils {

    /**
     * Joins the given strings in order, as the model classes build their SQL.
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // A null part adds the text "null"; no parts give an empty string.
            sb.append(part);
        }
        return sb.toString();
    }
}
