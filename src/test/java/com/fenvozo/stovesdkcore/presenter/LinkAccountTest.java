/*
 * Runs a guest-to-e-mail account link end to end: with character transfer switched off, api 36
 * type 2 opens the e-mail screen, the test types the target's credentials, confirms the overwrite
 * warning and checks the result. Unlike a transfer, the guest's member number survives and the
 * e-mail member is deleted from the Platform.
 */
package com.fenvozo.stovesdkcore.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.AccountSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Platform;

/** A guest links to an e-mail account on the e-mail screen (api 36 type 2; the config links accounts, not characters). */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountTest {

    @Test
    public void guestLinksToTheEmailAccount() throws Exception {
        Platform p = AccountSteps.platform();
        // TRANSFER_CHARACTER of "0" makes api 36 take the link path instead of the character
        // transfer.
        p.config.put("TRANSFER_CHARACTER", "0");
        Platform.Member target = AccountSteps.member(p, "link@play.example", "secret11");
        // The target owns a character so the link check has one to list as lost.
        p.addCharacter(target.memberNo, "w1", "Old");
        GameHost host = GameHost.start("0 {}", "16 {}");
        AccountSteps.agreeTerms(host);
        long guestNo = host.await(16).getJSONObject("login_info").getLong("member_no");
        Platform.Character hero = p.addCharacter(guestNo, "w1", "Hero");
        AccountSteps.setCharacter(host, hero);

        StoveSdk.getInstance().invoke(host.activity, 36, new JSONObject("{\"account_type\":2}"));
        StoveActivity screen = host.screen(StoveActivity.class);
        View root = screen.findViewById(R.id.palmple_container);
        List<EditText> fields = AccountSteps.views(root, EditText.class);
        // The first text field takes the e-mail and the second the password; the test depends on
        // that view order.
        fields.get(0).setText("link@play.example");
        fields.get(1).setText("secret11");
        // The confirm button is found by its label, matched against the string resource.
        Button login = AccountSteps.views(root, Button.class).stream()
                .filter(b -> b.getText().toString().equals(screen.getString(R.string.settingswitchregular_ui_button_confirm))).findFirst().get();
        assertTrue(login.isEnabled());
        login.performClick();

        // the link check lists the e-mail account's character that linking deletes; the user links anyway
        com.fenvozo.stovesdkcore.core.SignIn.shown(screen, com.fenvozo.stovesdk.fragment.ConnectOverwriteFragment.class);
        screen.findViewById(R.id.bt_confirm).performClick();
        AccountSteps.confirm(AccountSteps.confirm(null));

        JSONObject linked = host.await(36);
        assertEquals(0, linked.getInt("return_code"));
        // register_info keeps the guest's number while taking the e-mail as member_id, and the
        // target member no longer exists.
        assertEquals(guestNo, linked.getJSONObject("register_info").getLong("member_no"));
        assertEquals("link@play.example", linked.getJSONObject("register_info").getString("member_id"));
        assertFalse(p.members.containsKey(target.memberNo));
        assertEquals(1, p.members.get(guestNo).accountType);
        assertTrue(host.server.requests.stream().anyMatch(r -> r.contains("/member/v3/link_account/check")));
        // the guest's character stays and the session works with the tokens the link issued
        assertEquals(0, AccountSteps.setCharacter(host, hero).getInt("return_code"));
    }
}
