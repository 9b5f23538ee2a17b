/*
 * From the settings screen, a guest connects to an e-mail account that already has a character in
 * world w1. The test starts as a guest through api 16, gives it a character and opens settings
 * through api 4. It taps connect-character, picks the e-mail sign-in and enters the account's
 * credentials. On the overwrite screen it keeps the account's character. The api 4 result must
 * name the account's member and character, and no character overwrite request may be sent. The
 * account must hold only its own character and accept it as the active one.
 */
package com.fenvozo.stovesdk.fragment;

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

/**
 * From the settings screen: a guest connects its character to an e-mail account that has a character in the same
 * world, keeps the account's character, and plays on as that account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadAccountTest {

    @Test
    public void settingsConnectCharacterKeepsTheAccountsCharacter() throws Exception {
        Platform p = AccountSteps.platform();
        Platform.Member target = AccountSteps.member(p, "main@play.example", "secret11");
        Platform.Character mainHero = p.addCharacter(target.memberNo, "w1", "MainHero");
        GameHost host = GameHost.start("0 {}", "16 {}");
        // The terms are agreed before the api 16 result is awaited.
        AccountSteps.agreeTerms(host);
        long guestNo = host.await(16).getJSONObject("login_info").getLong("member_no");
        Platform.Character guestHero = p.addCharacter(guestNo, "w1", "GuestHero");
        AccountSteps.setCharacter(host, guestHero);

        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject("{\"ui_num\":4}"));
        StoveActivity screen = host.screen(StoveActivity.class);
        GameHost.idleUntil(() -> screen.findViewById(R.id.ll_connect_character) != null, "the settings screen");
        screen.findViewById(R.id.ll_connect_character).performClick();
        GameHost.idleUntil(() -> screen.findViewById(R.id.layout_button_0) != null, "the sign-in choice");
        // The first button of the sign-in choice leads to the e-mail sign-in, which has exactly
        // two fields: e-mail and password.
        screen.findViewById(R.id.layout_button_0).findViewById(R.id.btn).performClick();
        GameHost.idleUntil(() -> AccountSteps.views(screen.findViewById(R.id.palmple_container), EditText.class).size() == 2, "the e-mail sign-in");
        View root = screen.findViewById(R.id.palmple_container);
        List<EditText> fields = AccountSteps.views(root, EditText.class);
        fields.get(0).setText("main@play.example");
        fields.get(1).setText("secret11");
        // The confirm button has no id lookup here, so it is found by its label text.
        AccountSteps.views(root, Button.class).stream()
                .filter(b -> b.getText().toString().equals(screen.getString(R.string.settingswitchregular_ui_button_confirm)))
                .findFirst().get().performClick();

        // the account already has a character in this world: the user keeps it
        GameHost.idleUntil(() -> screen.findViewById(R.id.bt_acc_target) != null, "the character overwrite screen");
        // Choosing bt_acc_target keeps the account's character, and bt_overwrite then submits that
        // choice.
        screen.findViewById(R.id.bt_acc_target).performClick();
        screen.findViewById(R.id.bt_overwrite).performClick();
        // The inner confirm handles the first dialog, and the dialog it returns is passed to the
        // second confirm.
        AccountSteps.confirm(AccountSteps.confirm(null));

        JSONObject result = host.await(4);
        assertEquals(0, result.getInt("return_code"));
        assertEquals(target.memberNo, result.getJSONObject("register_info").getLong("member_no"));
        // The first entry of the character list must be the account's own character.
        assertEquals(mainHero.nicknameNo, result.getJSONArray("character_info_list").getJSONObject(0).getLong("nickname_no"));
        assertFalse(host.server.requests.stream().anyMatch(r -> r.contains("/member/v3/character/overwrite ")));
        // The guest's character is not moved into the account, whose list still holds its own.
        assertTrue(target.characters.contains(mainHero) && !target.characters.contains(guestHero));
        assertEquals(0, AccountSteps.setCharacter(host, mainHero).getInt("return_code"));
    }
}
