package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.fenvozo.stovesdkcore.utils.StoveProgressDialog;

/**
 * Full-screen progress dialog shown while community uploads run; it cannot be cancelled by the
 * user.
 */
public class ProgressBarDialog extends StoveProgressDialog {

    public ProgressBarDialog(Context context) {
        super(context);
        // This also ignores the back key, which would otherwise dismiss the dialog.
        setCancelable(false);
    }
}
