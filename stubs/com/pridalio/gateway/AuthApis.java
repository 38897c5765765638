// Stands for the Gamebase gateway's auth APIs (product "gateway"): login, logout, mapping,
// withdrawal, temporary withdrawal, transfer accounts and bans, kept in memory while it runs,
// and the presence heartbeat (it checks the token and the ban).
// A member is found by the credential's IdP and the IdP's user id, which the gateway learns from the
// token or code as the real one does, by asking that IdP's stand-in; the guest's key is its own.
package com.pridalio.gateway;

import com.facebook.standin.GraphServer;
import com.navercorp.nid.oauth.NidOAuthLogin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every handler except idPLogin and transferAccountWithIdPLogin resolves its caller through
 * member, which needs an access token this object issued and a userId parameter that matches it.
 * Login instead reuses a token given as gamebase_access_token, or finds the member that already
 * holds the credential's key for that IdP, and creates one the first time a key is seen. Each
 * token records its user and the IdP signed in with, which the mapping answers echo and
 * removeMapping refuses to drop. A mapping held by another member yields a one-time forcing
 * ticket, which addMappingForcibly spends to move the key; withdraw drops the member along with
 * its transfer account and every token it holds.
 */
public final class AuthApis {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static final class Member {
        final String userId;
        final Map<String, String> authKeys = new LinkedHashMap<>(); // idPCode -> authKey
        Long gracePeriodDate;
        String banMessage;

        Member(String userId) {
            this.userId = userId;
        }
    }

    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private final AtomicInteger created = new AtomicInteger();
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // access token -> userId, idPCode
    private final Map<String, JSONObject> tickets = new ConcurrentHashMap<>();
    private final Map<String, String[]> transferAccounts = new ConcurrentHashMap<>(); // userId -> id, password
    private final Map<String, String> idPUrls = new ConcurrentHashMap<>(); // idPCode -> its server's URL

    AuthApis(GatewayServer server) {
        server.on("gateway", "idPLogin", (h, p) -> login(p.getJSONObject("credential")));
        server.on("gateway", "logout", (h, p) -> logout(member(p), p));
        server.on("gateway", "addMapping", (h, p) -> addMapping(member(p), p.getJSONObject("credential"), p));
        server.on("gateway", "addMappingForcibly", (h, p) -> addMappingForcibly(member(p), p.getString("forcingMappingKey"), p));
        server.on("gateway", "removeMapping", (h, p) -> removeMapping(member(p), p.getString("idPCode"), p));
        server.on("gateway", "withdraw", (h, p) -> withdraw(member(p)));
        server.on("gateway", "requestTemporaryWithdrawal", (h, p) -> requestTemporaryWithdrawal(member(p)));
        server.on("gateway", "cancelTemporaryWithdrawal", (h, p) -> cancelTemporaryWithdrawal(member(p)));
        server.on("gateway", "issueTransferAccount", (h, p) -> issueTransferAccount(member(p)));
        server.on("gateway", "queryTransferAccount", (h, p) -> queryTransferAccount(member(p)));
        server.on("gateway", "renewTransferAccount", (h, p) -> renewTransferAccount(member(p), p));
        server.on("gateway", "transferAccountWithIdPLogin", (h, p) -> transferLogin(p));
        server.on("presence", "heartbeat", (h, p) -> {
            Member member = member(new JSONObject().put("accessToken", h.optString("uuid")).put("userId", p.optString("userId")));
            if (member.banMessage != null) {
                throw new GatewayServer.Failure(-4000405, member.banMessage, null);
            }
            return new JSONObject();
        });
    }

    /** Bans the member from the next login on. */
    public void ban(String userId, String message) {
        members.get(userId).banMessage = message;
    }

    /** Where the gateway asks an IdP for a token's user, as the console tells the real one: payco's login server, ixrorio's token URL. */
    public void idPUrl(String idPCode, String url) {
        idPUrls.put(idPCode, url);
    }

    /** The credential's account: the user id that its IdP's stand-in answers for the token or code; the guest's own key. */
    private String authKey(JSONObject credential) throws Exception {
        String key = credential.optString("access_token", credential.optString("authorization_code", null));
        if (key == null) {
            return null;
        }
        String token = URLEncoder.encode(key, StandardCharsets.UTF_8);
        String userId;
        switch (credential.getString("provider_name")) {
            case "facebook":
                userId = field(ask("https://graph." + GraphServer.DOMAIN + "/me?access_token=" + token, null), "id");
                break;
            case "naver":
                userId = NidOAuthLogin.profile(key).getId();
                break;
            case "payco":
                JSONObject found = ask(idPUrls.get("payco") + "payco/friends/find_member_v2.json", null, "access_token", key, "client_id", "payco-client-id");
                userId = found == null || !found.has("data") ? null : found.getJSONObject("data").getJSONObject("member").getString("idNo");
                break;
            case "ixrorio":
                userId = field(ask(idPUrls.get("ixrorio"), "grant_type=authorization_code&client_id=ixrorio-client-id&code=" + token
                        + "&code_verifier=" + URLEncoder.encode(credential.optString("code_verifier"), StandardCharsets.UTF_8)), "user_id");
                break;
            default: // the guest, and IdPs with no stand-in here (google)
                return key;
        }
        if (userId == null) {
            throw new GatewayServer.Failure(-4000404, "the IdP does not know the token", null);
        }
        return userId;
    }

    /** What an IdP's server answers to a GET (form null) or a POST of the form, with headers given as name, value; null when it refuses. */
    private static JSONObject ask(String url, String form, String... headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (int i = 0; i < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String field(JSONObject json, String name) {
        return json == null ? null : json.optString(name, null);
    }

    private Member owner(String idPCode, String authKey) {
        for (Member member : members.values()) {
            if (authKey != null && authKey.equals(member.authKeys.get(idPCode))) {
                return member;
            }
        }
        return null;
    }

    private Member member(JSONObject parameter) throws GatewayServer.Failure {
        String[] token = tokens.get(parameter.optString("accessToken"));
        String userId = token == null ? null : token[0];
        if (userId == null || !userId.equals(parameter.optString("userId")) || !members.containsKey(userId)) {
            throw new GatewayServer.Failure(-4010101, "invalid token", null);
        }
        return members.get(userId);
    }

    private GatewayServer.Flat login(JSONObject credential) throws Exception {
        String idPCode = credential.getString("provider_name");
        Member member;
        if (credential.has("gamebase_access_token")) {
            String[] token = tokens.get(credential.getString("gamebase_access_token"));
            member = token == null ? null : members.get(token[0]);
        } else {
            String key = authKey(credential);
            member = owner(idPCode, key);
            if (member == null) {
                if (key == null) {
                    throw new GatewayServer.Failure(-4000001, "no credential", null);
                }
                // The counter makes each new member's id distinct even for the same IdP and key;
                // the id is U followed by the first 16 hex digits, uppercased, of a name-based
                // UUID.
                member = new Member("U" + UUID.nameUUIDFromBytes((idPCode + ":" + key + ":" + created.incrementAndGet()).getBytes()).toString()
                        .replace("-", "").substring(0, 16).toUpperCase());
                member.authKeys.put(idPCode, key);
                members.put(member.userId, member);
            }
        }
        if (member == null) {
            throw new GatewayServer.Failure(-4040401, "no such member", null);
        }
        if (member.banMessage != null) {
            // Whatever the ban, the answer always calls it TEMPORARY, running from now until one
            // day later, and carries the message given to ban.
            JSONObject ban = new JSONObject().put("userId", member.userId).put("banType", "TEMPORARY")
                    .put("beginDate", System.currentTimeMillis()).put("endDate", System.currentTimeMillis() + DAY)
                    .put("message", member.banMessage);
            throw new GatewayServer.Failure(-4000405, "banned member", new JSONObject().put("ban", ban));
        }
        return newToken(member, idPCode);
    }

    private GatewayServer.Flat newToken(Member member, String idPCode) throws Exception {
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, new String[]{member.userId, idPCode});
        return token(member, idPCode, accessToken);
    }

    private GatewayServer.Flat token(Member member, String idPCode, String accessToken) throws Exception {
        JSONArray authList = new JSONArray();
        for (Map.Entry<String, String> mapping : member.authKeys.entrySet()) {
            authList.put(new JSONObject().put("idPCode", mapping.getKey()).put("authKey", mapping.getValue()));
        }
        return new GatewayServer.Flat(new JSONObject()
                .put("token", new JSONObject().put("sourceIdPCode", idPCode).put("accessToken", accessToken))
                .put("member", new JSONObject().put("userId", member.userId).put("authList", authList)));
    }

    private GatewayServer.Flat current(Member member, JSONObject parameter) throws Exception {
        String accessToken = parameter.getString("accessToken");
        return token(member, tokens.get(accessToken)[1], accessToken);
    }

    private GatewayServer.Flat addMapping(Member member, JSONObject credential, JSONObject parameter) throws Exception {
        String idPCode = credential.getString("provider_name");
        String key = authKey(credential);
        Member owner = owner(idPCode, key);
        if (owner != null && owner != member) {
            String mappedToken = UUID.randomUUID().toString();
            tokens.put(mappedToken, new String[]{owner.userId, idPCode});
            JSONObject ticket = new JSONObject().put("userId", member.userId).put("mappedUserId", owner.userId)
                    .put("idPCode", idPCode).put("forcingMappingKey", UUID.randomUUID().toString())
                    .put("expirationDate", System.currentTimeMillis() + DAY).put("accessToken", mappedToken);
            tickets.put(ticket.getString("forcingMappingKey"), ticket.put("authKey", key));
            throw new GatewayServer.Failure(-4120401, "already mapped to other member",
                    new JSONObject().put("forcingMappingTicket", ticket));
        }
        if (member.authKeys.containsKey(idPCode)) {
            throw new GatewayServer.Failure(-4120402, "already has same IdP", null);
        }
        member.authKeys.put(idPCode, key);
        return current(member, parameter);
    }

    private GatewayServer.Flat addMappingForcibly(Member member, String forcingMappingKey, JSONObject parameter) throws Exception {
        JSONObject ticket = tickets.remove(forcingMappingKey);
        if (ticket == null) {
            throw new GatewayServer.Failure(-4040404, "no such forcing mapping key", null);
        }
        String idPCode = ticket.getString("idPCode");
        Member owner = members.get(ticket.getString("mappedUserId"));
        if (owner != null) {
            owner.authKeys.remove(idPCode);
        }
        member.authKeys.put(idPCode, ticket.getString("authKey"));
        return current(member, parameter);
    }

    private GatewayServer.Flat removeMapping(Member member, String idPCode, JSONObject parameter) throws Exception {
        if (member.authKeys.size() == 1 && member.authKeys.containsKey(idPCode)) {
            throw new GatewayServer.Failure(-4060401, "last mapped IdP", null);
        }
        if (idPCode.equals(tokens.get(parameter.getString("accessToken"))[1])) {
            throw new GatewayServer.Failure(-4050201, "the IdP the member is logged in with", null);
        }
        if (!member.authKeys.containsKey(idPCode)) {
            throw new GatewayServer.Failure(-4000404, "not mapped", null);
        }
        member.authKeys.remove(idPCode);
        return current(member, parameter);
    }

    private Object logout(Member member, JSONObject parameter) {
        tokens.remove(parameter.optString("accessToken"));
        return null;
    }

    private Object withdraw(Member member) {
        members.remove(member.userId);
        transferAccounts.remove(member.userId);
        tokens.values().removeIf(token -> token[0].equals(member.userId));
        return null;
    }

    private Object requestTemporaryWithdrawal(Member member) throws Exception {
        if (member.gracePeriodDate != null) {
            throw new GatewayServer.Failure(-4130404, "already temporarily withdrawn", null);
        }
        member.gracePeriodDate = System.currentTimeMillis() + 7 * DAY;
        return new JSONObject().put("gracePeriodDate", member.gracePeriodDate);
    }

    private Object cancelTemporaryWithdrawal(Member member) throws Exception {
        if (member.gracePeriodDate == null) {
            throw new GatewayServer.Failure(-4130402, "not temporarily withdrawn", null);
        }
        member.gracePeriodDate = null;
        return null;
    }

    private static String random(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }

    private JSONObject transferAccount(Member member, boolean withPassword) throws Exception {
        String[] account = transferAccounts.get(member.userId);
        if (account == null) {
            throw new GatewayServer.Failure(-4040403, "no transfer account", null);
        }
        // The expiration date is always 30 days from this call, not from when the account was
        // issued or renewed.
        JSONObject info = new JSONObject().put("accountId", account[0]).put("expirationDate", System.currentTimeMillis() + 30 * DAY);
        return withPassword ? info.put("accountPassword", account[1]) : info;
    }

    private Object issueTransferAccount(Member member) throws Exception {
        transferAccounts.put(member.userId, new String[]{random(8).toUpperCase(), random(12)});
        return transferAccount(member, true);
    }

    private Object queryTransferAccount(Member member) throws Exception {
        return transferAccount(member, false);
    }

    private Object renewTransferAccount(Member member, JSONObject parameter) throws Exception {
        transferAccount(member, false);
        String[] account = transferAccounts.get(member.userId);
        boolean manual = "MANUAL".equals(parameter.getString("renewalModeType"));
        boolean renewId = "ID_PASSWORD".equals(parameter.getString("renewalTargetType"));
        String id = !renewId ? account[0] : manual ? parameter.getString("accountId") : random(8).toUpperCase();
        String password = manual ? parameter.getString("accountPassword") : random(12);
        transferAccounts.put(member.userId, new String[]{id, password});
        return transferAccount(member, true);
    }

    /** Moves the member to this device: its guest key becomes the credential's. */
    private GatewayServer.Flat transferLogin(JSONObject parameter) throws Exception {
        String accountId = parameter.getString("accountId");
        for (Map.Entry<String, String[]> entry : new ArrayList<>(transferAccounts.entrySet())) {
            if (entry.getValue()[0].equals(accountId)) {
                if (!entry.getValue()[1].equals(parameter.getString("accountPassword"))) {
                    throw new GatewayServer.Failure(-4040920, "wrong id or password", null);
                }
                Member member = members.get(entry.getKey());
                JSONObject credential = parameter.getJSONObject("credential");
                String idPCode = credential.getString("provider_name");
                String key = authKey(credential);
                Member previous = owner(idPCode, key);
                if (previous != null) {
                    previous.authKeys.remove(idPCode);
                }
                member.authKeys.put(idPCode, key);
                transferAccounts.remove(entry.getKey());
                return newToken(member, idPCode);
            }
        }
        throw new GatewayServer.Failure(-4040920, "wrong id or password", null);
    }
}
