/*
 * Queues initialize, a level_up event (api 700), api 701 and an event with an empty message, and
 * checks that each returns 0. StoveMarketingTools must then have recorded three hand-offs in
 * order, the first one sent for initialize.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.marketingtools.StoveMarketingTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Marketing-tools events (apis 700, 701) and the automatic initialize message. */
@RunWith(RobolectricTestRunner.class)
public class MarketingToolsTest {

    @Test
    public void handsEventsToTheMarketingTools() throws Exception {
        GameHost host = GameHost.start("0 {}", "700 {\"event_message\":\"level_up\"}", "701 {}", "700 {\"event_message\":\"\"}");
        assertEquals(0, host.await(0).getInt("return_code"));
        assertEquals(0, host.await(700).getInt("return_code"));
        assertEquals(0, host.await(701).getInt("return_code"));
        // an empty event is still answered, but nothing is handed on
        assertEquals(0, host.await(700).getInt("return_code"));
        // The empty event adds no entry, so only three remain: initialize, level_up, then
        // clearTutorial from api 701.
        assertEquals(List.of("sendMessage initialize", "sendMessage level_up", "clearTutorial"),
                StoveMarketingTools.getInstance().getHanded());
    }
}
