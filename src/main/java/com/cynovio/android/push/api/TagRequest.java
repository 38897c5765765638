/*
 * Tags for one member; the set is kept as passed, and toString prints it through the set's own
 * toString.
 */
package com.cynovio.android.push.api;

import java.util.Set;

public class TagRequest {
    private final String memberId;
    private final Set<String> tags;

    public TagRequest(String memberId, Set<String> tags) {
        this.memberId = memberId;
        this.tags = tags;
    }

    public String getMemberId() {
        return memberId;
    }

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "TagRequest{memberId=" + memberId + ", tags=" + tags + "}";
    }
}
