/*
 * Holds a dot-separated numeric version and orders versions part by part as integers. equals and
 * hashCode are kept consistent with that order. A static helper appends an environment suffix to a
 * version string.
 */
package com.pridalio.android.paycologin.util;

import com.pridalio.android.paycologin.EnvType;

public class Version implements Comparable<Version> {

    private String version;

    public final String get() {
        return this.version;
    }

    public Version(String version) {
        if (StringUtils.isBlank(version)) {
            throw new IllegalArgumentException("Version can not be null");
        }

        //"-SNAPSHOT" 신경쓰지 않기 위한 처리
        version = version.replace("-SNAPSHOT", "");

        // check version format: dot-separated numbers
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        // A null argument sorts this version after it.
        if (that == null)
            return 1;
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            // Missing trailing parts read as 0, so 1.2 equals 1.2.0, and 1.2 is below 1.10 because
            // 2 < 10 numerically. A part beyond int range makes parseInt throw.
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        if (this.getClass() != that.getClass())
            return false;
        return this.compareTo((Version) that) == 0;
    }

    @Override
    public int hashCode() {
        // Parts are read as compareTo reads them, and trailing zero parts are ignored, matching
        // equals.
        String[] parts = this.get().split("\\.");
        int end = parts.length;
        // Example: 1.2.0 drops its trailing 0 and hashes like 1.2, giving 31*(31*1+1)+2 = 994.
        while (end > 0 && Integer.parseInt(parts[end - 1]) == 0)
            end--;
        int result = 1;
        for (int i = 0; i < end; i++)
            result = 31 * result + Integer.parseInt(parts[i]);
        return result;
    }

    /**
     * HybridLoginSdk 의 버전은 EnvType 에 따라 적절히 변경되어야 한다.
     */
    public static String makeVersionAppendingByEnvType(String version, EnvType envType) {
        // Only ALPHA and DEMO change the text, so 1.0 becomes 1.0-alpha; such a suffixed result no
        // longer passes the Version constructor's format check.
        switch (envType) {
            case ALPHA:
                version = version + "-alpha";
                break;
            case DEMO:
                version = version + "-demo";
                break;
            default:
        }

        return version;
    }
}
