/*
 * Runs a guest's character transfer to an existing e-mail account end to end: the guest signs in
 * and sets a character, api 36 type 3 is invoked with the target's credentials, and the overwrite
 * screen is confirmed. The test then checks the reply against the Platform's records, where the
 * character must sit only under the target member.
 */
package com.fenvozo.stovesdkcore.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.AccountSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

/** A guest moves its character to an e-mail account (api 36 type 3; the config allows character transfer). */
@RunWith(RobolectricTestRunner.class)
public class CharacterTransferTest {

    @Test
    public void guestCharacterMovesToTheEmailAccount() throws Exception {
        Platform p = AccountSteps.platform();
        Platform.Member target = AccountSteps.member(p, "keep@play.example", "secret11");
        GameHost host = GameHost.start("0 {}", "16 {}");
        AccountSteps.agreeTerms(host);
        // The api 16 reply, awaited after the terms are agreed, is the guest sign-in and gives the
        // guest's member number.
        long guestNo = host.await(16).getJSONObject("login_info").getLong("member_no");
        Platform.Character hero = p.addCharacter(guestNo, "w1", "Hero");
        AccountSteps.setCharacter(host, hero);

        StoveSdk.getInstance().invoke(host.activity, 36, new JSONObject("{\"account_type\":3,\"email\":\"keep@play.example\",\"password\":\"secret11\"}"));
        StoveActivity screen = host.screen(StoveActivity.class);
        // The transfer screen appears only after asynchronous work, so the looper is idled until
        // its overwrite button exists.
        GameHost.idleUntil(() -> screen.findViewById(R.id.bt_overwrite) != null, "the character transfer screen");
        screen.findViewById(R.id.bt_overwrite).performClick();
        AccountSteps.confirm(AccountSteps.confirm(null));

        JSONObject moved = host.await(36);
        assertEquals(0, moved.getInt("return_code"));
        assertEquals(target.memberNo, moved.getJSONObject("register_info").getLong("member_no"));
        assertEquals(hero.nicknameNo, moved.getJSONArray("character_info_list").getJSONObject(0).getLong("nickname_no"));
        assertTrue(target.characters.contains(hero));
        // The guest's list is empty, so the character was moved, not copied.
        assertTrue(p.members.get(guestNo).characters.isEmpty());
        // the session is now the e-mail account's: its character is validated with its token
        assertEquals(0, AccountSteps.setCharacter(host, hero).getInt("return_code"));
    }
}
