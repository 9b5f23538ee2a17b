// Stand-in for the platform's servers: the state they keep (members, tokens, characters, terms consents,
// push settings, orders, links, uploads, coupons, friends, profiles, logs) and the API endpoints the SDK
// calls (auth, member, billing, knocker, ads, friend graph, profile/stats, coupon, GDS, feed, log server).
// Every answer is built from that state and the request.
package standin;

import static standin.StandInServer.RAW;
import static standin.StandInServer.RESP;
import static standin.StandInServer.RESULT;
import static standin.StandInServer.RET;
import static standin.StandInServer.fail;
import static standin.StandInServer.list;
import static standin.StandInServer.o;

import com.android.vending.billing.StandInBillingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skplanet.dodo.IapPlugin;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import standin.StandInServer.Ex;
import standin.StandInServer.Resp;

public class Platform {

    // The test game and its store items, terms, notices and other content.
    public static final String PACKAGE = "com.fenvozo.chaosmasters.google";
    public static final String GAME_ID = "CHAOSMASTERS";
    public static final String MARKET_GAME_ID = "CHAOSMASTERS_GOOGLE";
    static final String API = "https://apis.sdkhost.example", WEB = "https://sdkweb.sdkhost.example", FEED = "https://apis.gamesvc.example";
    /** Access token lifetime in ms (the SDK adds it to the current time); online tokens last ONLINE_EXPIRES seconds. */
    public static final long EXPIRES_IN = 3600_000L, ONLINE_EXPIRES = 3600L;

    static volatile String billingKey;
    /**
     * Unlike Google Play, where purchases are signed with the app's one fixed licensing key, this
     * key pair is generated anew each time the class loads, and only its public half is kept. It
     * applies only while billingKey is null.
     */
    private static final String DEFAULT_BILLING_KEY = base64(rsa().getPublic().getEncoded());

    /** Market type that init reports (GOOGLE_PLAY, SKT_T_STORE or MYCARD_STORE). */
    public volatile String marketType = "GOOGLE_PLAY";
    /** notice_info / update_info attached to login and heartbeat answers while set (maintenance, update). */
    public volatile JsonObject noticeInfo, updateInfo;
    public final List<JsonObject> items = new ArrayList<>(List.of(
            item("gem_100", PACKAGE + ".gem100", "100 Gems", 1.99, "N"),
            item("gem_550", PACKAGE + ".gem550", "550 Gems", 8.99, "N"),
            item("monthly_pass", PACKAGE + ".monthlypass", "Monthly Pass", 4.99, "Y"),
            item("gem_ooap_100", PACKAGE + ".gem_ooap_100.rew", "100 Reward Gems", 0, "N")));
    public final List<JsonObject> popupNotices = new ArrayList<>(List.of(
            o("notice_seq", 1, "notice_ord", 1, "notice_title", "Welcome", "notice_url", WEB + "/popup/notice/1")));
    public final List<JsonObject> banners = new ArrayList<>(List.of(
            o("event_no", 1, "display_order", 1, "url", "https://api.portal.example/ads/banner/1")));
    public final Map<String, String> manualNotices = new HashMap<>(Map.of("main", WEB + "/popup/notice/1"));
    public final Map<String, String> resources = new HashMap<>(Map.of(
            "DIALOG_MSG_WITHDRAW_GAME", "Withdrawing deletes your game data after 7 days.",
            "community_home", WEB + "/community/home", "community_write", WEB + "/community/write"));
    public volatile boolean offerwallExists = true;
    /** CONFIG_INFO entries the test changes before init; a null value leaves the entry out. */
    public final Map<String, String> config = new HashMap<>();
    /** The other games the exit popup promotes: {game_name, thumbnail_img, link}. */
    public final List<JsonObject> otherGames = new ArrayList<>(List.of(
            o("game_name", "Star Tactics", "thumbnail_img", WEB + "/games/star.png", "link", "https://play.example/star")));

    // State made by earlier requests (and by the test API below).
    public final Map<Long, Member> members = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Coupon> coupons = new HashMap<>();
    public final Map<String, JsonObject> feeds = new LinkedHashMap<>();
    public final Map<Long, Media> media = new LinkedHashMap<>();
    public final Map<Long, Set<Long>> friends = new HashMap<>();
    public final Map<String, String[]> legacyAccounts = new HashMap<>();
    public final List<String> logs = new CopyOnWriteArrayList<>(), pushReads = new CopyOnWriteArrayList<>(),
            subscriptions = new CopyOnWriteArrayList<>();
    /** Mails the platform "sent": {to, subject, link}. */
    public final List<String[]> mails = new ArrayList<>();
    private final Map<String, Long> playerIdAuthCodes = new HashMap<>(), appAuthCodes = new HashMap<>();
    private final Map<String, String> playerIdByAuthCode = new HashMap<>(), mailTokens = new HashMap<>();
    private final Set<String> tempCodes = new HashSet<>();
    /** Refresh tokens of ended sessions and the code they now answer (11243 password changed, 11244 remote logout). */
    private final Map<String, Integer> killed = new HashMap<>();
    private final AtomicLong seq = new AtomicLong(100000);
    private final KeyPair clientKey = rsa();
    private final SecureRandom random = new SecureRandom();
    private final Graph graph;

    public static class Member {
        public long memberNo;
        public int accountType;
        public String memberId, password, email = "", nickname, country = "US", playerId, profileImgUrl = "";
        public String pendingEmail, legacyMemberNo;
        public boolean emailVerified, servicePush = true, gamePush, passwordExpired;
        /** active, dormant (login answers 11239), withdraw (10172, set by unregister) or banned (10122 with banNotice). */
        public String status = "active", withdrawalDt;
        public JsonObject banNotice, profile = new JsonObject();
        public final Map<String, String> terms = new LinkedHashMap<>();
        public final List<Character> characters = new ArrayList<>();
    }

    public static class Character {
        public long nicknameNo, memberNo, regDt = System.currentTimeMillis();
        public String name, worldId, profileImgUrl = "";
        public JsonObject profile = new JsonObject(), stats = new JsonObject();
    }

    public static class Token {
        public String value, kind;
        public long memberNo, expiresAt;
    }

    public static class Order {
        public String orderId, kind, marketItemId, payload, marketOrderId, marketTokenId, authCode;
        public String state = "ordered";
        public long memberNo, nicknameNo;
        public boolean myCardPaid;
        public JsonObject request;
    }

    public static class Coupon {
        public String code;
        public JsonObject reward;
        public final Set<String> usedBy = new HashSet<>();
    }

    public static class Media {
        public long no;
        public String type, cardNo;
        public byte[] bytes;
    }

    Platform(StandInServer s) {
        graph = s.graph;
        // SDK config (CDN) and init
        s.on("GET", "/sdkconfig/([^/]+)/([^/]+)/sdkconfig\\.json", RAW, this::sdkConfig);
        s.on("POST", "/auth/v4/init", RET, this::init);
        // sign-in, sessions and accounts
        s.on("POST", "/auth/v4/login", RET, x -> login(x, find((int) x.n("login_type"), plain(x.p("member_id"))), plain(x.p("password"))));
        s.on("POST", "/auth/v3/autologin", RET, x -> session(gate(byToken(x.p("refresh_token"), "refresh", 11235)), x.p("refresh_token")));
        s.on("POST", "/auth/v4/member", RET, this::join);
        s.on("POST", "/member/v4/register", RET, this::register);
        s.on("POST", "/auth/v3/valid_register", RET, x -> requireFreeId(1, x.p("member_id")));
        s.on("*", "/auth/v2/logout", RET, this::logout);
        s.on("POST", "/auth/v2/refresh_accesstoken", RET, this::refresh);
        s.on("POST", "/auth/v3/heartbeat", RET, this::heartbeat);
        s.on("*", "/auth/v2/game_access_token", RET, x -> o("game_access_token", issue("game", auth(x).memberNo, EXPIRES_IN)));
        s.on("*", "/auth/v2/valid_character", RET, this::validCharacter);
        s.on("POST", "/auth/v3/check_use_game", RET, x -> o("context", o("game_use_yn", yn(activeRefreshToken(x.p("refresh_token"))))));
        s.on("POST", "/auth/v3/fragment_complete", RET, x -> o("context", o("refresh_token_delete_yn", yn(byToken(x.p("refresh_token"), "refresh", 11235).accountType != 0))));
        s.on("POST", "/auth/v2/wakeup", RET, x -> activate(self(x), "dormant"));
        s.on("POST", "/member/v2/unregister/cancel", RET, x -> activate(self(x), "withdraw"));
        s.on("*", "/member/v2/unregister", RET, this::unregister);
        s.on("GET", "/auth/v2/web_access_token", RET, x -> o("token", issue("web", auth(x).memberNo, 600_000)));
        s.on("POST", "/auth/v3/tempcode", RET, this::tempCode);
        s.on("POST", "/auth/v3/valid_authcode", RET, this::validAuthCode);
        s.on("*", "/auth/v4/login/pc/member_no/(\\d+)", RET, x -> onlineTokens(auth(x)));
        // password and e-mail
        s.on("*", "/member/v2/check_password", RET, this::checkPassword);
        s.on("PUT", "/member/v1.0/password", RESP, this::setPassword);
        s.on("*", "/auth/v2/member/password", RET, this::findPassword);
        s.on("*", "/auth/v2/member/(\\d+)/email", RET, this::verifyEmail);
        s.on("GET", "/member/v2/setting/certified_email/member_no/(\\d+)", RET, x -> certifiedEmail(auth(x)));
        s.on("GET", "/auth/v3/certified_email/member_no/(\\d+)", RET, x -> certifiedEmail(auth(x)));
        s.on("*", "/member/v3/info", RET, this::memberInfo);
        // terms and push settings
        s.on("GET", "/member/v1.0/terms/service_id/([^/]+)/view_area_cd/([^/]+)/lang_cd/([^/]+)", RESP, this::terms);
        s.on("POST", "/member/v1.0/terms/agree", RESP, this::agreeTerms);
        s.on("*", "/member/v1.0/terms/push/agree", RESP, this::pushAgree);
        s.on("*", "/member/v2/status/service/push/member_no/(\\d+)/market_game_id/[^/]+", RET, x -> o("is_active", auth(x).servicePush));
        s.on("*", "/member/v2/setting/service/push/member_no/(\\d+)/market_game_id/[^/]+/active/([^/]+)", RET, this::setServicePush);
        s.on("PUT", "/member/v3/push/game_first/active/([01])", RET, x -> {
            auth(x).gamePush = "1".equals(x.g(1));
            return null;
        });
        s.on("POST", "/knocker/push/read_cnt", RET, x -> {
            pushReads.add(x.p("game_id") + ":" + x.p("market_game_id") + ":" + x.p("seq"));
            return null;
        });
        // account links, character transfer, player ids
        s.on("POST", "/member/v3/link_account/check", RET, x -> linkAccount(x, false));
        s.on("POST", "/member/v3/link_account", RET, x -> linkAccount(x, true));
        s.on("POST", "/member/v3/character/overwrite/check", RET, x -> overwrite(x, false));
        s.on("POST", "/member/v3/character/overwrite", RET, x -> overwrite(x, true));
        s.on("POST", "/auth/v3/gamecenter/authorization/code", RET, this::playerIdAuthCode);
        s.on("POST", "/auth/v3/gamecenter/login", RET, x -> login(x, members.get(playerIdMember(x.p("auth_code"))), null));
        s.on("POST", "/auth/v3/gamecenter/join", RET, this::playerIdJoin);
        s.on("*", "/member/v3/gamecenter/link_account", RET, this::playerIdLink);
        s.on("*", "/event/promotion/getExitInfo", RET, x -> o("context", list(otherGames)));
        // billing
        s.on("GET", "/billing/v2/item/market_game_id/([^/]+)/item_type/CASH_ITEM", RET, this::itemList);
        s.on("GET", "/billing/v2/item/item_id/([^/]+)", RET, x -> itemInfo(x, x.g(1), null));
        s.on("*", "/billing/v2/item_info", RET, x -> itemInfo(x, x.p("item_id"), x.p("market_item_id")));
        s.on("POST", "/billing/v2/order", RET, x -> order(x, "iap"));
        s.on("POST", "/billing/v2/mycard/order", RET, x -> order(x, "mycard"));
        s.on("*", "/billing/v2/order/validate", RET, this::validateOrders);
        s.on("PUT", "/billing/v2/order/confirm/(iap|gift)", RET, this::confirmOrder);
        s.on("*", "/billing/v2/order/subscribe/info", RET, x -> {
            subscriptions.add(auth(x).memberNo + " " + x.method + " " + x.obj());
            return null;
        });
        s.on("POST", "/billing/v2/ooap/check", RET, this::ooapCheck);
        s.on("POST", "/billing/v2/ooap/order", RET, x -> order(x, "ooap"));
        s.on("PUT", "/billing/v2/ooap/order/confirm/iap", RET, this::ooapConfirm);
        // coupon, GDS, sdkweb APIs, ads, friend graph, profile and stats
        s.on("POST", "/coupon/v2/sdk/use", RESP, this::useCoupon);
        s.on("GET", "/gds/v1/info", RAW, this::gds);
        s.on("GET", "/api/notice/popup/list/market_game_id/([^/]+)", RET, x -> o("notice_list", list(popupNotices)));
        s.on("GET", "/api/notice/popup/manual/game_id/([^/]+)/ui_location/(.*)", RET, x -> o("return_url", found(manualNotices.get(x.g(2)), "No notice")));
        s.on("*", "/api/resource/game_id/([^/]+)", RET, x -> o("value", found(resources.get(x.p("key")), "No resource")));
        s.on("GET", "/resource/game_id/([^/]+)/key/([^/]+)", RET, x -> o("value", found(resources.get(x.g(2)), "No resource")));
        s.on("POST", "api.portal.example/ads/v1/BannerUrlList", RET, x -> {
            byToken(x.p("mobile_access_token"), "access", 11236);
            return o("context", o("banner_list", list(banners)));
        });
        s.on("POST", "api.portal.example/ads/v1/ExistOfferwall", RET, x -> {
            byToken(x.p("access_token"), "access", 11236);
            return o("context", o("offerwall_exist", offerwallExists));
        });
        s.on("POST", "api.portal.example/graph/v1.0/([^/]+)/friend/add", RET, this::addFriends);
        s.on("GET", "api.portal.example/graph/v1.0/([^/]+)/friend/([^/]*)/([^/]*)", RET, this::friendList);
        s.on("*", "/profile(?:/character/([^/]*))?(/other)?", RESULT, this::profile);
        s.on("*", "/stats/record/character/([^/]+)", RESULT, this::stats);
        // feed / community API and uploads, log server
        s.on("POST", "/feed/v1/(\\w+)", RET, this::feed);
        s.on("POST", "/gameinfo/CreateCharacterImage", RET, this::characterImage);
        s.on("POST", "/std_log", RET, x -> {
            logs.add(new String(x.body, StandardCharsets.UTF_8));
            return null;
        });
    }

    // ---- test API ----

    /** Registers a member: accountType 1 is an e-mail account (memberId = e-mail), 2/3/6/9 social ids, 0 a guest. */
    public synchronized Member addMember(int accountType, String memberId, String password) {
        Member m = new Member();
        m.memberNo = seq.incrementAndGet();
        m.accountType = accountType;
        m.memberId = accountType == 0 ? "guest" + m.memberNo : memberId;
        m.password = password;
        m.nickname = accountType == 0 ? "Guest" + m.memberNo : memberId;
        if (accountType == 1) {
            m.email = memberId;
        }
        members.put(m.memberNo, m);
        return m;
    }

    public synchronized Member member(String memberId) {
        return members.values().stream().filter(m -> m.memberId.equalsIgnoreCase(memberId)).findFirst().orElse(null);
    }

    public synchronized Character addCharacter(long memberNo, String worldId, String name) {
        Character c = new Character();
        c.nicknameNo = seq.incrementAndGet();
        c.memberNo = memberNo;
        c.worldId = worldId;
        c.name = name;
        members.get(memberNo).characters.add(c);
        return c;
    }

    /** A refresh token of the member, as a sign-in elsewhere leaves one (for a login with api 1 account_type 11). */
    public String refreshToken(long memberNo) {
        return issue("refresh", memberNo, 30L * 24 * EXPIRES_IN);
    }

    /** Expires every access token of the member, so the next call gets 11236 (90001 on billing) and the SDK refreshes. */
    public synchronized void expireAccessTokens(long memberNo) {
        tokens.values().stream().filter(t -> t.memberNo == memberNo && t.kind.equals("access")).forEach(t -> t.expiresAt = 0);
    }

    /**
     * Ends the member's sessions as a password change elsewhere (11243) or a remote logout (11244) does: access
     * tokens are gone (11236) and refresh tokens answer the code.
     */
    public synchronized void killSessions(long memberNo, int code) {
        tokens.values().stream().filter(t -> t.memberNo == memberNo && t.kind.equals("refresh")).forEach(t -> killed.put(t.value, code));
        tokens.values().removeIf(t -> t.memberNo == memberNo && !t.kind.equals("game"));
    }

    /** Marks the MyCard order as paid, so the MyCard page answers returnCode 0 and confirms it. */
    public synchronized void payMyCard(String orderId) {
        orders.get(orderId).myCardPaid = true;
    }

    public synchronized Coupon addCoupon(String code, JsonObject reward) {
        Coupon c = new Coupon();
        c.code = code;
        c.reward = reward;
        coupons.put(code, c);
        return c;
    }

    /** Gives the launcher-app auth code for a temp code the SDK obtained, as the launcher app would after its sign-in. */
    public synchronized String appAuthCode(String tempCode, long memberNo) {
        if (!tempCodes.remove(tempCode)) {
            throw new IllegalArgumentException("unknown tempcode " + tempCode);
        }
        String code = newId("AC");
        appAuthCodes.put(code, memberNo);
        return code;
    }

    /** A legacy (transfer page) account: its ticket, id and nickname. */
    public synchronized void addLegacyAccount(String legacyMemberNo, String ticket, String legacyMemberId, String nickname) {
        legacyAccounts.put(legacyMemberNo, new String[]{ticket, legacyMemberId, nickname});
    }

    // ---- crypto, tokens and shared pieces ----

    private static KeyPair rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Decrypts a field the SDK encrypted with client_key; a value that is not such a cipher text is taken as it is. */
    String plain(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, clientKey.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return value;
        }
    }

    private String newId(String prefix) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    synchronized String issue(String kind, long memberNo, long lifeMs) {
        Token t = new Token();
        t.value = newId(kind.substring(0, 2).toUpperCase());
        t.kind = kind;
        t.memberNo = memberNo;
        t.expiresAt = System.currentTimeMillis() + lifeMs;
        tokens.put(t.value, t);
        return t.value;
    }

    synchronized Member byToken(String value, String kind, int code) {
        Token t = value == null ? null : tokens.get(value.trim());
        if (t == null && value != null && killed.containsKey(value.trim())) {
            throw fail(killed.get(value.trim()), "This session has ended.");
        }
        if (t == null || !t.kind.equals(kind) || t.expiresAt < System.currentTimeMillis() || !members.containsKey(t.memberNo)) {
            throw fail(code, kind.equals("refresh") ? "Invalid refresh token" : "Access token expired");
        }
        return members.get(t.memberNo);
    }

    /** The member of the Authorization header's access token; 90001 on billing paths, 11236 elsewhere. */
    Member auth(Ex x) {
        return byToken(x.header("Authorization"), "access", x.path.startsWith("/billing") ? 90001 : 11236);
    }

    /** The member of the access token, who must be the member_no the request names. */
    Member self(Ex x) {
        Member m = auth(x);
        if (x.n("member_no") != m.memberNo) {
            throw fail(10001, "member_no does not match the token");
        }
        return m;
    }

    synchronized Member find(int type, String id) {
        for (Member m : members.values()) {
            boolean email = (type == 1 || type == 10) && m.accountType == 1;
            if ((email || m.accountType == type) && m.memberId.equalsIgnoreCase(id)) {
                return m;
            }
        }
        return null;
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    private static String found(String value, String message) {
        if (value == null) {
            throw fail(10404, message);
        }
        return value;
    }

    private static JsonObject item(String id, String marketId, String name, double price, String subscribe) {
        return o("item_id", id, "market_item_id", marketId, "item_name", name, "price", price, "subscribe_yn", subscribe, "item_type", "CASH_ITEM");
    }

    JsonObject accountInfo(Member m, String refreshToken) {
        return o("member_no", m.memberNo, "member_id", m.memberId, "account_type", m.accountType, "account_nickname", m.nickname,
                "email", m.email, "email_verify_yn", yn(m.emailVerified), "person_verify_yn", "N", "country_cd", m.country,
                "profile_img_url", m.profileImgUrl, "refresh_token", refreshToken, "game_access_token", issue("game", m.memberNo, EXPIRES_IN),
                "pwd_policy_yn", yn(!m.passwordExpired), "policy_agreement_yn", "Y",
                "game_first_play_yn", yn(!"Y".equals(m.terms.get(GAME_ID + "|SERVICE"))), "game_push_yn", yn(m.gamePush), "player_id", m.playerId);
    }

    JsonArray characters(Member m) {
        JsonArray list = new JsonArray();
        for (Character c : m.characters) {
            list.add(o("nickname", c.name, "nickname_no", c.nicknameNo, "world_id", c.worldId, "channel_id", "", "profile_img_url", c.profileImgUrl,
                    "game_id", GAME_ID, "reg_dt", c.regDt, "upt_dt", c.regDt));
        }
        return list;
    }

    /** A signed-in answer: tokens, account_info, characters, and the maintenance/update info while set. */
    synchronized JsonObject session(Member m, String refreshToken) {
        String refresh = refreshToken == null || refreshToken.isEmpty() ? issue("refresh", m.memberNo, 30L * 24 * EXPIRES_IN) : refreshToken;
        return o("access_token", issue("access", m.memberNo, EXPIRES_IN), "expires_in", EXPIRES_IN, "refresh_token", refresh,
                "account_info", accountInfo(m, refresh), "character_info_list", characters(m), "player_id", m.playerId, "parent_no", 0,
                "notice_info", noticeInfo, "update_info", updateInfo);
    }

    /** Stops a sign-in of a banned (10122), dormant (11239) or withdrawing (10172) member, as the login screens expect. */
    synchronized Member gate(Member m) {
        switch (m.status) {
            case "banned":
                throw fail(10122, "This account is suspended.", o("notice_info", m.banNotice != null ? m.banNotice
                        : o("notice_code", 2, "notice_title", "Suspended", "notice_message", "This account is suspended.")));
            case "dormant":
                throw fail(11239, "This account is dormant.", o("access_token", issue("access", m.memberNo, EXPIRES_IN), "expires_in", EXPIRES_IN,
                        "account_info", accountInfo(m, null)));
            case "withdraw":
                throw fail(10172, "This account is being withdrawn.", o("access_token", issue("access", m.memberNo, EXPIRES_IN),
                        "expires_in", EXPIRES_IN, "account_info", accountInfo(m, null), "withdrawal_dt", m.withdrawalDt));
            default:
                return m;
        }
    }

    private void recordTerms(Member m, JsonElement list) {
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                if (t.has("terms_type_id")) {
                    m.terms.put(t.get("terms_type_id").getAsString(), t.has("agree_yn") ? t.get("agree_yn").getAsString() : "N");
                }
            }
        }
    }

    // ---- CDN config and init ----

    private Object sdkConfig(Ex x) {
        if (!x.g(1).equals(PACKAGE) || !x.g(2).equals("0.0.0")) {
            return new Resp(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject config = o("GDS_URL", API + "/gds/v1/info", "COUPON_URL_SECOND", API + "/coupon/v2/sdk/use",
                "THIRD_PARTY_AUTH", "facebook,google", "STOVE_SOCIAL_TYPE", "COMMUNITY",
                "COMMUNITY_HOME_URL", WEB + "/community/home", "COMMUNITY_WRITE_URL", WEB + "/community/write",
                "COMMUNITY_GUEST_BOOK_URL", WEB + "/community/guestbook?member_no=%s&nickname_no=%s", "COMMUNITY_STOVE_LINK_BASE_URL", WEB + "/community/",
                "COMMUNITY_API_ONLINE_ACCESSTOKEN_URL", FEED + "/feed/v1/GetOnlineAccessToken",
                "COMMUNITY_API_REONLINE_ACCESSTOKEN_URL", FEED + "/feed/v1/GetReOnlineAccessToken",
                "COMMUNITY_API_CREATE_MEDIA_URL", FEED + "/feed/v1/CreateFeedMedia",
                "CREATE_CHARACTER_IMAGE_URL", FEED + "/gameinfo/CreateCharacterImage", "COMMUNITY_IMAGE_QUALITY", "80",
                "TRANSFER_PALMPLE_WEBVIEW_URL", WEB + "/transfer/palmple", "TRANSFER_CHARACTER", "1",
                "MYCARD_PAY_URL", "https://www.mycard520.com.tw/MyCardPay", "SHOW_MYCARD_ERROR_DIALOG_BY_STOVE", "1",
                "CUSTOMER_SERVICE", WEB + "/external/help/game_id/" + GAME_ID, "LOG_HOST", "https://logs.sdkhost.example/std_log",
                "NOTICE_RETURN_MODE_ENABLE", "0", "STOVE_DIALOG_YN", "1", "EMAIL_MAX_LENGTH", "50");
        this.config.forEach((k, v) -> {
            if (v == null) {
                config.remove(k);
            } else {
                config.addProperty(k, v);
            }
        });
        return o("GAME_INFO", o("STOVE_GAME_ID", GAME_ID, "STOVE_MARKET_GAME_ID", MARKET_GAME_ID, "STOVE_LAUNCHING_ZONE", "live",
                        "STOVE_SCREEN_ORIENTATION", 1, "STOVE_POLICY_GAME_PUSH", true, "STOVE_POLICY_NIGHT_PUSH", true,
                        "LOGOUT_BUTTON_DISPLAY_STATE", true, "UNREGISTER_BUTTON_DISPLAY_STATE", true, "WITHDRAW_BUTTON_DISPLAY_STATE", true,
                        "PUSH_EXPOSURE_TYPE", "OVERLAP"),
                "STOVE_INFO", o("STOVE_IS_LOGGING", true), "CONFIG_INFO", config);
    }

    private Object init(Ex x) {
        if (!MARKET_GAME_ID.equals(x.p("market_game_id"))) {
            throw fail(10001, "Unknown market_game_id");
        }
        return o("in_app_billing_key", billingKey != null ? billingKey : DEFAULT_BILLING_KEY, "client_key", base64(clientKey.getPublic().getEncoded()),
                "market_type", marketType, "company_id", "FENVOZO", "company_name", "Fenvozo", "company_image", WEB + "/company.png",
                "sms_ad_policy_yn", "N", "accept_overseas_transfer", "Y", "game_start_type", "normal",
                "server_timestamp", String.valueOf(System.currentTimeMillis()));
    }

    // ---- sign-in and accounts ----

    private synchronized Object login(Ex x, Member m, String password) {
        int type = (int) x.n("login_type");
        if (m == null || ((type == 1 || type == 10) && !java.util.Objects.equals(m.password, password))
                || (type == 2 && !graph.owns(password, m.memberId))) {
            throw fail(10102, "Check your account or password.");
        }
        return session(gate(m), null);
    }

    private synchronized Member newMember(Ex x, int type, String id, String password) {
        if (type != 0) {
            requireFreeId(type, id);
        }
        Member m = addMember(type, id, password);
        JsonObject device = x.obj().has("device_info") ? x.obj().getAsJsonObject("device_info") : new JsonObject();
        m.country = device.has("country") ? device.get("country").getAsString() : m.country;
        JsonObject userInfo = x.obj().has("user_info") ? x.obj().getAsJsonObject("user_info") : new JsonObject();
        String email = userInfo.has("email") ? plain(userInfo.get("email").getAsString()) : "";
        if (!email.isEmpty()) {
            m.email = email;
        }
        recordTerms(m, x.obj().get("terms_agreement_list"));
        return m;
    }

    /** 10124 when the id is already taken (e-mail duplicate), else an empty success. */
    private synchronized Object requireFreeId(int type, String id) {
        if (id.isEmpty()) {
            throw fail(10001, "member_id is empty");
        }
        if (find(type, id) != null) {
            throw fail(10124, "This account is already registered.");
        }
        return null;
    }

    private synchronized Object join(Ex x) {
        return session(newMember(x, (int) x.n("join_type"), plain(x.p("member_id")), plain(x.p("password"))), null);
    }

    /** Registers an account; a guest (guest_flag 1, member_no) becomes that account and keeps its number and characters. */
    private synchronized Object register(Ex x) {
        int type = (int) x.n("join_type");
        String id = plain(x.p("member_id")), password = plain(x.p("password"));
        Member guest = members.get(x.n("member_no"));
        if (x.n("guest_flag") != 1 || guest == null || guest.accountType != 0) {
            return session(newMember(x, type, id, password), null);
        }
        requireFreeId(type, id);
        guest.accountType = type;
        guest.memberId = id;
        guest.nickname = id;
        guest.password = password;
        if (type == 1) {
            guest.email = id;
        }
        recordTerms(guest, x.obj().get("terms_agreement_list"));
        return session(guest, null);
    }

    private synchronized Object logout(Ex x) {
        String token = x.header("Authorization");
        if (token != null) {
            tokens.remove(token.trim());
        }
        Token refresh = tokens.get(x.p("refresh_token"));
        if (refresh != null && members.containsKey(refresh.memberNo) && members.get(refresh.memberNo).accountType != 0) {
            tokens.remove(refresh.value);
        }
        return null;
    }

    private synchronized Object refresh(Ex x) {
        Member m = byToken(x.p("refresh_token"), "refresh", 11235);
        return o("access_token", issue("access", m.memberNo, EXPIRES_IN), "expires_in", EXPIRES_IN, "account_info", accountInfo(m, x.p("refresh_token")));
    }

    private synchronized Object heartbeat(Ex x) {
        Member m = auth(x);
        if (m.status.equals("banned")) {
            gate(m);
        }
        return o("server_timestamp", String.valueOf(System.currentTimeMillis()), "access_token", issue("access", m.memberNo, EXPIRES_IN), "expires_in", EXPIRES_IN,
                "notice_info", noticeInfo, "update_info", updateInfo);
    }

    private synchronized Object validCharacter(Ex x) {
        Member m = auth(x);
        long no = x.n("character_no") > 0 ? x.n("character_no") : x.n("nickname_no");
        for (Character c : m.characters) {
            if (c.nicknameNo == no) {
                return o("character_no", c.nicknameNo, "character_name", c.name, "world_id", c.worldId);
            }
        }
        throw fail(10150, "No such character.");
    }

    private synchronized boolean activeRefreshToken(String refreshToken) {
        Token t = tokens.get(refreshToken);
        return t != null && t.kind.equals("refresh") && members.containsKey(t.memberNo) && members.get(t.memberNo).status.equals("active");
    }

    private synchronized Object activate(Member m, String from) {
        if (!m.status.equals(from)) {
            throw fail(10001, "The account is not " + from + ".");
        }
        m.status = "active";
        m.withdrawalDt = null;
        return null;
    }

    private synchronized Object unregister(Ex x) {
        Member m = auth(x);
        m.status = "withdraw";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        m.withdrawalDt = format.format(new Date(System.currentTimeMillis() + 7L * 24 * 3600_000));
        tokens.values().removeIf(t -> t.memberNo == m.memberNo && t.kind.equals("access"));
        return null;
    }

    private synchronized Object tempCode(Ex x) {
        if (x.p("device_id").isEmpty() || x.p("key_hash").isEmpty()) {
            throw fail(10001, "device_id and key_hash are required");
        }
        String code = newId("TC");
        tempCodes.add(code);
        return o("tempcode", code);
    }

    private synchronized Object validAuthCode(Ex x) {
        Long memberNo = appAuthCodes.remove(x.p("authcode"));
        if (memberNo == null) {
            throw fail(11235, "Invalid auth code");
        }
        return o("refresh_token", issue("refresh", memberNo, 30L * 24 * EXPIRES_IN));
    }

    synchronized JsonObject onlineTokens(Member m) {
        return o("context", o("access_token", issue("online", m.memberNo, ONLINE_EXPIRES * 1000), "expire_in", ONLINE_EXPIRES,
                "refresh_token", issue("online_refresh", m.memberNo, 30L * 24 * EXPIRES_IN)));
    }

    // ---- password and e-mail ----

    private synchronized Object checkPassword(Ex x) {
        Member m = auth(x);
        if (m.password == null || !m.password.equals(plain(x.p("password")))) {
            throw fail(10101, "The password does not match.");
        }
        return null;
    }

    private synchronized Object setPassword(Ex x) {
        Member m = auth(x);
        if (x.n("member_no") != m.memberNo || x.p("password").isEmpty()) {
            throw fail(10001, "Invalid member_no or password");
        }
        m.password = plain(x.p("password"));
        m.passwordExpired = false;
        if (!"ALL".equals(x.p("logout_type"))) {
            return o("value", o("game_access_token", issue("game", m.memberNo, EXPIRES_IN)));
        }
        tokens.values().removeIf(t -> t.memberNo == m.memberNo && !t.kind.equals("game"));
        JsonObject s = session(m, null);
        return o("value", o("access_token", s.get("access_token"), "refresh_token", s.get("refresh_token"), "expires_in", EXPIRES_IN,
                "game_access_token", issue("game", m.memberNo, EXPIRES_IN)));
    }

    private synchronized Object findPassword(Ex x) {
        String email = plain(x.p("email"));
        Member m = find(1, email);
        if (m == null) {
            throw fail(10102, "No account with this e-mail.");
        }
        String token = newId("PW");
        mailTokens.put(token, "password:" + m.memberNo);
        mails.add(new String[]{email, "Reset your password", API + "/auth/v2/member/password/reset?token=" + token});
        return null;
    }

    private synchronized Object verifyEmail(Ex x) {
        Member m = auth(x);
        String email = plain(x.p("email"));
        for (Member other : members.values()) {
            if (other != m && other.emailVerified && other.email.equalsIgnoreCase(email)) {
                throw fail(10140, "This e-mail is already in use.");
            }
        }
        String token = newId("EM");
        m.pendingEmail = email;
        mailTokens.put(token, "email:" + m.memberNo + ":" + (System.currentTimeMillis() + 24 * 3600_000L));
        mails.add(new String[]{email, "Verify your e-mail", API + "/auth/v2/member/email/verify?token=" + token});
        return null;
    }

    /** The member a mailed link token ("password" or "email") was for, or null when unknown, expired or used. */
    synchronized Member mailToken(String token, String kind, boolean use) {
        String value = mailTokens.get(token);
        if (value == null || !value.startsWith(kind + ":")) {
            return null;
        }
        String[] parts = value.split(":");
        if (parts.length > 2 && Long.parseLong(parts[2]) < System.currentTimeMillis()) {
            return null;
        }
        if (use) {
            mailTokens.remove(token);
        }
        return members.get(Long.parseLong(parts[1]));
    }

    private synchronized Object certifiedEmail(Member m) {
        long left = 0;
        for (String v : mailTokens.values()) {
            if (v.startsWith("email:" + m.memberNo + ":")) {
                left = Math.max(left, Long.parseLong(v.split(":")[2]) - System.currentTimeMillis());
            }
        }
        return o("email", m.pendingEmail != null && !m.emailVerified ? m.pendingEmail : m.email, "email_verify_yn", yn(m.emailVerified),
                "certified_email", m.emailVerified, "valid_date", left > 0, "expires_in", left);
    }

    private synchronized Object memberInfo(Ex x) {
        auth(x);
        String type = x.p("search_type").toLowerCase();
        JsonArray values = x.obj().has("values") ? x.obj().getAsJsonArray("values") : new JsonArray();
        JsonArray infos = new JsonArray();
        for (JsonElement v : values) {
            for (Member m : members.values()) {
                boolean hit = type.contains("nickname") ? m.characters.stream().anyMatch(c -> (c.nicknameNo + "").equals(v.getAsString()) || c.name.equals(v.getAsString()))
                        : type.contains("member_no") ? (m.memberNo + "").equals(v.getAsString()) : m.memberId.equalsIgnoreCase(v.getAsString());
                if (hit) {
                    infos.add(o("member_no", m.memberNo, "member_id", m.memberId, "account_type", m.accountType, "account_nickname", m.nickname,
                            "profile_img_url", m.profileImgUrl, "country_cd", m.country, "character_info_list", characters(m)));
                }
            }
        }
        return o("account_infos", infos);
    }

    // ---- terms and push ----

    private Object terms(Ex x) {
        if (!x.g(1).equalsIgnoreCase(GAME_ID)) {
            throw fail(10404, "Unknown service_id");
        }
        String country = x.g(3).contains("-") ? x.g(3).substring(x.g(3).indexOf('-') + 1).toUpperCase() : "US";
        JsonArray list = new JsonArray();
        String[][] catalog = {{"SERVICE", "SERVICE_MUST", "Terms of Service", "termsOfService", "N"},
                {"PRIVACY", "PRIVACY_MUST", "Privacy Policy", "privacyPolicy", "N"},
                {"PUSH", "PUSH", "Game notifications", "policyManagement", "Y"},
                {"NIGHTPUSH", "NIGHTPUSH", "Night notifications (21:00-08:00)", "policyManagement", "Y"}};
        for (int i = 0; i < catalog.length; i++) {
            list.add(o("service_id", GAME_ID, "terms_type_id", GAME_ID + "|" + catalog[i][0], "view_country_cd", country, "version", 1,
                    "agree_terms_cd", catalog[i][1], "re_agree_yn", "N", "notice_terms_yn", catalog[i][4], "push_include_yn", catalog[i][4],
                    "terms_contents_seq_no", i + 1, "terms_title", catalog[i][2], "terms_sub_title", "", "lang_cd", x.g(3),
                    "terms_url", WEB + "/terms/game_id/" + GAME_ID + "/" + catalog[i][3], "default_yn", "Y", "sort", i + 1));
        }
        return o("value", o("guest_push_popup_use_yn", "N", "terms_view_type", "PAGE", "view_country_cd", country, "terms_info_list", list));
    }

    private synchronized Object agreeTerms(Ex x) {
        Member m = auth(x);
        if (x.n("member_no") != m.memberNo) {
            throw fail(10001, "member_no does not match the token");
        }
        recordTerms(m, x.obj().get("terms_agreement_list"));
        return null;
    }

    private synchronized Object pushAgree(Ex x) {
        Member m = auth(x);
        if (x.method.equals("POST")) {
            String type = x.p("push_type").toUpperCase(), agree = x.p("agree_yn").toUpperCase();
            if (type.equals("NIGHTPUSH") && agree.equals("Y") && !"Y".equals(m.terms.get(GAME_ID + "|PUSH"))) {
                throw fail(10197, "Agree to game notifications first.");
            }
            m.terms.put(GAME_ID + "|" + type, agree);
            if (type.equals("PUSH") && agree.equals("N")) {
                m.terms.put(GAME_ID + "|NIGHTPUSH", "N");
            }
        }
        JsonArray list = new JsonArray();
        for (String type : new String[]{"PUSH", "NIGHTPUSH"}) {
            list.add(o("terms_type_id", GAME_ID + "|" + type, "view_country_cd", m.country, "agree_yn", m.terms.getOrDefault(GAME_ID + "|" + type, "N"),
                    "agree_dt", System.currentTimeMillis()));
        }
        return o("value", o("service_id", GAME_ID, "country_cd", m.country, "push_terms_agreement_list", list));
    }

    private synchronized Object setServicePush(Ex x) {
        Member m = auth(x);
        m.servicePush = x.g(2).equalsIgnoreCase("true") || x.g(2).equals("1") || x.g(2).equalsIgnoreCase("Y");
        return o("is_active", m.servicePush);
    }

    // ---- links, character transfer, player ids ----

    /** Links the guest (refresh_token) to the target account (access_token): the guest takes the target's sign-in. */
    private synchronized Object linkAccount(Ex x, boolean link) {
        Member guest = byToken(x.p("refresh_token"), "refresh", 11235);
        Member target = byToken(x.p("access_token"), "access", 11236);
        if (guest.accountType != 0 || target == guest) {
            throw fail(10001, "Only a guest account can be linked to another account.");
        }
        if (!link) {
            return o("link_type", "NEW", "delete_character_infos", characters(target));
        }
        members.remove(target.memberNo);
        tokens.values().removeIf(t -> t.memberNo == target.memberNo || t.memberNo == guest.memberNo);
        guest.accountType = target.accountType;
        guest.memberId = target.memberId;
        guest.password = target.password;
        guest.email = target.email;
        guest.emailVerified = target.emailVerified;
        guest.nickname = target.nickname;
        JsonObject s = session(guest, null);
        return o("access_token", s.get("access_token"), "refresh_token", s.get("refresh_token"), "expires_in", EXPIRES_IN,
                "game_access_token", issue("game", guest.memberNo, EXPIRES_IN), "game_first_play_yn",
                s.getAsJsonObject("account_info").get("game_first_play_yn"), "account_info", s.get("account_info"));
    }

    /** Copies the source character onto the target account in the same world (replacing target_character_no). */
    private synchronized Object overwrite(Ex x, boolean apply) {
        Member source = byToken(x.p("source_user_access_token"), "access", 11236);
        Member target = byToken(x.p("target_user_access_token"), "access", 11236);
        String world = x.p("world_id");
        if (!apply) {
            JsonArray list = new JsonArray();
            characters(target).forEach(c -> {
                if (world.isEmpty() || c.getAsJsonObject().get("world_id").getAsString().equals(world)) {
                    list.add(c);
                }
            });
            JsonObject sourceInfo = null;
            for (JsonElement c : characters(source)) {
                if (c.getAsJsonObject().get("nickname_no").getAsLong() == x.n("source_character_no")) {
                    sourceInfo = c.getAsJsonObject();
                }
            }
            return o("value", o("source_character_info", sourceInfo, "target_character_info_list", list));
        }
        Character c = source.characters.stream().filter(k -> k.nicknameNo == x.n("source_character_no")).findFirst()
                .orElseThrow(() -> fail(10150, "No such source character."));
        target.characters.removeIf(k -> k.nicknameNo == x.n("target_character_no"));
        source.characters.remove(c);
        c.memberNo = target.memberNo;
        target.characters.add(c);
        return o("value", o("overwrite_character_info", characters(target).get(target.characters.size() - 1)));
    }

    private synchronized Member playerMember(String playerId) {
        return members.values().stream().filter(m -> playerId.equals(m.playerId)).findFirst().orElse(null);
    }

    private synchronized Object playerIdAuthCode(Ex x) {
        String playerId = x.p("player_id");
        if (playerId.isEmpty()) {
            throw fail(10001, "player_id is empty");
        }
        String code = newId("PA");
        playerIdByAuthCode.put(code, playerId);
        Member m = playerMember(playerId);
        return o("auth_code", code, "link_flag", m != null, "character_info_list", m == null ? new JsonArray() : characters(m));
    }

    private synchronized long playerIdMember(String authCode) {
        String playerId = playerIdByAuthCode.get(authCode);
        if (playerId == null) {
            throw fail(10102, "Invalid auth code");
        }
        Member m = playerMember(playerId);
        return m == null ? -1 : m.memberNo;
    }

    private synchronized Object playerIdJoin(Ex x) {
        String playerId = playerIdByAuthCode.get(x.p("auth_code"));
        if (playerId == null || playerMember(playerId) != null) {
            throw fail(10102, "Invalid or already linked auth code");
        }
        Member m = newMember(x, 0, null, null);
        m.playerId = playerId;
        return session(m, null);
    }

    private synchronized Object playerIdLink(Ex x) {
        Member m = byToken(x.p("refresh_token"), "refresh", 11235);
        if (x.method.equals("GET")) {
            return o("link_flag", m.playerId != null, "player_id", m.playerId);
        }
        String playerId = playerIdByAuthCode.get(x.p("auth_code"));
        if (playerId == null) {
            throw fail(10102, "Invalid auth code");
        }
        Member linked = playerMember(playerId);
        if (linked != null && linked != m) {
            throw fail(10180, "This player id is linked to another account.");
        }
        m.playerId = playerId;
        JsonObject s = session(m, x.p("refresh_token"));
        return o("access_token", s.get("access_token"), "refresh_token", s.get("refresh_token"), "expires_in", EXPIRES_IN,
                "game_access_token", issue("game", m.memberNo, EXPIRES_IN), "player_id", playerId,
                "game_first_play_yn", s.getAsJsonObject("account_info").get("game_first_play_yn"));
    }

    // ---- billing ----

    private synchronized JsonObject findItem(String itemId, String marketItemId) {
        for (JsonObject i : items) {
            if (i.get("item_id").getAsString().equals(itemId) || i.get("market_item_id").getAsString().equals(marketItemId)) {
                return i;
            }
        }
        throw fail(20001, "No such item.");
    }

    private synchronized Object itemList(Ex x) {
        auth(x);
        if (!x.g(1).equals(MARKET_GAME_ID)) {
            throw fail(10001, "Unknown market_game_id");
        }
        JsonArray list = new JsonArray();
        for (JsonObject i : items) {
            JsonObject copy = i.deepCopy();
            copy.addProperty("currency", x.query.getOrDefault("currency", "USD"));
            list.add(copy);
        }
        return o("context", o("item_info", list));
    }

    private synchronized Object itemInfo(Ex x, String itemId, String marketItemId) {
        auth(x);
        JsonObject i = findItem(itemId, marketItemId);
        return o("context", o("item_id", i.get("item_id"), "marketItemID", i.get("market_item_id"), "price", i.get("price"),
                "subscribe_yn", i.get("subscribe_yn"), "itemType", i.get("subscribe_yn").getAsString().equals("Y") ? "subs" : "inapp"));
    }

    private synchronized Object order(Ex x, String kind) {
        Member m = auth(x);
        JsonObject item = findItem("", x.p("market_item_id"));
        Order order = new Order();
        order.orderId = String.valueOf(System.currentTimeMillis() / 1000 * 1000 + orders.size());
        order.kind = kind;
        order.marketItemId = item.get("market_item_id").getAsString();
        order.payload = x.p("payload");
        order.memberNo = m.memberNo;
        order.nicknameNo = x.n("nickname_no");
        order.marketOrderId = x.p("market_order_id");
        order.marketTokenId = x.p("market_token_id");
        order.authCode = kind.equals("mycard") ? newId("MC") : null;
        order.request = x.obj();
        orders.put(order.orderId, order);
        return o("context", o("order_id", order.orderId, "payload", order.payload,
                "authCode", order.authCode));
    }

    /** For each {order_id, member_no}: true while the member's order is placed but not yet confirmed (restorable). */
    private synchronized Object validateOrders(Ex x) {
        Member m = auth(x);
        JsonArray list = x.json != null && x.json.isJsonArray() ? x.json.getAsJsonArray() : new JsonArray();
        JsonObject context = new JsonObject();
        for (JsonElement e : list) {
            String id = e.getAsJsonObject().get("order_id").getAsString();
            Order order = orders.get(id);
            context.addProperty(id, order != null && order.memberNo == m.memberNo && order.state.equals("ordered"));
        }
        return o("context", context);
    }

    /**
     * Confirms an order. A Play receipt (purchaseInfo, base64 JSON) must be signed with the billing key; a restore sends no
     * receipt, only the purchase token, whose purchase Play's lookup gives. Either way the purchase must carry the order id as
     * developerPayload and the order's item. A OneStore receipt (purchaseInfo: the txid, signature: the receipt) must be one
     * OneStore answered as paid for this order.
     */
    private synchronized Object confirmOrder(Ex x) {
        Member m = auth(x);
        Order order = orders.get(x.p("order_id"));
        if (order == null || order.memberNo != m.memberNo) {
            throw fail(20011, "No such order.");
        }
        if (!order.state.equals("ordered")) {
            throw fail(20025, "The order is already confirmed.");
        }
        boolean valid;
        try {
            String receipt = x.p("purchaseInfo").isEmpty() ? null : new String(Base64.getMimeDecoder().decode(x.p("purchaseInfo")), StandardCharsets.UTF_8);
            String json = receipt == null ? StandInBillingService.purchaseJson(x.p("market_token_id")) : receipt;
            JsonObject purchase = json == null || !json.startsWith("{") ? null : JsonParser.parseString(json).getAsJsonObject();
            valid = purchase == null ? receipt != null && IapPlugin.isPaid(order.orderId, receipt, x.p("signature"))
                    : order.orderId.equals(purchase.get("developerPayload").getAsString())
                    && order.marketItemId.equals(purchase.get("productId").getAsString()) && (receipt == null || signed(receipt, x.p("signature")));
        } catch (RuntimeException badReceipt) {
            valid = false;
        }
        if (!valid) {
            throw fail(20030, "Receipt validation failed.");
        }
        order.state = "confirmed";
        order.marketOrderId = x.p("market_order_id");
        order.marketTokenId = x.p("market_token_id");
        return o("context", o("order_id", order.orderId, "payload", order.payload));
    }

    private static boolean signed(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                    Base64.getDecoder().decode(billingKey != null ? billingKey : DEFAULT_BILLING_KEY)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized Object ooapCheck(Ex x) {
        auth(x);
        for (Order order : orders.values()) {
            if (order.kind.equals("ooap") && order.marketOrderId.equals(x.p("market_order_id"))) {
                return o("context", o("order_id", order.orderId));
            }
        }
        throw fail(20011, "No such order.");
    }

    private synchronized Object ooapConfirm(Ex x) {
        Member m = auth(x);
        Order order = orders.get(x.p("order_id"));
        if (order == null || !order.kind.equals("ooap") || order.memberNo != m.memberNo) {
            throw fail(20011, "No such order.");
        }
        if (!order.state.equals("ordered")) {
            throw fail(20025, "The order is already confirmed.");
        }
        String purchase = StandInBillingService.purchaseJson(order.marketTokenId);
        if (purchase == null || !order.marketItemId.equals(JsonParser.parseString(purchase).getAsJsonObject().get("productId").getAsString())) {
            throw fail(20030, "Receipt validation failed.");
        }
        order.state = "confirmed";
        return o("context", o("order_id", order.orderId, "market_order_id", order.marketOrderId, "market_token_id", order.marketTokenId,
                "payload", order.payload));
    }

    // ---- coupon, GDS, friends, profile, stats ----

    private synchronized Object useCoupon(Ex x) {
        Member m = auth(x);
        Coupon c = coupons.get(x.p("coupon_no"));
        if (c == null || !GAME_ID.equals(x.p("game_id"))) {
            throw fail(10404, "No such coupon.");
        }
        if (!c.usedBy.add(m.memberNo + ":" + x.p("character_no"))) {
            throw fail(10409, "This coupon is already used.");
        }
        return o("value", o("coupon_no", c.code, "reward", c.reward));
    }

    private Object gds(Ex x) {
        String nation = x.query.getOrDefault("device_nation", "").toUpperCase();
        if (nation.isEmpty()) {
            return o("res_code", 10001, "res_message", "device_nation is required");
        }
        String lang = x.query.getOrDefault("client_lang", "en").replaceFirst("-.*", "");
        Map<String, String[]> zones = Map.of("KR", new String[]{"Asia/Seoul", "540"}, "TW", new String[]{"Asia/Taipei", "480"},
                "JP", new String[]{"Asia/Tokyo", "540"}, "US", new String[]{"America/New_York", "-300"}, "GB", new String[]{"Europe/London", "0"});
        String[] zone = zones.getOrDefault(nation, new String[]{"Etc/UTC", "0"});
        boolean gdpr = List.of("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
                "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO").contains(nation);
        return o("res_code", 0, "res_message", "success", "res_data", o("is_default", false, "nation", nation,
                "regulation", nation.equals("KR") ? "KOREA" : gdpr ? "GDPR" : "ETC", "timezone", zone[0], "utc_offset", zone[1], "lang", lang));
    }

    synchronized Member online(String token, int code) {
        return byToken(token, "online", code);
    }

    private synchronized Object addFriends(Ex x) {
        Member m = online(x.header("Sg-Param-Access-Token"), 11236);
        JsonArray added = new JsonArray();
        for (JsonElement e : x.json != null && x.json.isJsonArray() ? x.json.getAsJsonArray() : new JsonArray()) {
            long to = e.getAsJsonObject().get("to_member_no").getAsLong();
            if (members.containsKey(to) && to != m.memberNo) {
                friends.computeIfAbsent(m.memberNo, k -> new HashSet<>()).add(to);
                friends.computeIfAbsent(to, k -> new HashSet<>()).add(m.memberNo);
                added.add(e);
            }
        }
        return o("result", "0", "messgae", "success", "value", added);
    }

    private synchronized Object friendList(Ex x) {
        Member m = online(x.header("Sg-Param-Access-Token"), 11236);
        JsonArray list = new JsonArray();
        for (long no : friends.getOrDefault(m.memberNo, Set.of())) {
            Member f = members.get(no);
            if (f != null) {
                list.add(o("member_no", f.memberNo, "nickname", f.nickname, "character_info_list", characters(f)));
            }
        }
        return o("result", "0", "message", "success", "value", list, "pagination", o("total_count", list.size(), "page", 1));
    }

    private static JsonObject fields(JsonObject data, String fields) {
        if (fields == null || fields.isEmpty()) {
            return data;
        }
        JsonObject picked = new JsonObject();
        for (String f : fields.split(",")) {
            if (data.has(f.trim())) {
                picked.add(f.trim(), data.get(f.trim()));
            }
        }
        return picked;
    }

    private synchronized Character character(String no) {
        for (Member m : members.values()) {
            for (Character c : m.characters) {
                if ((c.nicknameNo + "").equals(no)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Member (/profile) and character (/profile/character/{no}) profiles: PUT merges, DELETE clears, GET reads; /other reads many. */
    private synchronized Object profile(Ex x) {
        Member m = online(x.header("Authorization"), 11236);
        JsonArray others = new JsonArray();
        if (x.g(2) != null) {
            for (String no : x.query.getOrDefault(x.g(1) != null ? "characterNos" : "userIds", "").split(",")) {
                Character c = x.g(1) != null ? character(no.trim()) : null;
                Member u = x.g(1) == null && no.trim().matches("\\d+") ? members.get(Long.parseLong(no.trim())) : null;
                if (c != null || u != null) {
                    others.add(o(c != null ? "character_no" : "member_no", no.trim(), "profile", c != null ? c.profile : u.profile));
                }
            }
            return o("value", others);
        }
        Character c = x.g(1) != null ? character(x.g(1)) : null;
        if (x.g(1) != null && (c == null || c.memberNo != m.memberNo)) {
            throw fail(404, "No such character.");
        }
        JsonObject data = c != null ? c.profile : m.profile;
        if (x.method.equals("PUT")) {
            x.obj().entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        } else if (x.method.equals("DELETE")) {
            data.entrySet().clear();
        }
        return o("value", fields(data, x.query.get("fields")));
    }

    private synchronized Object stats(Ex x) {
        Member m = online(x.header("Authorization"), 11236);
        Character c = character(x.g(1));
        if (c == null || c.memberNo != m.memberNo) {
            throw fail(404, "No such character.");
        }
        if (x.method.equals("POST")) {
            x.obj().entrySet().forEach(e -> c.stats.add(e.getKey(), e.getValue()));
        }
        return o("value", fields(c.stats, x.query.getOrDefault("q", "").replaceFirst("^statName=", "")));
    }

    // ---- feed / community API ----

    private synchronized Object feed(Ex x) throws Exception {
        String action = x.g(1);
        if (action.equals("GetOnlineAccessToken")) {
            String mobile = x.p("mobile_access_token").isEmpty() ? String.valueOf(x.header("mauthorization")) : x.p("mobile_access_token");
            return onlineTokens(byToken(mobile, "access", 11236));
        }
        if (action.equals("GetReOnlineAccessToken")) {
            Member m = byToken(x.p("refresh_token"), "online_refresh", 515);
            return o("context", o("access_token", issue("online", m.memberNo, ONLINE_EXPIRES * 1000), "expire_in", ONLINE_EXPIRES,
                    "refresh_token", x.p("refresh_token")));
        }
        String token = x.p("access_token").isEmpty() ? String.valueOf(x.header("Authorization")) : x.p("access_token");
        Member m = online(token, 515);
        String cardNo = x.p("card_no");
        switch (action) {
            case "CreateFeedMedia":
            case "CreateFeedImage": {
                byte[] file = x.files.isEmpty() ? new byte[0] : x.files.values().iterator().next();
                if (file.length == 0) {
                    throw fail(400, "No media file.");
                }
                String temp = cardNo.isEmpty() && x.p("temp_card_no").isEmpty() ? newId("T") : x.p("temp_card_no");
                Media md = upload(file, x.p("media_type").isEmpty() ? "IMAGE" : x.p("media_type"), cardNo.isEmpty() ? temp : cardNo);
                String url = FEED + "/media/" + md.no;
                // The image size is always reported as 0 by 0, because the upload is stored as raw
                // bytes and never decoded or measured.
                return o("context", o("card_no", cardNo, "temp_card_no", temp, "media_no", String.valueOf(md.no), "media_type", md.type,
                        "file_size", file.length, "thumb_url", url, "media_url", url, "img_height", 0, "img_width", 0));
            }
            case "RemoveFeedMedia": {
                Media md = media.get(x.n("media_no"));
                if (md == null) {
                    throw fail(400, "No such media.");
                }
                media.remove(md.no);
                return o("context", o("card_no", cardNo, "temp_card_no", x.p("temp_card_no"), "media_no", String.valueOf(md.no)));
            }
            case "CreateFeed":
            case "UpdateFeed": {
                if (action.equals("UpdateFeed") && !feeds.containsKey(cardNo)) {
                    throw fail(400, "No such card.");
                }
                String no = action.equals("UpdateFeed") ? cardNo : String.valueOf(seq.incrementAndGet());
                JsonObject card = x.json != null && x.json.isJsonObject() ? x.obj().deepCopy() : StandInServer.GSON.toJsonTree(x.form).getAsJsonObject();
                card.remove("access_token");
                card.addProperty("card_no", no);
                card.addProperty("member_no", m.memberNo);
                String temp = x.p("temp_card_no");
                media.values().stream().filter(md -> md.cardNo.equals(temp)).forEach(md -> md.cardNo = no);
                feeds.put(no, card);
                return o("context", o("card_no", no, "temp_card_no", temp));
            }
            case "FeedInfo": {
                JsonObject card = feeds.get(cardNo);
                if (card == null) {
                    throw fail(400, "No such card.");
                }
                JsonObject info = card.deepCopy();
                JsonArray list = new JsonArray();
                media.values().stream().filter(md -> md.cardNo.equals(cardNo)).forEach(md -> list.add(o("media_no", md.no, "media_type", md.type,
                        "media_url", FEED + "/media/" + md.no, "preview_url", FEED + "/media/" + md.no)));
                info.add("media_list", list);
                return o("context", info);
            }
            case "TagGroupInfo": {
                Set<String> tags = new java.util.TreeSet<>();
                feeds.values().forEach(f -> {
                    for (String t : (f.has("tag") ? f.get("tag").getAsString() : "").split("[,#\\s]+")) {
                        if (!t.isEmpty()) {
                            tags.add(t);
                        }
                    }
                });
                return o("context", o("tag_group_key", x.p("tag_group_key"), "tag_group_type", 0, "tag_group_name", x.p("tag_group_key"),
                        "tag_list", tags, "display_type", 0, "display_order", 1));
            }
            case "UrlPreview":
                return o("context", Pages.preview(x.p("url")));
            default:
                throw fail(400, "Unknown action " + action);
        }
    }

    synchronized Media upload(byte[] bytes, String type, String cardNo) {
        Media md = new Media();
        md.no = seq.incrementAndGet();
        md.bytes = bytes;
        md.type = type;
        md.cardNo = cardNo;
        media.put(md.no, md);
        return md;
    }

    private synchronized Object characterImage(Ex x) {
        Member m = online(x.p("access_token"), 515);
        Character c = character(x.p("nickname_no"));
        byte[] file = x.files.get("profile_img");
        if (c == null || c.memberNo != m.memberNo || file == null || file.length == 0) {
            throw fail(400, "Invalid character or image.");
        }
        c.profileImgUrl = FEED + "/media/" + upload(file, "IMAGE", "profile:" + c.nicknameNo).no;
        return o("context", o("nickname_no", c.nicknameNo, "profile_img_url", c.profileImgUrl));
    }
}
