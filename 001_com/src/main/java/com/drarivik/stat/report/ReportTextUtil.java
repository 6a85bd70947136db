package com.drarivik.stat.report;

/**
 * Prepares free text typed by the user for a report line: line breaks and tabs become spaces and
 * the ends are trimmed.
 */
public class ReportTextUtil {

    public static String normalize(String text) {
        return text.replaceAll("[\\r\\n\\t]+", " ").trim();
    }
}
