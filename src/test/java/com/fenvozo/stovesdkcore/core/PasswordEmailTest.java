/*
 * Walks one signed-in e-mail member through apis 33, 34, 105 and 106 in a fixed order. It checks
 * the return codes the game sees and the side effects on the Platform member, namely its password
 * field and the mails list. The order matters: the password change at 33 issues new tokens that
 * the later calls keep using. Each mail check reads the last entry of p.mails, so it must follow
 * the call that sent that mail.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

/** Password change (api 33), reset mail (34), verification mail (105) and certified e-mail info (106). */
@RunWith(RobolectricTestRunner.class)
public class PasswordEmailTest {

    @Test
    public void passwordAndEmail() throws Exception {
        Platform p = AccountSteps.platform();
        Platform.Member m = AccountSteps.member(p, "mail@play.example", "secret11");
        GameHost host = GameHost.start("0 {}");
        host.await(0);
        AccountSteps.emailLogin(host, "mail@play.example", "secret11");

        assertEquals(39016, host.call(33, "{\"current_password\":\"secret11\",\"new_password\":\"short\"}").getInt("return_code"));
        // A too-short new password is rejected on the device: no request containing check_password
        // reaches the server.
        assertFalse(host.server.requests.stream().anyMatch(r -> r.contains("check_password")));
        assertEquals(10101, host.call(33, "{\"current_password\":\"wrong111\",\"new_password\":\"newpass22\"}").getInt("return_code"));
        // A wrong current password leaves the member's stored password unchanged.
        assertEquals("secret11", m.password);

        JSONObject changed = host.call(33, "{\"current_password\":\"secret11\",\"new_password\":\"newpass22\",\"logout_of_all_game\":\"Y\"}");
        assertEquals(0, changed.getInt("return_code"));
        assertFalse(changed.getString("game_access_token").isEmpty());
        assertEquals("newpass22", m.password);

        assertEquals(10102, host.call(34, "{\"email\":\"nobody@play.example\"}").getInt("return_code"));
        assertEquals(0, host.call(34, "{\"email\":\"mail@play.example\"}").getInt("return_code"));
        // Each sent mail is recorded as an array whose element 0 is the recipient address.
        assertEquals("mail@play.example", p.mails.get(p.mails.size() - 1)[0]);

        // the session keeps working with the tokens the password change issued
        assertEquals(39017, host.call(105, "{\"email\":\"not-an-address\"}").getInt("return_code"));
        assertEquals(0, host.call(105, "{\"email\":\"new@play.example\"}").getInt("return_code"));
        assertEquals("new@play.example", p.mails.get(p.mails.size() - 1)[0]);
        JSONObject info = host.call(106, "{}");
        assertEquals(0, info.getInt("return_code"));
        assertEquals("new@play.example", info.getString("email"));
        assertFalse(info.getBoolean("certified_email"));
        assertTrue(info.getBoolean("valid_date"));
        assertEquals(0, host.call(106, "{\"version\":3}").getInt("return_code"));
        // With version 3, the request goes to the v3 certified_email path keyed by the member
        // number.
        assertTrue(host.server.requests.get(host.server.requests.size() - 1).contains("/auth/v3/certified_email/member_no/" + m.memberNo));

        // a hyphen is one of the allowed symbols
        assertEquals(0, host.call(33, "{\"current_password\":\"newpass22\",\"new_password\":\"new-pass33\"}").getInt("return_code"));
        assertEquals("new-pass33", m.password);
    }
}
