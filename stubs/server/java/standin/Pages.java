// Stand-in for the platform's web side: the plain HTML pages the SDK's web views open (sdkweb pages, popup
// notices, ad banners, offerwall, community, withdraw, password and e-mail links, the legacy transfer page,
// MyCard's pay page, the feed web), uploaded media, and the patch CDN (files of the patch folder as they are).
package standin;

import static standin.StandInServer.RAW;
import static standin.StandInServer.RET;
import static standin.StandInServer.fail;
import static standin.StandInServer.o;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Ex;
import standin.StandInServer.Resp;

final class Pages {

    private Pages() {
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Resp notFound() {
        return new Resp(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** JS that lets a page call the SDK's bridge and receive its callbacks (StoveJSBridge.callback(id, error, value)). */
    private static final String BRIDGE = "<script>var StoveJSBridge={cbs:{},callback:function(id,e,v){var f=this.cbs[id];if(f)f(e,v);}};"
            + "function call(a,d,f){StoveJSBridge.cbs[a]=f;if(window._StoveJSBridge)_StoveJSBridge.invoke(a,d,a);}"
            + "function show(t){document.getElementById('msg').textContent=t;}</script><p id=\"msg\"></p>";

    static void register(StandInServer s) {
        Platform p = s.platform;
        String[][] pages = {{"/event/list/market_game_id/[^/]+/screen/\\w+", "Events"}, {"/external/help/game_id/[^/]+", "Help"},
                {"/inquiry/game_id/[^/]+", "Inquiry"}, {"/coupon/input/game_id/[^/]+", "Coupon"}, {"/notice/game_id/[^/]+", "Game news"},
                {"/freecharge/view/game_id/[^/]+/screen/\\w+", "Free charge"}, {"/invite/page\\.html", "Invite friends"},
                {"/terms/(?:game|company)_id/[^/]+/\\w+", "Terms"}, {"/exitpopup/view/market_game_id/[^/]+/screen/\\w+", "More games"},
                {"/v2/terms/policy_management_usable/game_id/[^/]+", "Policy management"}, {"/community/(?:home|write|guestbook)", "Community"},
                {"m-prm\\.portal\\.example/", "Offerwall"}, {"member\\.portal\\.example/withdraw/info", "Withdraw your account"}};
        for (String[] page : pages) {
            // Each page in this table answers only with a placeholder that names the requested
            // host and path. None of the real page's content, forms or scripts are served, so a
            // test can check which URL a web view opened but not what the page would show.
            s.on("GET", page[0], RAW, x -> Resp.html(page[1], "<p>" + esc(x.host + x.he.getRequestURI()) + "</p>"));
        }
        s.on("GET", "/popup/notice/(\\d+)", RAW, x -> p.popupNotices.stream().filter(n -> n.get("notice_seq").getAsString().equals(x.g(1)))
                .findFirst().<Object>map(n -> Resp.html(esc(n.get("notice_title").getAsString()), "<p>Notice " + x.g(1) + "</p>")).orElse(notFound()));
        s.on("GET", "api\\.portal\\.example/ads/banner/(\\d+)", RAW, x -> p.banners.stream().filter(b -> b.get("event_no").getAsString().equals(x.g(1)))
                .findFirst().<Object>map(b -> Resp.html("Event " + x.g(1), "<p>Banner " + x.g(1) + "</p>")).orElse(notFound()));
        s.on("GET", "/media/(\\d+)", RAW, x -> {
            Platform.Media md = p.media.get(Long.parseLong(x.g(1)));
            return md == null ? notFound() : new Resp(200, "application/octet-stream", md.bytes);
        });
        s.on("GET", "/patch/(.+)", RAW, x -> patchFile(s.patchDir, x.g(1)));
        s.on("*", "/auth/v2/password", RAW, x -> changePassword(p, x));
        s.on("*", "/auth/v2/member/password/reset", RAW, x -> resetPassword(p, x));
        s.on("GET", "/auth/v2/member/email/verify", RAW, x -> {
            Platform.Member m = p.mailToken(x.p("token"), "email", true);
            if (m == null || m.pendingEmail == null) {
                return Resp.html("Link expired", "<p>This link is no longer valid.</p>");
            }
            m.email = m.pendingEmail;
            m.emailVerified = true;
            return Resp.html("E-mail verified", "<p>" + esc(m.email) + " is verified.</p>");
        });
        s.on("GET", "www\\.mycard520\\.com\\.tw/MyCardPay", RAW, x -> myCard(p, x.p("authCode")));
        s.on("GET", "/transfer/palmple", RAW, x -> Resp.html("Account transfer", BRIDGE + "<script>call('getPalmpleTicket','',function(e,v){"
                + "if(e){show('No legacy account on this device.');return;}var t=typeof v=='string'?JSON.parse(v):v;"
                + "fetch('/transfer/palmple/login',{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify(t)})"
                + ".then(function(r){return r.json();}).then(function(r){if(r.return_code==0)call('finishedTransfer',JSON.stringify(r),function(){});"
                + "else show(r.return_message);});});</script>"));
        s.on("POST", "/transfer/palmple/login", RET, x -> transfer(p, x));
        s.on("GET", "qos\\.gamesvc\\.example/([^/]+)/feeds/(.*)", RAW, x -> feedPage(p, x));
    }

    private static Object patchFile(File dir, String path) throws Exception {
        if (dir == null) {
            return notFound();
        }
        File f = new File(dir, path).getCanonicalFile();
        if (!f.getPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
            return notFound();
        }
        return new Resp(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static Object changePassword(Platform p, Ex x) {
        Platform.Member m;
        try {
            m = p.byToken(x.p("token"), "web", 11236);
        } catch (StandInServer.Fail expired) {
            return Resp.html("Link expired", "<p>Open the password change again.</p>");
        }
        if (x.method.equals("POST") && !x.p("password").isEmpty()) {
            m.password = x.p("password");
            m.passwordExpired = false;
            return Resp.html("Password changed", "<p>Your password has been changed.</p>");
        }
        return Resp.html("Change password", "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + esc(x.p("token"))
                + "\"><input type=\"password\" name=\"password\"><button type=\"submit\">Change</button></form>");
    }

    private static Object resetPassword(Platform p, Ex x) {
        boolean post = x.method.equals("POST") && !x.p("password").isEmpty();
        Platform.Member m = p.mailToken(x.p("token"), "password", post);
        if (m == null) {
            return Resp.html("Link expired", "<p>This link is no longer valid.</p>");
        }
        if (post) {
            m.password = x.p("password");
            return Resp.html("Password changed", "<p>Sign in with your new password.</p>");
        }
        return Resp.html("Reset password", "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + esc(x.p("token"))
                + "\"><input type=\"password\" name=\"password\"><button type=\"submit\">Reset</button></form>");
    }

    /** MyCard's pay page: answers unpaid unless the test marked the order paid (then the order is confirmed). */
    private static Object myCard(Platform p, String authCode) {
        Platform.Order order;
        synchronized (p) {
            order = p.orders.values().stream().filter(o -> authCode.equals(o.authCode)).findFirst().orElse(null);
            if (order != null && order.myCardPaid) {
                order.state = "confirmed";
            }
        }
        if (order == null) {
            return Resp.html("MyCard", "<p>Unknown payment.</p>");
        }
        JsonObject result = order.myCardPaid ? o("returnCode", "0", "returnMessage", "Success", "orderId", order.orderId)
                : o("returnCode", "1", "returnMessage", "The payment is not completed.", "orderId", order.orderId);
        String json = StandInServer.GSON.toJson(result);
        return Resp.html("MyCard", BRIDGE + "<p>Order " + esc(order.orderId) + ": " + esc(result.get("returnMessage").getAsString())
                + "</p><script>call('closeCommunity',JSON.stringify(JSON.stringify(" + json + ")),function(){});</script>");
    }

    /** Exchanges a legacy ticket ({transfer_token, member_no, login_type}) for a session of the account linked to it. */
    private static Object transfer(Platform p, Ex x) {
        synchronized (p) {
            String[] legacy = p.legacyAccounts.get(x.p("member_no"));
            if (legacy == null || !legacy[0].equals(x.p("transfer_token"))) {
                throw fail(10102, "Invalid transfer ticket.");
            }
            Platform.Member m = p.members.values().stream().filter(k -> x.p("member_no").equals(k.legacyMemberNo)).findFirst().orElse(null);
            if (m == null) {
                m = p.addMember(0, null, null);
                m.legacyMemberNo = x.p("member_no");
                m.nickname = legacy[2];
            }
            JsonObject session = p.session(p.gate(m), null);
            session.addProperty("p_member_no", x.p("member_no"));
            session.addProperty("p_member_id", legacy[1]);
            session.addProperty("p_nickname", legacy[2]);
            return session;
        }
    }

    /** Feed web: the game's cards, a member's timeline (timeline/{member_no}) or a tag search (tags?query=). */
    private static Object feedPage(Platform p, Ex x) {
        StringBuilder body = new StringBuilder();
        String query = x.query.getOrDefault("query", "");
        Matcher timeline = Pattern.compile("timeline/(\\d+)").matcher(x.g(2));
        synchronized (p) {
            for (JsonObject card : p.feeds.values()) {
                String text = card.has("content") ? card.get("content").getAsString() : "";
                String tags = card.has("tag") ? card.get("tag").getAsString() : "";
                if ((timeline.find(0) && !card.get("member_no").getAsString().equals(timeline.group(1)))
                        || (!query.isEmpty() && !tags.contains(query) && !text.contains(query))) {
                    continue;
                }
                body.append("<div class=\"card\" id=\"").append(esc(card.get("card_no").getAsString())).append("\"><h2>")
                        .append(esc(card.has("title") ? card.get("title").getAsString() : "")).append("</h2><p>").append(esc(text)).append("</p></div>");
            }
        }
        return Resp.html("Feeds", body.length() == 0 ? "<p>No cards.</p>" : body.toString());
    }

    /** Link preview for a URL: its page title, og:description and og:image. */
    static JsonObject preview(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            String html;
            try (InputStream in = c.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return o("url", url, "title", find(html, "<title>([^<]*)</title>"),
                    "description", find(html, "<meta[^>]+property=\"og:description\"[^>]+content=\"([^\"]*)\""),
                    "image", find(html, "<meta[^>]+property=\"og:image\"[^>]+content=\"([^\"]*)\""));
        } catch (Exception e) {
            throw fail(400, "Cannot read " + url);
        }
    }

    private static String find(String html, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1).trim() : "";
    }
}
