package com.drarezo.util;

public class SqlUtil {

    public static final char ESCAPE = '\\';

    /**
     * Escapes the LIKE wildcards % and _ (and the escape character itself) so that the text is
     * matched literally; the query must name the escape character: LIKE ? ESCAPE '\'.
     */
    public static String escape(String keyword) {
        if (keyword == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(keyword.length());
        for (char c : keyword.toCharArray()) {
            if (c == ESCAPE || c == '%' || c == '_') {
                sb.append(ESCAPE);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
