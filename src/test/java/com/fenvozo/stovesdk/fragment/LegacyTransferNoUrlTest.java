/*
 * With TRANSFER_PALMPLE_WEBVIEW_URL set to null before start, api 30 must answer 39002 and the SDK
 * screen must finish.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without a transfer page in the config, api 30 answers 39002 and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTransferNoUrlTest {

    @Test
    public void noTransferUrl() throws Exception {
        // The config change has to come before GameHost.start for the run to see it.
        AccountSteps.platform().config.put("TRANSFER_PALMPLE_WEBVIEW_URL", null);
        GameHost host = GameHost.start("0 {}", "30 {}");
        host.await(0);
        StoveActivity screen = host.screen(StoveActivity.class);
        assertEquals(39002, host.await(30).getInt("return_code"));
        assertTrue(screen.isFinishing());
    }
}
