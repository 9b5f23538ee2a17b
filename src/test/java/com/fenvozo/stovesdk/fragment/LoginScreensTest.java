/*
 * Drives the SDK's interactive login screens under Robolectric and checks the login result each
 * one hands back to the game host. A test starts a host with a short script whose entries pair an
 * api number with its JSON argument, matching the later awaits on 0 and 1. Most tests then wait
 * for the init result, seed platform members through SignIn, and either type into the
 * StoveActivity screen or feed a provider reply into the shown fragment's onActivityResult. Each
 * ends by awaiting the api 1 result and comparing its member number or return code. The host field
 * links every test to tearDown.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.AccountSteps;
import com.fenvozo.stovesdkcore.core.SignIn;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.nhn.android.naverlogin.OAuthLogin;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import standin.Naver;
import standin.Platform;

/** The interactive login screens (api 1 account types 1, 2, 9, 10, 13) and their provider results. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Set by each test and read by tearDown; JUnit builds a fresh instance for each test method,
     * so it only ever holds that test's host.
     */
    private GameHost host;

    /**
     * Runs after every test, passed or failed, so SignIn.finish gets the host even when an
     * assertion stopped the test partway.
     */
    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    /** The views of a screen built in code (no ids): its e-mail and password fields, then the button labelled so. */
    private static List<View> form(StoveActivity screen, int button) {
        // Breadth-first walk with no recursion: the list grows while it is read, because each view
        // appends its children, so index i eventually reaches every view under the decor view.
        List<View> all = new ArrayList<>(List.of(screen.getWindow().getDecorView()));
        List<View> form = new ArrayList<>();
        View ok = null;
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            // The instanceof check sits in the loop condition, so leaf views add nothing and the
            // cast is never reached for them.
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                all.add(((ViewGroup) v).getChildAt(c));
            }
            // Edit fields are collected in tree order, which callers depend on: index 0 is the
            // e-mail field and index 1 the password.
            if (v instanceof StoveEditText) {
                form.add(v);
            } else if (v instanceof Button && screen.getString(button).contentEquals(((Button) v).getText())) {
                // When several buttons carry the label, the last one met in tree order is kept.
                ok = v;
            }
        }
        // The button is appended after all edit fields, so it sits at index 2 only when the screen
        // has exactly two of them; if no button matched, null is added.
        form.add(ok);
        return form;
    }

    @Test
    public void emailLoginScreenSignsInWithTheRightPassword() throws Exception {
        // Queues an api 1 login with account type 1 to run after the init call.
        host = GameHost.start("0 {}", "1 {\"account_type\":1}");
        // The init result is taken first, so the member below is added after init has finished.
        host.await(0);
        // Seeds a type-1 member under this e-mail; its memberNo is what the successful login must
        // carry.
        Platform.Member member = SignIn.member(host, 1, "kim@mail.test");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, LoginFragment.class);
        // Index 0 is the e-mail field, 1 the password field, 2 the login button, in the order
        // form() returns them.
        List<View> form = form(screen, R.string.login_ui_button_login);
        ((EditText) form.get(0)).setText("kim@mail.test");
        ((EditText) form.get(1)).setText("wrong123");
        // A wrong password must not log in; the error comes back asynchronously, so the test waits
        // for the dialog instead of checking at once.
        form.get(2).performClick();
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the error dialog");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.check_account_or_password), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) form.get(1)).setText(SignIn.PASSWORD);
        SignIn.nextTap();
        form.get(2).performClick();
        // The second tap uses the right password; return_code 0 marks success, and the screen
        // finishes once the result is sent.
        JSONObject result = host.await(1);
        assertEquals(0, result.getInt("return_code"));
        assertEquals(member.memberNo, result.getJSONObject("login_info").getLong("member_no"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSwitchAccountScreenSignsInAnotherAccount() throws Exception {
        // Only init is scripted; the logins below are issued by the test itself through SignIn.
        host = GameHost.start("0 {}");
        host.await(0);
        SignIn.member(host, 1, "first@mail.test");
        Platform.Member other = SignIn.member(host, 1, "second@mail.test");
        // Signs in the first account, so the switch screen opens with a current account to
        // replace.
        SignIn.emailLogin(host, "first@mail.test");
        // Api 4 with ui_num 17 opens the StoveLoginFragment screen, as the next line checks.
        SignIn.invoke(host, 4, "{\"ui_num\":17}");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, StoveLoginFragment.class);
        // This screen's submit button carries the platform's OK label rather than the login label.
        List<View> form = form(screen, android.R.string.ok);
        ((EditText) form.get(0)).setText("second@mail.test");
        ((EditText) form.get(1)).setText(SignIn.PASSWORD);
        form.get(2).performClick();
        // The result names the second member, which shows the account was switched rather than the
        // first one logged in again.
        assertEquals(other.memberNo, host.await(1).getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void emailLoginWithoutAScreenReportsBadInput() throws Exception {
        // Account type 10 takes the e-mail and password from the JSON itself; the three scripted
        // attempts give a five-character password, no password and a wrong password.
        host = GameHost.start("0 {}", "1 {\"account_type\":10,\"email\":\"kim@mail.test\",\"password\":\"12345\"}",
                "1 {\"account_type\":10,\"email\":\"kim@mail.test\"}", "1 {\"account_type\":10,\"email\":\"kim@mail.test\",\"password\":\"wrong123\"}");
        // The first two answers arrive in script order without the test opening any screen.
        assertEquals(39016, host.await(1).getInt("return_code"));
        assertEquals(39002, host.await(1).getInt("return_code"));
        // Only the third attempt brings up a StoveActivity, which the test waits for before
        // reading that attempt's result.
        host.screen(StoveActivity.class);
        assertEquals(10102, host.await(1).getInt("return_code"));
    }

    @Test
    public void googleSignInHandsItsAccountToTheLogin() throws Exception {
        host = GameHost.start("0 {}", "1 {\"account_type\":9}");
        host.await(0);
        Platform.Member member = SignIn.member(host, 9, "lee@gmail.test");
        StoveActivity screen = host.screen(StoveActivity.class);
        LoginModuleFragment module = SignIn.shown(screen, LoginModuleFragment.class);
        // Builds the extras a Google sign-in result carries: a success status and an account for
        // the same e-mail as the seeded type-9 member.
        Intent result = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("lee@gmail.test", "com.google")));
        // Hands the reply straight to the fragment, as if the Google sign-in activity had returned
        // to it.
        module.onActivityResult(0, Activity.RESULT_OK, result);
        JSONObject login = host.await(1);
        assertEquals(member.memberNo, login.getJSONObject("login_info").getLong("member_no"));
        // The login result keeps the account type the login was requested with.
        assertEquals(9, login.getJSONObject("login_info").getInt("account_type"));
    }

    @Test
    public void googleSignInCancelIsReportedAsACancel() throws Exception {
        // No init wait and no seeded member here: the cancel path never reaches the platform
        // login.
        host = GameHost.start("0 {}", "1 {\"account_type\":9}");
        StoveActivity screen = host.screen(StoveActivity.class);
        LoginModuleFragment module = SignIn.shown(screen, LoginModuleFragment.class);
        module.onActivityResult(0, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        // The same 39003 code comes back for the Facebook cancel further down.
        assertEquals(39003, host.await(1).getInt("return_code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twitterSignInLogsIn() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        // The Twitter member is keyed by the user id as text, matching the numeric id preset on
        // TwitterAuthClient next.
        Platform.Member member = SignIn.member(host, 3, "4455");
        // Presets the account the Twitter client reports, so the type-3 login below resolves to
        // the member above.
        TwitterAuthClient.setSignInAccount(4455, "lee");
        SignIn.invoke(host, 1, "{\"account_type\":3}");
        // Opening the screen lets the Twitter flow run; no fragment is inspected.
        host.screen(StoveActivity.class);
        assertEquals(member.memberNo, host.await(1).getJSONObject("login_info").getLong("member_no"));
        // Clears the preset so it does not carry into other tests.
        TwitterAuthClient.clearSignInAccount();
    }

    @Test
    public void naverSignInLogsInWithTheProfileOfItsToken() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        // Registers a Naver user on the test server; its token resolves to a profile whose id keys
        // the member seeded next.
        Naver.User naver = host.server.naver.addUser("31415", "Kim", "kim@naver.test");
        Platform.Member member = SignIn.member(host, 6, naver.id);
        // A token the Naver server does not know, so the profile lookup for this first attempt
        // fails.
        OAuthLogin.setSignInAccount("AAAAunknown", "refresh");
        SignIn.invoke(host, 1, "{\"account_type\":6}");
        host.screen(StoveActivity.class);
        JSONObject refused = host.await(1);
        // The refusal is the result of the first invoke; the retry must open its own screen before
        // its answer arrives.
        assertEquals(-1, refused.getInt("return_code"));
        assertEquals("Authentication failed", refused.getString("return_message"));
        // The registered user's token now resolves to naver.id, the key of the member seeded
        // above.
        OAuthLogin.setSignInAccount(naver.token, "refresh");
        SignIn.invoke(host, 1, "{\"account_type\":6}");
        host.screen(StoveActivity.class);
        assertEquals(member.memberNo, host.await(1).getJSONObject("login_info").getLong("member_no"));
        // Clears the preset so later tests start without a Naver token.
        OAuthLogin.setSignInAccount(null, null);
    }

    @Test
    public void facebookLoginCanBeCancelled() throws Exception {
        host = GameHost.start("0 {}", "1 {\"account_type\":2}");
        StoveActivity screen = host.screen(StoveActivity.class);
        LoginModuleFragment module = SignIn.shown(screen, LoginModuleFragment.class);
        // The module must have started FacebookActivity for a result; its request code is reused
        // below so the fragment matches the reply to that request.
        ShadowActivity.IntentForResult facebook = SignIn.startedForResult(screen);
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // The cancel reply carries no intent at all.
        module.onActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(39003, host.await(1).getInt("return_code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theStartScreenOffersTheConfiguredProviders() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        // The start screen is opened by this broadcast carrying a request id, not by an api call.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.palmple.action.START").putExtra("palmple_requestid", "start-1"));
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, StartFragment.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlLoginFacebookLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlLoginGoogleLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlLoginTwitterLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlLoginNaverLayout).getVisibility());
    }

    @Test
    public void theStoveAppSignsInWithItsAuthCode() throws Exception {
        host = GameHost.start("0 {}");
        host.await(0);
        Platform.Member member = SignIn.member(host, 1, "app@mail.test");
        // Sets up what the type-13 login can see on the device: an installed Stove app package, a
        // signature on this app and a fixed Android id.
        PackageInfo stoveApp = new PackageInfo();
        stoveApp.packageName = "com.fenvozo.mstove.google";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(stoveApp);
        packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0a1b2c3d")};
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        SignIn.invoke(host, 1, "{\"account_type\":13}");
        StoveActivity screen = host.screen(StoveActivity.class);
        StoveAppAuthLoginFragment auth = SignIn.shown(screen, StoveAppAuthLoginFragment.class);
        // The fragment starts the Stove app for a result through an mstove URI whose authorization
        // parameter is JSON holding a temporary code.
        ShadowActivity.IntentForResult stoveAppStart = SignIn.startedForResult(screen);
        Uri uri = stoveAppStart.intent.getData();
        assertEquals("mstove", uri.getScheme());
        String tempCode = new JSONObject(uri.getQueryParameter("authorization")).getString("tempcode");
        // The test server turns that temporary code into an auth code for the member, and the
        // reply names account type 1 alongside it.
        Intent result = new Intent().putExtra("authcode", host.server.platform.appAuthCode(tempCode, member.memberNo)).putExtra("account_type", 1);
        // Reuses the request code of the started intent so the fragment accepts the reply as its
        // own.
        auth.onActivityResult(stoveAppStart.requestCode, Activity.RESULT_OK, result);
        assertEquals(member.memberNo, host.await(1).getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void findPasswordFromTheLoginScreenSendsTheResetMail() throws Exception {
        host = GameHost.start("0 {}", "1 {\"account_type\":1}");
        host.await(0);
        SignIn.member(host, 1, "kim@mail.test");
        StoveActivity screen = host.screen(StoveActivity.class);
        SignIn.shown(screen, LoginFragment.class);
        // The find-password link is found by its label text among all TextViews under the decor
        // view.
        AccountSteps.views(screen.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> screen.getString(R.string.findpassword_ui_label_title).contentEquals(v.getText())).findFirst().get().performClick();
        // Tapping it swaps FindPasswordFragment into the same screen.
        SignIn.shown(screen, FindPasswordFragment.class);
        ((EditText) screen.findViewById(R.id.et_email)).setText("kim@mail.test");
        SignIn.nextTap();
        screen.findViewById(R.id.bt_send).performClick();
        // Sending is asynchronous, so the test waits for the notice dialog before checking its
        // text.
        GameHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the mail sent dialog");
        assertEquals(screen.getString(R.string.findpassword_alert_notice_emailsend), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Each recorded mail lists its recipient first; index 0 is the first mail sent during this
        // test.
        assertEquals("kim@mail.test", host.server.platform.mails.get(0)[0]);
    }
}
