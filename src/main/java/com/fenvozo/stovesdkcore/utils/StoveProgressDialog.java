/*
 * Full-screen translucent, title-less dialog showing the progress layout; the two-argument
 * constructor replaces the progress bar's indeterminate drawable according to the requested mode.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.fenvozo.stovesdk.R;

public class StoveProgressDialog extends Dialog {

    public StoveProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.view_stove_progress);
    }

    public StoveProgressDialog(Context context, int imageType) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.view_stove_progress);
        Drawable drawable = null;

        // MODE_STOVE_IMAGE selects the animated loading drawable; any other value,
        // MODE_DEFAULT_IMAGE included, uses the plain progress drawable.
        if (imageType == StoveProgress.MODE_STOVE_IMAGE) {
            drawable = context.getResources().getDrawable(R.drawable.stove_loading_img_anim);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.progress);
        }

        ProgressBar imgProgress = (ProgressBar) findViewById(R.id.progressBar);
        // The old drawable's bounds are saved before the swap and applied to the new one, so it is
        // drawn at the same size and position.
        Rect bounds = imgProgress.getIndeterminateDrawable().getBounds();
        imgProgress.setIndeterminateDrawable(drawable);
        imgProgress.setIndeterminate(true);
        imgProgress.getIndeterminateDrawable().setBounds(bounds);
    }
}
