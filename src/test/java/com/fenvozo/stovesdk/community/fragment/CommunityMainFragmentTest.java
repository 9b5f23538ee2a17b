/*
 * Drives api 4 with several ui_num values on a game signed in through OnlineAccessTokenTest.login.
 * It compares the URLs the community WebView loads, and the media the platform records, with the
 * member and character the platform holds. open invokes the api and waits until either the feed
 * WebView appears or a new result arrives. It returns the loaded URL after pressing the close
 * button, or null when only a result came. Each open is followed by assertResult, which takes the
 * next api 4 result.
 */
package com.fenvozo.stovesdk.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.feed.OnlineAccessTokenTest;
import com.fenvozo.stovesdk.feed.R;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.Collectors;

import standin.Platform;

/** LaunchUI 200-206: the community window with the online token, media and profile image uploads. */
@RunWith(RobolectricTestRunner.class)
public class CommunityMainFragmentTest {
    /**
     * Set at the start of the test; open, web and image all read it.
     */
    private GameHost host;

    /** Launches the ui and, when the community window opens, returns its URL and closes it with its button. */
    private String open(String launch) throws Exception {
        // Counted before invoking, so results already in the list cannot end the wait.
        int before = host.activity.results.size();
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject(launch));
        GameHost.idleUntil(() -> web() != null || host.activity.results.size() > before, "the community or a result");
        if (web() == null) {
            return null;
        }
        String url = shadowOf(web()).getLastLoadedUrl();
        // The next open checks for the WebView at once, so the window is closed here; otherwise a
        // leftover one would count.
        host.activity.getWindow().getDecorView().findViewById(R.id.btnClose).performClick();
        return url;
    }

    private WebView web() {
        return host.activity.getWindow().getDecorView().findViewById(R.id.webview_feed);
    }

    private void assertResult(int ui, int code) {
        JSONObject result = host.await(4);
        assertEquals(ui, result.optInt("ui_num"));
        // Puts the whole result in the failure message.
        assertEquals(result.toString(), code, result.optInt("return_code"));
    }

    /**
     * Writes a size-by-size PNG under the app's files dir. With size 0 nothing is written and the
     * file stays empty.
     */
    private File image(String name, int size) throws Exception {
        File file = new File(host.activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (size > 0) {
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    @Test
    public void opensCommunityAndUploadsMedia() throws Exception {
        host = OnlineAccessTokenTest.login("community@test.example", "Hero");
        Platform p = host.server.platform;
        Platform.Member member = p.member("community@test.example");
        Platform.Character hero = member.characters.get(0);
        String community = "https://sdkweb.sdkhost.example/community/";

        // 200: the home page, signed in with a fresh online token in its cookies
        assertEquals(community + "home", open("{\"ui_num\":200}"));
        assertResult(200, 0);
        // The token the SDK stored must be one the platform issued as "online", and it must be set
        // as the page's authorization cookie.
        String token = QosFeedPreference.getFeedAccessToken(host.activity);
        assertEquals("online", p.tokens.get(token).kind);
        assertTrue(CookieManager.getInstance().getCookie(community + "home").contains("authorization=" + token));
        // a type key is looked up on the server; an unknown one falls back to the home page
        assertEquals(community + "write", open("{\"ui_num\":200,\"community_type_key\":\"community_write\"}"));
        assertResult(200, 0);
        assertEquals(community + "home", open("{\"ui_num\":200,\"community_type_key\":\"nothing\"}"));
        assertResult(200, 0);
        // 201: board and read / write tags
        assertEquals(community + "home?board_key=guild&r_tag=a,b&w_tag=c",
                open("{\"ui_num\":201,\"tagGroupKey\":\"guild\",\"extensionTag\":{\"read\":[\"a\",\"b\"],\"write\":[\"c\"]}}"));
        assertResult(201, 0);
        // 206: the own guest book, and another member's
        assertEquals(community + "guestbook?member_no=" + member.memberNo + "&nickname_no=" + hero.nicknameNo, open("{\"ui_num\":206}"));
        assertResult(206, 0);
        // A given member_no and nickname_no go into the URL as passed, in place of the player's
        // own member and character.
        assertEquals(community + "guestbook?member_no=7&nickname_no=8", open("{\"ui_num\":206,\"member_no\":\"7\",\"nickname_no\":\"8\"}"));
        assertResult(206, 0);

        // 202 / 204: the files go up to one temporary card, then the writing page opens with it
        File shot = image("shot.png", 8);
        String url = open("{\"ui_num\":202,\"image\":\"" + shot + "\"}");
        // 13 is the length of "temp_card_no=", so this takes the card number after it; the next
        // assertion checks the whole URL.
        String temp = url.substring(url.indexOf("temp_card_no=") + 13);
        assertEquals(community + "write?temp_card_no=" + temp, url);
        assertResult(202, 0);
        url = open("{\"ui_num\":204,\"media\":[{\"type\":\"IMAGE\",\"path\":\"" + shot + "\"},{\"type\":\"IMAGE\",\"path\":\"" + shot + "\"}]}");
        String temp2 = url.substring(url.indexOf("temp_card_no=") + 13);
        assertResult(204, 0);
        // 202 sent one image to its card. 204 sent two non-empty media to its own card, even
        // though the same file was listed twice.
        assertEquals(1, p.media.values().stream().filter(m -> m.cardNo.equals(temp)).count());
        assertEquals(2, p.media.values().stream().filter(m -> m.cardNo.equals(temp2) && m.bytes.length > 0).count());
        // A missing image path opens no window and gives a 39002 result.
        assertEquals(null, open("{\"ui_num\":202,\"image\":\"/no/such.png\"}"));
        assertResult(202, 39002);

        // 205: the character's profile image
        JSONObject uploaded = host.call(4, "{\"ui_num\":205,\"path\":\"" + image("face.png", 8) + "\"}");
        assertEquals(0, uploaded.getInt("return_code"));
        // context is a JSON string inside the result and is parsed again. The upload is recorded
        // under the card "profile:" followed by the character's nickname number.
        assertEquals(hero.profileImgUrl, new JSONObject(uploaded.getString("context")).getString("profile_img_url"));
        assertTrue(p.media.values().stream().map(m -> m.cardNo).collect(Collectors.toList()).contains("profile:" + hero.nicknameNo));
        assertEquals(39002, host.call(4, "{\"ui_num\":205,\"path\":\"/no/face.png\"}").getInt("return_code"));
        // the server's refusal (an empty image) reaches the game with its own code
        assertEquals(400, host.call(4, "{\"ui_num\":205,\"path\":\"" + image("empty.png", 0) + "\"}").getInt("return_code"));
    }
}
