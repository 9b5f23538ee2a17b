/*
 * Redeems a coupon with api 107 on a signed-in game, first with no character selected and then
 * after api 7 selects one. A successful use returns the reward and posts the coupon, world and
 * character to the coupon endpoint. A second use returns the server's refusal code, and a body
 * with no coupon_id is rejected. GameHost sends each call, and its server keeps every request as
 * one string.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.chaosmasters.google.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Coupon redemption (api 107) against the config's COUPON_URL_SECOND. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void redeemsACouponOnceForTheSelectedCharacter() throws Exception {
        // start(false) signs in but selects no character, so the first redemption has no character
        // to attach.
        LoggedInGame game = LoggedInGame.start(false);
        GameHost host = game.host;
        host.server.platform.addCoupon("WELCOME1", com.google.gson.JsonParser.parseString("{\"gems\":100}").getAsJsonObject());
        // With no character selected, the coupon call is refused with 39006.
        assertEquals(39006, host.call(107, "{\"coupon_id\":\"WELCOME1\"}").getInt("return_code"));

        assertEquals(0, host.call(7, "{\"world_id\":\"world1\",\"character_name\":\"Hero\",\"character_no\":" + game.character.nicknameNo + "}")
                .getInt("return_code"));
        JSONObject used = host.call(107, "{\"coupon_id\":\"WELCOME1\"}");
        assertEquals(0, used.getInt("return_code"));
        assertEquals(100, used.getJSONObject("value").getJSONObject("reward").getInt("gems"));
        // Each recorded entry is the method, the URL and the body; character_no and world_no come
        // from the api 7 call above, not from the coupon call.
        assertTrue(host.server.requests.contains("POST https://apis.sdkhost.example/coupon/v2/sdk/use {\"game_id\":\"CHAOSMASTERS\","
                + "\"coupon_no\":\"WELCOME1\",\"character_no\":" + game.character.nicknameNo + ",\"world_no\":\"world1\"}"));

        // the server's refusal reaches the game with its code
        JSONObject again = host.call(107, "{\"coupon_id\":\"WELCOME1\"}");
        assertEquals(10409, again.getInt("return_code"));
        // An empty body has no coupon_id and gets 39002.
        assertEquals(39002, host.call(107, "{}").getInt("return_code"));
    }
}
