/*
 * Exercises the runtime permission apis under Robolectric. Api 13 opens StoveActivity, which asks
 * the system; on denial it shows a dialog whose negative button reports -1 with the denied
 * permissions and finishes the screen. Api 12 checks one permission. Api 11 requests permissions
 * straight from the game activity, using stove_permission_request_id as the request code. Results
 * come back to the game through GameHost and are matched by request_id or by api id.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.api.StoveSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runtime permissions through apis 11, 12 and 13. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void deniedPermissionShowsDialogAndIsReported() throws Exception {
        GameHost game = GameHost.start();
        // invoke returns the request id that the final result must echo back.
        String requestId = StoveSdk.getInstance().invoke(game.activity, 13, new JSONObject("{\"append_permissions\":[\"" + Manifest.permission.RECORD_AUDIO + "\"]}"));
        StoveActivity screen = game.screen(StoveActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        // The system's answer is played by calling onRequestPermissionsResult with the recorded
        // request code and a denial for the one permission.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The game needs these permissions to run.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JSONObject result = game.await(13);
        assertEquals(requestId, result.getString("request_id"));
        assertEquals(-1, result.getInt("return_code"));
        assertEquals(Manifest.permission.RECORD_AUDIO, result.getJSONArray("denied_permissions").getString(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checksAndRequestsFromTheGameActivity() throws Exception {
        GameHost game = GameHost.start();
        String camera = Manifest.permission.CAMERA;
        // Nothing has been granted in the application shadow yet, so the check yields -1; without
        // a permission field, the call yields 39002.
        JSONObject never = game.call(12, "{\"permission\":\"" + camera + "\"}");
        assertEquals(-1, never.getInt("return_code"));
        assertTrue(never.getBoolean("show_rationale"));
        assertEquals(39002, game.call(12, "{}").getInt("return_code"));

        // A denied permission goes to the system prompt and answers nothing yet.
        int before = game.activity.results.size();
        // invoke is used instead of call because a denied request posts nothing until the system
        // answers; the results count taken just before proves that no result arrived.
        StoveSdk.getInstance().invoke(game.activity, 11, new JSONObject("{\"stove_permission_request_id\":7,\"append_permissions\":[\"" + camera + "\"]}"));
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertEquals(camera, asked.requestedPermissions[0]);
        assertEquals(before, game.activity.results.size());

        // Granting through the application shadow makes the next request succeed at once, and the
        // check then reports 0 with no rationale.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        assertEquals(0, game.call(11, "{\"append_permissions\":[\"" + camera + "\"]}").getInt("return_code"));
        JSONObject granted = game.call(12, "{\"permission\":\"" + camera + "\"}");
        assertEquals(0, granted.getInt("return_code"));
        assertFalse(granted.getBoolean("show_rationale"));

        // Not an Activity: answered with -1 under the api asked.
        StoveSdk.getInstance().invoke(RuntimeEnvironment.getApplication(), 11, new JSONObject());
        // Each non-Activity call is awaited under its own api id, which tells the two -1 results
        // for 11 and 12 apart.
        assertEquals(-1, game.await(11).getInt("return_code"));
        StoveSdk.getInstance().invoke(RuntimeEnvironment.getApplication(), 12, new JSONObject());
        assertEquals(-1, game.await(12).getInt("return_code"));
    }
}
