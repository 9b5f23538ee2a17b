package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Platform;

/**
 * Test set-up shared by the content jobs: the game initialized and a new member signed in through api 1 with a refresh
 * token (account_type 11), which needs no screen.
 */
public final class LoggedInGame {
    public final GameHost host;
    public final Platform.Member member;
    public final Platform.Character character;

    private LoggedInGame(GameHost host, Platform.Member member, Platform.Character character) {
        this.host = host;
        this.member = member;
        this.character = character;
    }

    /** Starts the game, signs a new e-mail member in and, with setCharacter, selects its character (api 7). */
    public static LoggedInGame start(boolean setCharacter) throws Exception {
        // Each call starts a new game host.
        return signIn(GameHost.start(), setCharacter);
    }

    /** Initializes the started game (api 0), then signs in as start does. */
    public static LoggedInGame signIn(GameHost host, boolean setCharacter) throws Exception {
        // 39007 means initialize was already done. Logging out (api 2) clears the earlier member
        // so the new one can sign in.
        if (host.call(0, "{}").getInt("return_code") == 39007) {
            // an earlier method of this test class (same JVM) left the SDK initialized and signed in
            host.call(2, "{}");
        }
        // nanoTime keeps the e-mail unique within the JVM, since members pile up across test
        // methods.
        Platform.Member m = host.server.platform.addMember(1, "player" + System.nanoTime() + "@mail.test", "secret1");
        // SERVICE terms are agreed in advance, so api 1 needs no terms screen.
        m.terms.put(Platform.GAME_ID + "|SERVICE", "Y");
        // The character is created even without setCharacter, so callers can select it later
        // through character.
        Platform.Character c = host.server.platform.addCharacter(m.memberNo, "world1", "Hero");
        assertEquals(0, host.call(1, "{\"account_type\":11,\"refresh_token\":\"" + host.server.platform.refreshToken(m.memberNo) + "\"}")
                .getInt("return_code"));
        if (setCharacter) {
            assertEquals(0, host.call(7, "{\"world_id\":\"world1\",\"character_name\":\"Hero\",\"character_no\":" + c.nicknameNo + "}")
                    .getInt("return_code"));
        }
        return new LoggedInGame(host, m, c);
    }

    /** Opens the StoveActivity the SDK started, as the system would, and returns its controller (to finish and destroy it). */
    public static ActivityController<StoveActivity> screen(GameHost host) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array keeps the one
        // intent the poll took.
        GameHost.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "a started activity");
        // Fails if the SDK started any other activity.
        assertEquals(StoveActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<StoveActivity> screen = Robolectric.buildActivity(StoveActivity.class, next[0]).setup();
        // Runs the work posted during setup before the caller touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
