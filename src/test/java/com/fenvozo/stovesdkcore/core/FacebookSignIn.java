package com.fenvozo.stovesdkcore.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.fenvozo.chaosmasters.google.GameHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import standin.Graph;

/** Facebook sign-in on the host: Android's (OkHttp) URL connections, and Facebook's login activity and dialog. */
public final class FacebookSignIn {
    /**
     * URL.setURLStreamHandlerFactory throws an Error if it is called a second time in a JVM, so
     * this flag lets the factory be set only once.
     */
    private static boolean androidUrls;

    private FacebookSignIn() {
    }

    /**
     * Android's HttpURLConnection is OkHttp's; the JDK's one fails the Facebook SDK's Graph GETs (it streams them
     * chunked, and the JDK then wants an output stream). The factory stays for the test class's JVM.
     */
    public static synchronized void androidUrlConnections() {
        if (!androidUrls) {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            androidUrls = true;
        }
    }

    /** A Facebook user on the Graph stand-in (with Android's URL connections in place for the SDK's Graph calls). */
    public static Graph.User user(GameHost host, String id, String name, String email) {
        androidUrlConnections();
        return host.server.graph.addUser(id, name, email);
    }

    /**
     * The user signs in on Facebook's login activity that the screen started: with no Facebook app on the device, its
     * login dialog's page ends by redirecting to the success URL with the token; the activity's result goes back to the screen.
     */
    public static void signIn(Activity screen, Graph.User user) {
        ShadowActivity.IntentForResult started = SignIn.startedForResult(screen);
        // Takes the screen's start of FacebookActivity off the queue, so later
        // getNextStartedActivity calls see only newer starts.
        shadowOf(screen.getApplication()).getNextStartedActivity();
        // INTERNET is a normal permission: the system grants the manifest's at install
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // Sets the screen as the caller, as startActivityForResult would, so the activity's result
        // has somewhere to go.
        shadowOf(facebook.get()).setCallingActivity(screen.getComponentName());
        facebook.setup();
        // A one-element array lets the polling lambda hand out the WebView it found.
        WebView[] page = new WebView[1];
        GameHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && (page[0] = AccountSteps.views(d.getWindow().getDecorView(), WebView.class).stream().findFirst().orElse(null)) != null),
                "Facebook's login dialog");
        // The signed request is "sig.", then the unpadded base64url of a JSON object naming the
        // user.
        String signed = "sig." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"user_id\":\"" + user.id + "\"}").getBytes(StandardCharsets.UTF_8));
        // Calling the client directly stands in for the page redirecting to the success URL.
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0],
                "fbconnect://success#access_token=" + user.token + "&expires_in=5183999&signed_request=" + signed);
        GameHost.idleUntil(() -> facebook.get().isFinishing(), "Facebook's login activity to finish");
        // Robolectric does not pass the finished activity's result back on its own, so its code
        // and intent are delivered to the screen here.
        shadowOf(screen).receiveResult(started.intent, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
    }
}
