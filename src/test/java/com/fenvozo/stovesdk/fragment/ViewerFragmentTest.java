/*
 * Checks that the profile image viewer fragment, built from a profile parsed from JSON and a code
 * string, still has a view after its hosting activity is destroyed and rebuilt.
 */
package com.fenvozo.stovesdk.fragment;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;

import com.fenvozo.stovesdkcore.models.UserDetail;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The profile image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewerFragmentTest {

    @Test
    public void theViewerComesBackWhenTheSystemRecreatesIt() {
        // Only the first big image URL is set; the other seven fields stay null.
        UserDetail profile = new Gson().fromJson("{\"profile_img_url_first_b\":\"https://cdn.sdk.test/p1_b.png\"}", UserDetail.class);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // recreate is called.
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ViewerFragment(profile, "code"), "viewer").commitNow();
        // recreate tears down and rebuilds the activity; the fragment manager restores the
        // fragment under the same "viewer" tag, which is what the lookup on the next line relies
        // on.
        screen.recreate();
        // A null view here would mean the restored fragment did not build its layout after
        // recreation.
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("viewer").getView());
    }
}
