package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.FacebookSignIn;
import com.fenvozo.stovesdkcore.core.SignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Graph;
import standin.Platform;

/** Sign-in through Facebook (its login activity and Graph API): J10 login. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    @Test
    public void facebookLoginSignsInTheFacebookAccount() throws Exception {
        host = GameHost.start("0 {}", "1 {\"account_type\":2}");
        host.await(0);
        Graph.User fb = FacebookSignIn.user(host, "4242", "Kim", "kim@fb.test");
        Platform.Member member = SignIn.member(host, 2, "4242");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, LoginModuleFragment.class);
        FacebookSignIn.signIn(screen, fb);
        // the stand-in platform takes a Facebook login only with the user's Facebook access token as its password
        JSONObject login = host.await(1);
        assertEquals(0, login.getInt("return_code"));
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertEquals(2, login.getJSONObject("login_info").getInt("account_type"));
    }
}
