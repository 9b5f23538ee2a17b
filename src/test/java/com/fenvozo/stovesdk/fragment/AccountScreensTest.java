/*
 * Drives the settings account screens for a signed-in e-mail member who has a character. Settings
 * are opened through invoke api 4 with ui_num 4, then the account manager row. Tapping the e-mail
 * button leads to a form that sends a verification mail to a new address, and the platform's last
 * mail must go there. On the password screen a wrong current password is refused and leaves the
 * stored password unchanged. The right one unlocks the new-password fields, and the change ends in
 * result event 1001. Each screen shows up asynchronously, so every step waits with
 * GameHost.idleUntil.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.Platform;

/** On the settings' account screens: verification mail and password change with the current password. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void verifyEmailAndChangePassword() throws Exception {
        Platform p = AccountSteps.platform();
        Platform.Member m = AccountSteps.member(p, "acct@play.example", "secret11");
        Platform.Character hero = p.addCharacter(m.memberNo, "w1", "Hero");
        GameHost host = GameHost.start("0 {}");
        host.await(0);
        AccountSteps.emailLogin(host, "acct@play.example", "secret11");
        AccountSteps.setCharacter(host, hero);
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":4}"));
        StoveActivity screen = host.screen(StoveActivity.class);
        // All later lookups by view class start from this container, so they only see the SDK
        // screen's content.
        View root = screen.findViewById(R.id.palmple_container);
        GameHost.idleUntil(() -> screen.findViewById(R.id.ll_account_manager) != null, "the settings screen");
        screen.findViewById(R.id.ll_account_manager).performClick();

        // The account screen is recognised by a button whose label is the member's e-mail address.
        GameHost.idleUntil(() -> AccountSteps.views(root, android.widget.Button.class).stream().anyMatch(b -> b.getText().toString().equals("acct@play.example")), "the account screen");
        AccountSteps.button(root, "acct@play.example").performClick();
        // Exactly one EditText marks the e-mail screen, which is why get(0) below is the address
        // field.
        GameHost.idleUntil(() -> AccountSteps.views(root, EditText.class).size() == 1, "the e-mail screen");
        AccountSteps.views(root, EditText.class).get(0).setText("verify@play.example");
        AccountSteps.button(root, screen.getString(R.string.accountemail_ui_button_send)).performClick();
        AccountSteps.confirm(null);
        // Each entry of p.mails is an array whose first element is the recipient, and the newest
        // mail is last.
        assertEquals("verify@play.example", p.mails.get(p.mails.size() - 1)[0]);

        String passwordButton = screen.getString(R.string.accountsetting_ui_button_password);
        GameHost.idleUntil(() -> AccountSteps.views(root, android.widget.Button.class).stream().anyMatch(b -> b.getText().toString().equals(passwordButton)), "the account screen again");
        AccountSteps.nextTap();
        AccountSteps.button(root, passwordButton).performClick();
        // Three EditTexts make up the password screen: index 0 is the current password, and 1 and
        // 2 take the new one twice.
        GameHost.idleUntil(() -> AccountSteps.views(root, EditText.class).size() == 3, "the password screen");
        List<EditText> fields = AccountSteps.views(root, EditText.class);
        String check = screen.getString(R.string.accountpassword_ui_button_confirm);
        fields.get(0).setText("wrong111");
        AccountSteps.button(root, check).performClick();
        AccountSteps.confirm(null);   // the current password does not match
        // A mismatched current password must not change the member's stored password.
        assertEquals("secret11", m.password);

        AccountSteps.nextTap();
        fields.get(0).setText("secret11");
        AccountSteps.button(root, check).performClick();
        // The same three views stay in place, so the fields list read earlier is reused once the
        // new-password step shows.
        GameHost.idleUntil(() -> fields.get(1).isShown(), "the new password step");
        fields.get(1).setText("newpass22");
        fields.get(2).setText("newpass22");
        AccountSteps.nextTap();
        AccountSteps.button(root, screen.getString(R.string.passwordreset_ui_button_confirm)).performClick();
        AccountSteps.confirm(ShadowAlertDialog.getLatestAlertDialog());
        // Event 1001 in the activity's results marks the finished password change, so the checks
        // below run after it.
        GameHost.idleUntil(() -> host.activity.results.stream().anyMatch(r -> r.contains("\"event_id\":1001")), "the password change result");
        assertEquals("newpass22", m.password);
        // Beyond the changed password, the last result must carry a non-empty game access token.
        assertFalse(host.activity.results.get(host.activity.results.size() - 1).contains("\"game_access_token\":\"\""));
    }
}
