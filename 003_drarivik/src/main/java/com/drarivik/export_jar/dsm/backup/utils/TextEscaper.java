package com.drarivik.export_jar.dsm.backup.utils;

/**
 * Escapes a value for one line of the backup text format (backslash, line breaks and the entity
 * separator '‡' become escapes) and undoes it.
 */
public final class TextEscaper {
    public static String escape(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2021': sb.append("\\d"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String unescape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'd' ? '\u2021' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
