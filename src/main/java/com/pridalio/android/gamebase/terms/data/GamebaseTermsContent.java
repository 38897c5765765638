package com.pridalio.android.gamebase.terms.data;

/** One item of the terms and whether the user agrees to it. */
public class GamebaseTermsContent {
    private int termsContentSeq;
    private boolean agreed;

    public GamebaseTermsContent(int termsContentSeq, boolean agreed) {
        this.termsContentSeq = termsContentSeq;
        this.agreed = agreed;
    }

    public int getTermsContentSeq() {
        return termsContentSeq;
    }

    public boolean isAgreed() {
        return agreed;
    }
}
