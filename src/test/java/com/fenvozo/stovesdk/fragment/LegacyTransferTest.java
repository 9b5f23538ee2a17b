/*
 * Tests the legacy account transfer through api 30. The test registers a legacy account on the
 * platform and writes the matching login file through QurareFile. The web view must load the
 * transfer page with that ticket in a header. The test then plays the page's part: it asks the JS
 * bridge for the ticket and reads it back from the callback URL. It posts the ticket to the
 * transfer server and hands the returned session to finishedTransfer. The login must map to the
 * legacy member, delete the file, and accept a character.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.AccountSteps;
import com.fenvozo.stovesdkcore.data.qurare.LoginInfoResult;
import com.fenvozo.stovesdkcore.data.qurare.QurareFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Platform;

/** The legacy account transfer page (api 30) gets the device's legacy login and ends in a session. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTransferTest {

    @Test
    public void transferPageSignsInTheLegacyAccount() throws Exception {
        Platform p = AccountSteps.platform();
        // The ticket and member number registered here match the values written to the device file
        // below.
        p.addLegacyAccount("777", "TICKET-777", "old-id", "OldNick");
        Application app = RuntimeEnvironment.getApplication();
        LoginInfoResult legacy = new LoginInfoResult();   // the file the legacy app left on the device
        legacy.setLogin_type(1);
        legacy.setMember_no(777);
        legacy.setNickname("OldNick");
        legacy.setTransfer_token("TICKET-777");
        QurareFile.overwriteLoginInfo(app, legacy);
        GameHost host = GameHost.start("0 {}", "30 {}");
        host.await(0);

        StoveActivity screen = host.screen(StoveActivity.class);
        WebView page = screen.findViewById(R.id.webview);
        // The page load must send the device file's transfer token in a transfer_token header.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/transfer/palmple"));
        assertEquals("TICKET-777", shadowOf(page).getLastAdditionalHttpHeaders().get("transfer_token"));

        // the page's script asks the bridge for the legacy ticket ...
        StoveJSBridge bridge = (StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD);
        bridge.invoke("getPalmpleTicket", "", "cb1");
        // The bridge answers by loading a javascript: URL that calls StoveJSBridge.callback with
        // the request id "cb1".
        GameHost.idleUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:StoveJSBridge.callback(\"cb1\""), "the ticket callback");
        String callback = shadowOf(page).getLastLoadedUrl();
        // The answer starts right after ", null, ", which is 8 characters, and stops before the
        // last character, the closing parenthesis.
        String answer = callback.substring(callback.indexOf(", null, ") + 8, callback.length() - 1);
        // The answer is a quoted JSON string. Wrapping it as {"v":answer} lets JSONObject unescape
        // it, and the unescaped text is then parsed as the ticket object.
        JSONObject ticketJson = new JSONObject(new JSONObject("{\"v\":" + answer + "}").getString("v"));
        assertEquals(777, ticketJson.getLong("member_no"));

        // ... posts it to the transfer server and hands the session it got to the SDK
        HttpURLConnection post = (HttpURLConnection) new URL("https://sdkweb.sdkhost.example/transfer/palmple/login").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(ticketJson.toString().getBytes(StandardCharsets.UTF_8));
        }
        String session = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The posted response body is passed unchanged to the bridge as the session.
        bridge.invoke("finishedTransfer", session, "cb2");

        JSONObject login = host.await(30);
        assertEquals(0, login.getInt("return_code"));
        // The legacy member number comes back as p_member_no, and the platform member records it
        // as its legacyMemberNo.
        assertEquals("777", login.getJSONObject("login_info").getString("p_member_no"));
        long memberNo = login.getJSONObject("login_info").getLong("member_no");
        assertEquals("777", p.members.get(memberNo).legacyMemberNo);
        // A finished transfer removes the legacy login file from the device.
        assertFalse(QurareFile.existLoginInfo(app));
        assertEquals(0, AccountSteps.setCharacter(host, p.addCharacter(memberNo, "w1", "Hero")).getInt("return_code"));
    }
}
