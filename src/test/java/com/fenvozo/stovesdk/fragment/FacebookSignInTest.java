/*
 * Tests sign-in through Facebook, friend lookup through the Graph API, and guests linking to
 * Facebook and Google with api 36. facebookLogin registers Graph user 4242 and a platform member
 * of account type 2 under that id, then signs in on the login module screen. It hands the Graph
 * user back through a one-element array so a test can add friends later. The linking test makes a
 * guest twice through api 16, links it once to Facebook and once to Google, and checks the result
 * with linked. tearDown finishes the host stored in the host field and clears Facebook's current
 * token.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.AccountSteps;
import com.fenvozo.stovesdkcore.core.FacebookSignIn;
import com.fenvozo.stovesdkcore.core.SignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Graph;
import standin.Platform;

/**
 * Sign-in through Facebook (its login activity and Graph API): login, a signed-in player's Facebook friends,
 * guests linking to Facebook and Google accounts (api 36).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
    /**
     * Each test or helper assigns this field, and tearDown finishes whatever it holds.
     */
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
        // the Facebook SDK keeps its session in statics, which outlive a test method's app data
        AccessToken.setCurrentAccessToken(null);
    }

    /** The game starts, and the player signs in with api 1 through Facebook as the Facebook user 4242. */
    private JSONObject facebookLogin(Graph.User[] fb) throws Exception {
        // Each script entry is an api number followed by its JSON params. Here api 1 is asked with
        // account_type 2.
        host = GameHost.start("0 {}", "1 {\"account_type\":2}");
        host.await(0);
        fb[0] = FacebookSignIn.user(host, "4242", "Kim", "kim@fb.test");
        // The platform member is keyed by the Facebook user id and has account type 2, the type
        // the login result must report.
        SignIn.member(host, 2, "4242");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, LoginModuleFragment.class);
        FacebookSignIn.signIn(screen, fb[0]);
        return host.await(1);
    }

    @Test
    public void facebookLoginSignsInTheFacebookAccount() throws Exception {
        // The one-element array only serves as an out-parameter, and this test does not read it.
        JSONObject login = facebookLogin(new Graph.User[1]);
        // the stand-in platform takes a Facebook login only with the user's Facebook access token as its password
        assertEquals(0, login.getInt("return_code"));
        // The signed-in member is the one registered under the Facebook id.
        assertEquals(host.server.platform.member("4242").memberNo, login.getJSONObject("login_info").getLong("member_no"));
        assertEquals(2, login.getJSONObject("login_info").getInt("account_type"));
    }

    @Test
    public void aFacebookPlayerReadsTheFriendsWhoPlayPageByPage() throws Exception {
        Graph.User[] fb = new Graph.User[1];
        long memberNo = facebookLogin(fb).getJSONObject("login_info").getLong("member_no");
        AccountSteps.setCharacter(host, host.server.platform.addCharacter(memberNo, "w1", "Hero"));
        // The friends are added after login, and their order decides which one each page returns.
        fb[0].friends.add(host.server.graph.addUser("77", "Lee", "lee@fb.test"));
        fb[0].friends.add(host.server.graph.addUser("78", "Park", "park@fb.test"));
        // Api 25 reports the Facebook state: signed in, with the Graph user's own access token.
        JSONObject state = host.call(25, "{}");
        assertEquals("Y", state.getString("isLogin"));
        assertEquals(fb[0].token, state.getString("accessToken"));

        // With limit 1, each api 23 call returns one friend. The nextpath from the first page is
        // passed back to fetch the second.
        SignIn.invoke(host, 23, "{\"limit\":1}");
        host.screen(StoveActivity.class);
        JSONObject page = host.await(23);
        assertEquals("[{\"id\":\"77\",\"name\":\"Lee\"}]", page.getJSONArray("friends_info").toString());
        SignIn.invoke(host, 23, "{\"limit\":1,\"nextpath\":\"" + page.getString("nextpath") + "\"}");
        host.screen(StoveActivity.class);
        page = host.await(23);
        assertEquals("[{\"id\":\"78\",\"name\":\"Park\"}]", page.getJSONArray("friends_info").toString());
        // The last page carries no nextpath, which ends the paging.
        assertFalse(page.has("nextpath"));
    }

    /** The player starts as a guest (api 16, agreeing to the terms) and picks a character. */
    private long guest(Platform p) throws Exception {
        SignIn.invoke(host, 16, "{}");
        AccountSteps.agreeTerms(host);
        // The guest's member number comes from the api 16 result after the terms are agreed.
        long guestNo = host.await(16).getJSONObject("login_info").getLong("member_no");
        AccountSteps.setCharacter(host, p.addCharacter(guestNo, "w1", "Hero"));
        return guestNo;
    }

    /** Api 36 ends linking the guest: it keeps its member number and takes the target's sign-in, the target is gone. */
    private void linked(Platform p, long guestNo, Platform.Member target) {
        // Api 36 reports success with the guest's own member number in register_info.
        JSONObject linked = host.await(36);
        assertEquals(0, linked.optInt("return_code"));
        assertEquals(guestNo, linked.optJSONObject("register_info").optLong("member_no"));
        // The guest member takes over the target's account type, and the target member is removed
        // from the platform.
        assertEquals(target.accountType, p.members.get(guestNo).accountType);
        assertFalse(p.members.containsKey(target.memberNo));
    }

    @Test
    public void guestsLinkToTheirFacebookAndGoogleAccounts() throws Exception {
        Platform p = AccountSteps.platform();
        // This config value is set on the platform before GameHost.start.
        p.config.put("TRANSFER_CHARACTER", "0");
        host = GameHost.start("0 {}");
        host.await(0);
        Graph.User fb = FacebookSignIn.user(host, "5151", "Choi", "choi@fb.test");
        Platform.Member facebook = SignIn.member(host, 2, "5151");
        // Account type 9 is the Google member, keyed by its e-mail. It is registered up front so
        // the second link finds it.
        Platform.Member google = SignIn.member(host, 9, "choi@gmail.test");

        long guestNo = guest(p);
        SignIn.invoke(host, 36, "{\"account_type\":0}");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, LoginModuleFragment.class);
        FacebookSignIn.signIn(screen, fb);
        // The dialog returned here is handed to the confirm call of the second link.
        Dialog done = AccountSteps.confirm(null);
        linked(p, guestNo, facebook);

        // Api 2 is called before the second guest is made.
        host.call(2, "{}");
        guestNo = guest(p);
        SignIn.invoke(host, 36, "{\"account_type\":1}");
        screen = host.screen(StoveActivity.class);
        LoginModuleFragment module = SignIn.shown(screen, LoginModuleFragment.class);
        // The Google result is passed straight to onActivityResult: a success status and an
        // account for the registered Google e-mail, with no Google sign-in activity run.
        module.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("choi@gmail.test", "com.google"))));
        AccountSteps.confirm(done);
        linked(p, guestNo, google);
    }
}
