/*
 * Checks that the feed card writer, started with a JSON "data" extra naming write tags and an
 * image file, posts a card to the platform. The test signs in through OnlineAccessTokenTest.login
 * and writes a small PNG into the app's files directory. It then builds the activity, waits for it
 * to store a feed token, and expires every online token so the post has to renew one. After text
 * is typed and create is pressed, it checks the stored card, its media and the count of
 * online-token requests.
 */
package com.fenvozo.stovesdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.fenvozo.chaosmasters.google.GameHost;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.Platform;

/** The feed card writer, opened as the feed's createCard opens it, posts text, fixed tags and an image. */
@RunWith(RobolectricTestRunner.class)
public class QosFeedWriterActivityTest {

    @Test
    public void postsCardWithTagsAndImage() throws Exception {
        GameHost host = OnlineAccessTokenTest.login("writer@test.example", null);
        Platform p = host.server.platform;
        File shot = new File(host.activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // The 8x8 bitmap is blank; all the test needs is a non-empty image file, which is
            // checked at the end through the media bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // In the data extra, the image value is the file's absolute path, and extensionTag.write
        // lists the tags in the order they appear on the card.
        Intent intent = new Intent(host.activity, QosFeedWriterActivity.class).putExtra("data",
                "{\"extensionTag\":{\"write\":[\"event\",\"pvp\"]},\"image\":\"" + shot + "\"}");
        QosFeedWriterActivity writer = Robolectric.buildActivity(QosFeedWriterActivity.class, intent).setup().get();
        // the writer gets its own feed token first
        GameHost.idleUntil(() -> !QosFeedPreference.getFeedAccessToken(writer).isEmpty(), "the feed token");
        // a token that expires before posting is renewed once and the post goes on (515 rule)
        p.tokens.values().stream().filter(t -> t.kind.equals("online")).forEach(t -> t.expiresAt = 0);

        // The view ids are looked up by name through getIdentifier rather than through R fields.
        EditText text = writer.findViewById(writer.getResources().getIdentifier("tag_edittext", "id", writer.getPackageName()));
        text.setText("First clear!");
        writer.findViewById(writer.getResources().getIdentifier("button_create_feed", "id", writer.getPackageName())).performClick();
        // The writer finishing marks a completed post, so waiting on isFinishing orders the checks
        // after it.
        GameHost.idleUntil(writer::isFinishing, "the card posted");

        assertEquals(1, p.feeds.size());
        com.google.gson.JsonObject card = p.feeds.values().iterator().next();
        // The content is the typed text, a newline and then each tag prefixed with '#' in list
        // order. The title holds only the tags.
        assertEquals("First clear!\n#event#pvp", card.get("content").getAsString());
        assertEquals("#event#pvp", card.get("title").getAsString());
        assertEquals(p.member("writer@test.example").memberNo, card.get("member_no").getAsLong());
        String cardNo = card.get("card_no").getAsString();
        assertTrue(p.media.values().stream().anyMatch(m -> m.cardNo.equals(cardNo) && m.bytes.length > 0));
        // The count of two matches the first token issue plus the single renewal caused by the
        // forced expiry.
        assertEquals(2, host.server.requests.stream().filter(r -> r.contains("/feed/v1/GetOnlineAccessToken")).count());
    }
}
