/*
 * ValueObject.fromJson builds this from the queryTerms JSON body. The getters expose only the
 * terms seq, the version and the content list, and for each content only its seq, which agreements
 * matches against the agreed parameter.
 */
package com.pridalio.android.gamebase.terms.data;

import java.util.List;

/** The terms for this device and the user's agreement to each item. */
public class GamebaseQueryTermsResult {
    private int termsSeq;
    private String termsVersion;
    private String termsCountryType;
    private List<Content> contents;

    public int getTermsSeq() {
        return termsSeq;
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public List<Content> getContents() {
        return contents;
    }

    public static class Content {
        private int termsContentSeq;
        private String name;
        private boolean required;
        private boolean agreed;

        public int getTermsContentSeq() {
            return termsContentSeq;
        }
    }
}
