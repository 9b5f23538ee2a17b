package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.SignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Platform;

/** The quick login screen (screen 0) lists the recent account and signs it in. Own class: it needs a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
public class EasyLoginTest {
    private GameHost host;

    @Test
    public void theQuickLoginScreenSignsInTheRecentAccount() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        // Signing in once makes this account the recent one. The restart gives a fresh run that
        // still lists it.
        Platform.Member member = SignIn.member(host, 1, "kim@mail.test");
        SignIn.emailLogin(host, "kim@mail.test");
        host = SignIn.restart(host, "0 {}");
        host.await(0);
        // The START broadcast opens the quick login screen outside any login api. Its request id
        // has to come back as request_id.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.palmple.action.START").putExtra("palmple_requestid", "start-2"));
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, EasyLoginFragment.class);
        ListView recent = screen.findViewById(R.id.lv_recent_login);
        // Exactly one entry is listed: the account signed in before the restart.
        assertEquals(1, recent.getAdapter().getCount());
        shadowOf(recent).performItemClick(0);
        // opened outside a login api, the result carries the run's login api id (none yet: 0)
        JSONObject result = host.await(0);
        assertEquals("start-2", result.getString("request_id"));
        assertEquals(member.memberNo, result.getJSONObject("login_info").getLong("member_no"));
    }
}
