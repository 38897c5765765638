package com.pridalio.android.gamebase.terms.data;

import java.util.List;

/** The agreement to send: the terms' seq and version and each item's agreement. */
public class GamebaseUpdateTermsConfiguration {
    private int termsSeq;
    private String termsVersion;
    private List<GamebaseTermsContent> contents;

    public int getTermsSeq() {
        return termsSeq;
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public List<GamebaseTermsContent> getContents() {
        return contents;
    }
}
