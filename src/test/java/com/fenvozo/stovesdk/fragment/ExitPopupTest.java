/*
 * Tests the exit popup, opened through invoke api 4 with ui_num 7, together with its
 * cross-promotion slider. After a logged-in start it waits for the promoted-game list cached in
 * StoveShare. It then advances the main looper until the slider shows the card "Star Tactics". A
 * tap on that card, sent through the slider's touch layer, must start the store page. The exit
 * button then reports return code 0 with ui_num 7, and a second opening with hide_other_game hides
 * the slider, where cancel reports 39003.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.LoggedInGame;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The exit popup (launchUI 7) with the cross-promotion of other games. */
@RunWith(RobolectricTestRunner.class)
public class ExitPopupTest {

    /**
     * Sends the params to api 4 and returns whatever screen LoggedInGame.screen yields for the
     * host.
     */
    private static StoveActivity open(GameHost host, String params) throws Exception {
        StoveSdk.getInstance().invoke(host.activity, 4, new JSONObject(params));
        return LoggedInGame.screen(host).get();
    }

    /**
     * Searches the view tree depth-first, in pre-order. It returns the first TextView whose text
     * equals the given string exactly, or null when none matches. Buttons are TextViews too, so
     * they can match.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsOtherGamesAndReportsTheChoice() throws Exception {
        GameHost host = LoggedInGame.start(true).host;
        // the promoted games the SDK caches after the character is set
        GameHost.idleUntil(() -> StoveShare.getCrossPromotionResult(host.activity) != null, "the cross-promotion list");
        StoveActivity popup = open(host, "{\"ui_num\":7}");
        ViewGroup slider = popup.findViewById(R.id.slider);
        // the slider lays its cards out a moment after it is shown
        GameHost.idleUntil(() -> {
            // Each poll moves the main looper 50 ms forward, so the slider's delayed layout gets
            // to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return findText(slider, "Star Tactics") != null;
        }, "the promoted game");
        // a tap on the game opens its store page
        ViewGroup cards = (ViewGroup) slider.getChildAt(0);
        // Child 0 of the slider holds the cards and child 1 receives the touches, so the events go
        // to child 1.
        View touch = slider.getChildAt(1);
        // The x coordinate is the centre of the first card in the slider's coordinates. For
        // example, a cards container at 0 and a card at left 20 with width 100 give 0 + 20 + 50 =
        // 70. The y value of 5 stays near the top edge.
        float x = cards.getLeft() + cards.getChildAt(0).getLeft() + cards.getChildAt(0).getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and position form a tap, not a drag.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.example/star", store.getDataString());

        popup.findViewById(R.id.bt_exit).performClick();
        JSONObject exit = host.await(4);
        assertEquals(0, exit.getInt("return_code"));
        assertEquals(7, exit.getInt("ui_num"));
        // Exit closes the popup as well as reporting the result.
        assertTrue(popup.isFinishing());

        popup = open(host, "{\"ui_num\":7,\"hide_other_game\":true}");
        assertEquals(View.GONE, popup.findViewById(R.id.slider).getVisibility());
        popup.findViewById(R.id.bt_cancel).performClick();
        // Cancel reports 39003 instead of 0.
        assertEquals(39003, host.await(4).getInt("return_code"));
    }
}
