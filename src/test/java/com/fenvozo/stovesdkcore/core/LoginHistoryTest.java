/*
 * Signs in by e-mail as kim, lee and kim again, logging out after each, then reads api 31. The
 * list must hold two entries, with kim first because kim signed in last, and lee's entry has type
 * 1. The history is read empty before WRITE_EXTERNAL_STORAGE is granted and any sign-in happens.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Api 31 lists the e-mails that signed in on this device, newest first, once each. */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {
    private GameHost host;

    @After
    public void tearDown() {
        SignIn.finish(host);
    }

    @Test
    public void recentEmailsNewestFirst() throws Exception {
        host = GameHost.start("0 {}", "31 {}");
        host.await(0);
        assertEquals(0, host.await(31).getJSONArray("email_list").length());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String email : new String[]{"kim@mail.test", "lee@mail.test", "kim@mail.test"}) {
            // A member is created only for the first kim, so the second pass signs into the same
            // account and must not add a second list entry.
            if (host.server.platform.member(email) == null) {
                SignIn.member(host, 1, email);
            }
            SignIn.emailLogin(host, email);
            host.call(2, "{}");
        }
        JSONArray list = host.call(31, "{}").getJSONArray("email_list");
        assertEquals(2, list.length());
        assertEquals("kim@mail.test", list.getJSONObject(0).getString("email"));
        assertEquals("lee@mail.test", list.getJSONObject(1).getString("email"));
        // Type 1 matches the account type that SignIn.member created lee with.
        assertEquals(1, list.getJSONObject(1).getInt("type"));
    }
}
