package com.fenvozo.stovesdkcore.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Platform;
import standin.StandInServer;

/** Steps the account tests share: the user's taps on the SDK's screens and the system's service binding. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /**
     * Starts a server from stubs/patch and returns its platform.
     */
    public static Platform platform() throws Exception {
        return StandInServer.start(new java.io.File("stubs/patch")).platform;
    }

    /** An e-mail member who already agreed to the game's terms, so sign-in goes straight to the game. */
    public static Platform.Member member(Platform p, String email, String password) {
        return member(p, 1, email, password);
    }

    /** A member of the account type who already agreed to the game's terms (so no first-play terms screen). */
    public static Platform.Member member(Platform p, int type, String id, String password) {
        Platform.Member m = p.addMember(type, id, password);
        // The terms key is the game id and the terms kind joined by '|'.
        m.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        return m;
    }

    /** Signs in with api 1 (account type 10), which opens the SDK's sign-in screen. */
    public static JSONObject emailLogin(GameHost host, String email, String password) throws Exception {
        com.fenvozo.stovesdk.api.StoveSdk.getInstance().invoke(host.activity, 1,
                new JSONObject().put("account_type", 10).put("email", email).put("password", password));
        // The sign-in screen must open before the answer to api 1 is awaited.
        host.screen(StoveActivity.class);
        return host.await(1);
    }

    /** On the terms screen the SDK opened: ticks "agree to all" and taps start. */
    public static void agreeTerms(GameHost host) {
        StoveActivity screen = host.screen(StoveActivity.class);
        GameHost.idleUntil(() -> screen.findViewById(R.id.list) != null, "terms list");
        ListView list = screen.findViewById(R.id.list);
        // The "agree to all" checkbox sits in the adapter's last item.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.checkboxAgreement).performClick();
        screen.findViewById(R.id.btnStart).performClick();
    }

    public static JSONObject setCharacter(GameHost host, Platform.Character c) throws Exception {
        return host.call(7, new JSONObject().put("character_no", c.nicknameNo).put("character_name", c.name)
                .put("world_id", c.worldId).toString());
    }

    /** Waits for an alert dialog newer than {@code after} and taps its positive button. */
    public static Dialog confirm(Dialog after) {
        AlertDialog[] shown = new AlertDialog[1];
        // `after` keeps a dialog already handled from being tapped again. isShowing skips
        // dismissed dialogs.
        GameHost.idleUntil(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0] != after
                && shown[0].isShowing(), "a dialog");
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown[0];
    }

    /** Lets a second passing, so the screens' single-click guard takes the next tap as a new one. */
    public static void nextTap() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The button showing the text, under a screen's content. */
    public static android.widget.Button button(View root, String text) {
        // Picks the first button in layout order whose text matches exactly. get() throws if there
        // is none.
        return views(root, android.widget.Button.class).stream().filter(b -> b.getText().toString().equals(text)).findFirst().get();
    }

    /** The views of a type under a screen's content, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        // Collects depth-first, with a parent before its children.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
