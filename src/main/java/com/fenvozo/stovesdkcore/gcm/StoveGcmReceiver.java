/*
 * Receives GCM pushes, URL-decodes their fields, and turns them into an on-device notification, a
 * callback to StoveNotifier, or both. onReceive hands the extras bundle to handleMessage, which
 * drops messenger pushes, decodes the fields and then dispatches by type. A P push that has a
 * market game id is shown through sendNoti, and both P and G pushes are passed to
 * StoveNotifier.notifyReceivePush. sendNoti builds the notification for one of three platform
 * ranges and attaches a PendingIntent that broadcasts to EventReceiver with the push id, the pid
 * and the re-encoded link. Below Lollipop, an ImageDownloadTask may later re-post the same
 * notification with a downloaded image.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmReceiver;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.receiver.EventReceiver;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

public class StoveGcmReceiver extends GcmReceiver {
    private final static String TAG = StoveGcmReceiver.class.getSimpleName();

    public static final String NOTI_PID = "PID";
    /**
     * The type key and the stove type value are both P, and the messenger type value and the
     * message key are both M. They do not clash, because keys are looked up in the bundle while
     * type values are compared against the decoded P field.
     */
    public static final String NOTI_TYPE = "P";
    public static final String NOTI_TYPE_GAME = "G";
    public static final String NOTI_TYPE_STOVE = "P";
    public static final String NOTI_TYPE_MESSENGER = "M";
    public static final String NOTI_MARKETGAMEID = "MG";
    public static final String NOTI_TITLE = "T";
    public static final String NOTI_MESSAGE = "M";
    public static final String NOTI_TIME = "TM";
    public static final String NOTI_BACKGROUND = "B";
    public static final String NOTI_IMAGE_URL = "I";
    public static final String NOTI_LINK_URL = "L";
    public static final String NOTI_PUSH_ID = "id";
    public static final String NOTI_EXTRAS = "E";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base GcmReceiver handling runs first, and the push is then also processed here from
        // the same extras.
        super.onReceive(context, intent);

        Bundle bundle = intent.getExtras();

        // A broadcast with no extras is ignored.
        if (bundle != null) {
            handleMessage(context, bundle);
        }
    }

    private void handleMessage(Context context, Bundle bundle) {
        String type = bundle.getString(NOTI_TYPE);

        // The messenger check runs on the raw, still-encoded type, and equalsIgnoreCase lets a
        // lowercase m match too.
        if (!StoveUtils.isNull(type) && NOTI_TYPE_MESSENGER.equalsIgnoreCase(type)) { // 메신저는 처리하지 않음.
            return;
        }

        String title = bundle.getString(NOTI_TITLE);
        String message = bundle.getString(NOTI_MESSAGE);
        String marketGameId = bundle.getString(NOTI_MARKETGAMEID);
        String time = bundle.getString(NOTI_TIME);
        String backgorund = bundle.getString(NOTI_BACKGROUND);
        String imageUrl = bundle.getString(NOTI_IMAGE_URL);
        String linkUrl = bundle.getString(NOTI_LINK_URL);
        String pushId = bundle.getString(NOTI_PUSH_ID);
        String extras = bundle.getString(NOTI_EXTRAS);
        String pid = bundle.getString(NOTI_PID);

        // GCM 서버에서 URLEncoded된 값이 내려옴, 내부에서 decode 처리.
        type = decodeURL(type);
        title = decodeURL(title);
        message = decodeURL(message);
        marketGameId = decodeURL(marketGameId);
        time = decodeURL(time);
        backgorund = decodeURL(backgorund);
        imageUrl = decodeURL(imageUrl);
        linkUrl = decodeURL(linkUrl);
        // extras and pid are not decoded, so the notifier and the tap intent receive them as they
        // arrived.
        pushId = decodeURL(pushId);

        StoveLogger.i(TAG, "handleMessage type : " + type);
        StoveLogger.i(TAG, "handleMessage title : " + title);
        StoveLogger.i(TAG, "handleMessage message : " + message);
        StoveLogger.i(TAG, "handleMessage marketGameId : " + marketGameId);
        StoveLogger.i(TAG, "handleMessage time : " + time);
        StoveLogger.i(TAG, "handleMessage backgorund : " + backgorund);
        StoveLogger.i(TAG, "handleMessage imageUrl : " + imageUrl);
        StoveLogger.i(TAG, "handleMessage linkUrl : " + linkUrl);
        StoveLogger.i(TAG, "handleMessage pushId : " + pushId);
        StoveLogger.i(TAG, "handleMessage extras : " + extras);

        // A notification is shown only when the decoded type is P and a market game id is present.
        // A type of P can never equal G, so the last test does not change the outcome. Example: a
        // type P push with no MG field posts nothing, but it still reaches the notifier below.
        if (!StoveUtils.isNull(type) && NOTI_TYPE_STOVE.equalsIgnoreCase(type) && !StoveUtils.isNull(marketGameId) && !NOTI_TYPE_GAME.equalsIgnoreCase(type)) {
            // 스토브용 알림 처리. 무조건 marketGameId 값이 존재 해야 합니다.
            sendNoti(context, title, message, time, backgorund, imageUrl, linkUrl, pushId, extras, pid);
        }

        // A P push can take both paths: it is shown above and is also passed on here. A G push is
        // only passed on, and any other type or a null type is dropped.
        if (NOTI_TYPE_STOVE.equalsIgnoreCase(type) || NOTI_TYPE_GAME.equalsIgnoreCase(type)) {
            // 스토브, 게임에서 처리하는 push
            StoveNotifier.notifyReceivePush(new ReceivePushModel(title, message, linkUrl, extras));
        }
    }

    /**
     * Returns null when StoveUtils.isNull rejects the input, and also when URLDecoder cannot
     * decode it: a broken percent sequence throws IllegalArgumentException, which the generic
     * catch swallows. Callers therefore get null for malformed fields. Note that a plus sign
     * decodes to a space; for example, a+b%21 becomes a b!.
     */
    private String decodeURL(String decode) {
        String decodeString = null;
        if (!StoveUtils.isNull(decode)) {
            try {
                decodeString = URLDecoder.decode(decode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decodeString;
    }

    /**
     * Adds a downloaded image to a pre-Lollipop notification that sendNoti has already posted.
     * setNotiInfo must be called before execute, because onPostExecute relies on the stored
     * context, id and builder.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mBackground;
        private int mNotifyId;
        private NotificationCompat.Builder mBuilder;

        public void setNotiInfo(Context context, String title, String message, String background, int notifyId, NotificationCompat.Builder builder) {
            mContext = context;
            mTitle = title;
            mMessage = message;
            mBackground = background;
            mNotifyId = notifyId;
            mBuilder = builder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = StoveUtils.urlToBitmap(params[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the download fails, the notification is posted again with plain title and text
            // only.
            if (bitmap == null) {
                mBuilder.setContentTitle(mTitle);
                mBuilder.setContentText(mMessage);
            } else {
                // Both the notification_bar layout and the iv_img view are resolved by name from
                // the host app's resources, not from this library's R class.
                RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                        mContext.getResources().getIdentifier("notification_bar", "layout", mContext.getPackageName()));

                if (!StoveUtils.isNull(mBackground)) {
                    try {
                        // Color.parseColor throws for a code it cannot parse, such as one without
                        // its leading #. The catch keeps the default background, and the image is
                        // still shown.
                        int color = Color.parseColor(mBackground);
                        remoteViews.setInt(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), "setBackgroundColor", color);
                    } catch (Exception e) {
                        // Error, Maybe invalid Color Code
                        e.printStackTrace();
                    }
                }

                remoteViews.setImageViewBitmap(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), bitmap);
                remoteViews.setViewVisibility(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), View.VISIBLE);

                mBuilder.setContent(remoteViews);
            }

            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(mContext.getPackageName(), mNotifyId, mBuilder.build());
        }
    }

    @SuppressWarnings("deprecation")
    private void sendNoti(Context context, String title, String message, String time, String background, String imageUrl, String linkUrl, String pushId, String extras, String pid) {
        // Falls back to the arrival time when TM is missing or not a number, because
        // Long.parseLong throws NumberFormatException for null as well.
        long when = System.currentTimeMillis();
        try {
            when = Long.parseLong(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        /*
         * 버전이 오레오일 경우 채널을 만들어야한다.
         * android 8.0분기 처리
         */
        NotificationManager nm;
        NotificationChannel channel;

        // Every push is posted under the package name as its tag, so ids only need to differ among
        // this app's own pushes.
        String groupKey = context.getPackageName();
        int identifier;
        String pushExposure = StoveShare.getPushExposureType(context);

        // With OVERLAP, every push gets the same id, the hash of the package name, so each new
        // push replaces the previous one. Otherwise the id is the current second, from 0 to 59.
        // Two pushes arriving at second 7 of different minutes both get id 7, and the later one
        // replaces the earlier.
        if ("OVERLAP".equals(pushExposure)) {
            identifier = groupKey.hashCode();
        } else {
            identifier = Calendar.getInstance().get(Calendar.SECOND);
        }
        // Any exception while building or posting, including one from encoding the link, is caught
        // below, and the push is then not shown.
        try {
            int icon = 0;
            int smallIcon = 0;
            Bitmap icon_bitmap = null;

            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            StoveLogger.i(TAG, "getLaunchIntentForPackage");
            StoveLogger.i(TAG, "getPackageName() : " + context.getPackageName());

            // Tapping the notification sends a broadcast to EventReceiver in this package rather
            // than opening an activity. The broadcast carries whichever of push_id, pid and
            // link_url are present, plus event_type PUSH.
            Intent intent = new Intent(context, EventReceiver.class);
            intent.setPackage(context.getPackageName());

            // Stove push
            if (!StoveUtils.isNull(pushId)) {
                intent.putExtra("push_id", pushId);
            }

            if (!TextUtils.isEmpty(pid)) {
                intent.putExtra("pid", pid);
            }

            if (!TextUtils.isEmpty(linkUrl)) {
                intent.putExtra("link_url", URLEncoder.encode(linkUrl, "UTF-8")); // 다시 인코딩해서 처리.
            }
            intent.putExtra("event_type", "PUSH");

            // The notification id is used as the request code with FLAG_UPDATE_CURRENT, so each
            // visible notification keeps its own PendingIntent, and a newer push's extras replace
            // only those of the notification it replaces.
            PendingIntent notiIntent = PendingIntent.getBroadcast(context, identifier, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From Android 8.0 on, a notification must be posted through a channel, so the
            // StoveChannelID channel is registered before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {      // version 8.0
                CharSequence name = "Stove";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel("StoveChannelID", name, importance);

                Notification.Builder builder = new Notification.Builder(context, "StoveChannelID");

                // icon holds the ic_small drawable id and smallIcon holds the ic_large id.
                // getIdentifier returns 0 when the app has no such drawable, and in that case the
                // app's own launcher icon is used instead.
                icon = context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName());
                smallIcon = context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName());

                if (icon == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
                }

                if (smallIcon == 0) {
                    icon_bitmap = StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager()));
                    builder.setLargeIcon(icon_bitmap);
                } else {
                    Drawable drawable = context.getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()));
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(drawable));
                }

                builder.setColor(Color.parseColor("#1f334b"));

                builder.setAutoCancel(true);
                builder.setTicker(title);
                builder.setContentIntent(notiIntent);
                builder.setWhen(when);
                builder.setContentTitle(title);
                builder.setContentText(message);

                // Creating a channel that already exists does not reset the user's settings for
                // it, so this call can run on every push.
                nm.createNotificationChannel(channel);

                nm.notify(groupKey, identifier, builder.build());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {      // version 5.0 이상
                Notification.Builder builder = new Notification.Builder(context);

                icon = context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName());
                smallIcon = context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName());

                if (icon == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
                }

                if (smallIcon == 0) {
                    icon_bitmap = StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager()));
                    builder.setLargeIcon(icon_bitmap);
                } else {
                    Drawable drawable = context.getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()));
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(drawable));
                }

                builder.setColor(Color.parseColor("#1f334b"));

                builder.setAutoCancel(true);
                builder.setTicker(title);
                builder.setContentIntent(notiIntent);
                builder.setWhen(when);
                builder.setContentTitle(title);
                builder.setContentText(message);

                nm.notify(groupKey, identifier, builder.build());
            } else {    // version 5.0 미만
                NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context);

                icon = context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName());
                smallIcon = context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName());

                if (icon == 0) {
                    compatBuilder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    compatBuilder.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
                }

                if (smallIcon == 0) {
                    icon_bitmap = StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager()));
                    compatBuilder.setLargeIcon(icon_bitmap);
                } else {
                    // Here the ic_large drawable is fetched through S.getDrawableId rather than
                    // the identifier computed above.
                    Drawable drawable = context.getResources().getDrawable(S.getDrawableId(context.getApplicationContext(), "ic_large"));
                    compatBuilder.setLargeIcon(StoveUtils.drawableToBitmap(drawable));
                }

                compatBuilder.setAutoCancel(true);
                compatBuilder.setTicker(title);
                compatBuilder.setContentIntent(notiIntent);
                compatBuilder.setWhen(when);
                compatBuilder.setContentTitle(title);
                compatBuilder.setContentText(message);

                // The image task finishes later, so the text notification is posted first below
                // and is then replaced once the download completes.
                if (!StoveUtils.isNull(imageUrl)) {
                    ImageDownloadTask task = new ImageDownloadTask();
                    task.setNotiInfo(context, title, message, background, identifier, compatBuilder);
                    task.execute(imageUrl);
                }

                nm.notify(groupKey, identifier, compatBuilder.build());
            }
            StoveLogger.e(TAG, "notify");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
