/*
 * Mirrors the gateway's login reply: ValueObject parsing fills the nested token and member
 * objects, and the getters flatten them into the values GamebaseAuth keeps and persists.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/** The Gamebase login: the token and the member it belongs to, with the member's IdP mappings. */
public class AuthToken extends ValueObject {
    private Token token;
    private Member member;

    public static class Token {
        private String sourceIdPCode;
        private String accessToken;
    }

    public static class Member {
        private String userId;
        private List<AuthMapping> authList;
    }

    public static class AuthMapping {
        private String idPCode;
        private String authKey;
    }

    /**
     * A reply without member or token gives null here instead of failing.
     */
    public String getUserId() {
        return member == null ? null : member.userId;
    }

    public String getAccessToken() {
        return token == null ? null : token.accessToken;
    }

    public String getSourceIdPCode() {
        return token == null ? null : token.sourceIdPCode;
    }

    /**
     * Builds a new list on each call, empty when there are no mappings; mappings guest then
     * facebook give [guest, facebook], in reply order.
     */
    public List<String> getAuthMappingList() {
        List<String> list = new ArrayList<>();
        if (member != null && member.authList != null) {
            for (AuthMapping mapping : member.authList) {
                list.add(mapping.idPCode);
            }
        }
        return list;
    }
}
