package com.cynovio.android.unity.core.uri;

/** An action URI, whose path segments may be variables written {name}. */
public class CynoVioUnityUri {
    private final String uri;
    private final String[] segments;
    private int variablesCount;

    private CynoVioUnityUri(String uri) {
        this.uri = uri;
        segments = uri.split("/");
        for (String segment : segments) {
            if (isVariable(segment)) {
                variablesCount++;
            }
        }
    }

    public static CynoVioUnityUri parse(String uri) {
        return new CynoVioUnityUri(uri);
    }

    public int getVariablesCount() {
        return variablesCount;
    }

    public String toUriString() {
        return uri;
    }

    /** True when uri has the same segments, any non-empty value standing for a variable. */
    public boolean isMatch(String uri) {
        String[] parts = uri.split("/");
        if (parts.length != segments.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (isVariable(segments[i]) ? parts[i].isEmpty() : !segments[i].equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isVariable(String segment) {
        return segment.startsWith("{") && segment.endsWith("}");
    }
}
