/*
 * Receives Firebase Cloud Messaging callbacks for the SDK. A new token is saved through
 * StoveShare. Each data message is URL-decoded field by field and checked by its type value, then
 * turned into a system notification, a StoveNotifier push callback, or both. Messages of type "M"
 * are dropped before any decoding. sendNoti builds the notification separately for each SDK level,
 * and a tap sends a broadcast to EventReceiver. Only on pre-Lollipop devices does it hand an image
 * URL to ImageDownloadTask, which downloads the image off the main thread and reposts the same
 * notification ID with a custom layout.
 */
package com.fenvozo.stovesdkcore.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.receiver.EventReceiver;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;

/**
 * FCM(Firebase Cloud Messaging)을 통한 Push를 처리한다. 
 * <p> 
 * <code>onNewToken()</code>는 FCM Push를 사용하기 위한 토큰이 발급되거나 갱신될 때 발생하는 함수로 신규 발급 시 STOVE SDK에 저장한다.<br>
 * <code>onMessageReceived()</code>는 수신된 Push를 처리하는 함수로 일반 Notification 또는 마켓게임 Push에 대한 처리를 진행한다.
 */
public class StoveFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "StoveFirebaseMessagingService";
	
	/**
	 * These are keys of the FCM data map. NOTI_TYPE_STOVE, NOTI_TYPE_GAME and NOTI_TYPE_MESSENGER
	 * are instead values compared against the type, so "P" and "M" each serve as both a key and a
	 * value.
	 */
	public static final String NOTI_TYPE = "P";
	public static final String NOTI_TYPE_STOVE = "P";
    public static final String NOTI_TITLE = "T";
    public static final String NOTI_MESSAGE = "M";
    public static final String NOTI_MARKETGAMEID = "MG";
    public static final String NOTI_TIME = "TM";
    public static final String NOTI_BACKGROUND = "B";
    public static final String NOTI_IMAGE_URL = "I";
    public static final String NOTI_LINK_URL = "L";
    public static final String NOTI_TYPE_GAME = "G";
    public static final String NOTI_PUSH_ID = "id";
    public static final String NOTI_EXTRAS = "E";
    public static final String NOTI_PID = "PID";
    public static final String NOTI_TYPE_MESSENGER = "M";
	
	public StoveFirebaseMessagingService() {
	}

	@Override
	public void onNewToken(String newToken) {
		StoveLogger.d(TAG, "onNewToken()");
		super.onNewToken(newToken);

		// Stored on each call together with push type "F". No server registration happens in this
		// method.
		StoveShare.setPushId(this, newToken);
		StoveShare.setPushType(this, "F");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		StoveLogger.d(TAG, "onMessageReceived()");

		// Only data payloads are handled, so a message that carries just a notification payload
		// produces nothing here.
		if(remoteMessage.getData().size() > 0) {
			Map<String, String> mapMessage = remoteMessage.getData();
			// Checked against "M" before decoding. The comparison ignores case, so a type of "m"
			// is skipped too.
			String sType = mapMessage.get(NOTI_TYPE);

			//메신저 알림은 처리하지 않는다
			if (!StoveUtils.isNull(sType) && NOTI_TYPE_MESSENGER.equalsIgnoreCase(sType) ) {
				return;
			}
			
			String sTitle = mapMessage.get(NOTI_TITLE);
			String sMsg = mapMessage.get(NOTI_MESSAGE);
			String sMarketGameId = mapMessage.get(NOTI_MARKETGAMEID);
			String sTime = mapMessage.get(NOTI_TIME);
			String sBackground = mapMessage.get(NOTI_BACKGROUND);
			String sImage = mapMessage.get(NOTI_IMAGE_URL);
			String sUrl = mapMessage.get(NOTI_LINK_URL);
			String sPushId = mapMessage.get(NOTI_PUSH_ID);
            String sExtras = mapMessage.get(NOTI_EXTRAS);
            // Extras and PID are not URL-decoded, unlike the other fields, and reach sendNoti and
            // StoveNotifier exactly as received.
            String sPid = mapMessage.get(NOTI_PID);

			// decodeURL turns missing or undecodable values into null, so every later check must
			// tolerate null. For example, a title "Hello%20World" becomes "Hello World", and a "+"
			// becomes a space.
			sType = decodeURL(sType);
			sTitle = decodeURL(sTitle);
			sMsg = decodeURL(sMsg);
			sMarketGameId = decodeURL(sMarketGameId);
			sTime = decodeURL(sTime);
			sBackground = decodeURL(sBackground);
			sImage = decodeURL(sImage);
			sUrl = decodeURL(sUrl);
			sPushId = decodeURL(sPushId);

			StoveLogger.i(TAG, "onMessageReceived(), type : "+ sType);	
			StoveLogger.i(TAG, "onMessageReceived(), title : " + sTitle);
			StoveLogger.i(TAG, "onMessageReceived(), message : " + sMsg);
			StoveLogger.i(TAG, "onMessageReceived(), marketGameId : " + sMarketGameId);
			StoveLogger.i(TAG, "onMessageReceived(), time : " + sTime);
			StoveLogger.i(TAG, "onMessageReceived(), backgorund : " + sBackground);
			StoveLogger.i(TAG, "onMessageReceived(), imageUrl : " + sImage);
			StoveLogger.i(TAG, "onMessageReceived(), linkUrl : " + sUrl);
			StoveLogger.i(TAG, "onMessageReceived(), pushId : " + sPushId);
			StoveLogger.i(TAG, "onMessageReceived(), extras : " + sExtras);

			//PUSH를 처리한다
			if (!StoveUtils.isNull(sType) && NOTI_TYPE_STOVE.equalsIgnoreCase(sType) && !StoveUtils.isNull(sMarketGameId) && !NOTI_TYPE_GAME.equalsIgnoreCase(sType)) {
				// Reached only when the type is "P" in any case and a market game ID is present,
				// though the ID itself is not passed on. Such a message both posts a notification
				// and, below, notifies StoveNotifier.
				sendNoti(getApplicationContext(), sTitle, sMsg, sTime, sBackground, sImage, sUrl, sPushId, sExtras, sPid);
			}

			//브로드캐스트 메시지를 전송한다
			if (NOTI_TYPE_STOVE.equalsIgnoreCase(sType) || NOTI_TYPE_GAME.equalsIgnoreCase(sType)) {
				// Runs for type "P" or "G" regardless of the market game ID, so a "G" message
				// shows no system notification but still reaches StoveNotifier. Any other type,
				// including null, ends here with no effect.
				StoveNotifier.notifyReceivePush(new ReceivePushModel(sTitle, sMsg, sUrl, sExtras));
			}
		}
	}

    /**
     * 인자로 준 텍스트를 URL 디코딩한다.
     *
     * @param str 디코딩 할 URL
     * @return String 디코딩 된 URL
     */
    private String decodeURL(String str) {
        // Input rejected by StoveUtils.isNull skips decoding. A malformed escape such as "%zz"
        // throws IllegalArgumentException, which the generic handler catches, so it also yields
        // null.
        if(!StoveUtils.isNull(str)) {
            try {
                return URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            	StoveLogger.w(TAG, e.getMessage(), e);
            } catch (Exception e) {
            	StoveLogger.w(TAG, e.getMessage(), e);
            }
        }
        return null;
    }
    
    /**
     * Notification을 표시한다.
     *
     * @param title    마켓게임에서 받은 푸시 타이틀
     * @param message  마켓게임에서 받은 푸시 메세지
     * @param time     마켓게임에서 받은 시간
     * @param bar      마켓게임에서 받은 색상
     * @param imageUrl 마켓게임에서 받은 이미지 URL
     */
    private void sendNoti(Context context, String title, String message, String time, String bar, final String imageUrl, String linkUrl, String pushId, String extras, String pid) {
    	// Defaults to now. time is parsed as milliseconds for setWhen, and a null or non-numeric
    	// value makes parseLong throw NumberFormatException, which keeps the current time.
    	long when = System.currentTimeMillis();
    	
		try {
			when = Long.parseLong(time);
		} catch (NumberFormatException e) {
			StoveLogger.w(TAG, e.getMessage(), e);
		}
		final NotificationCompat.Builder mBuilder;
		final Notification noti;
		final String pkgName = context.getPackageName();
		// The current second gives IDs 0 to 59, so pushes at 10:00:07 and 10:05:07 both get ID 7.
		// The later one then replaces the earlier notification.
		int notiId = Calendar.getInstance().get(Calendar.SECOND);

		if("OVERLAP".equals(StoveShare.getPushExposureType(context))) {
			// In OVERLAP mode every push uses the package-name hash as its ID, so each new
			// notification replaces the previous one.
			notiId = pkgName.hashCode();
		}
		
		try {
			final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			StoveLogger.i(TAG, "getLaunchIntentForPackage");
			StoveLogger.i(TAG, "getPackageName() : " + context.getPackageName());
			// Taps go to EventReceiver as a broadcast limited to this package. The link is
			// URL-encoded again after the decode in onMessageReceived.
			Intent intent = new Intent(context, EventReceiver.class);
			intent.setPackage(context.getPackageName());
			if(!StoveUtils.isNull(pushId)) intent.putExtra("push_id", pushId);
			if (!TextUtils.isEmpty(pid)) intent.putExtra("pid", pid);
			if (!TextUtils.isEmpty(linkUrl)) intent.putExtra("link_url", URLEncoder.encode(linkUrl, "UTF-8"));
			intent.putExtra("event_type", "PUSH");
			
			// The notification ID is used as the request code, so each notification ID has its own
			// PendingIntent and tapping a notification delivers the values it was posted with.
			int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			// Android 12 requires a mutability flag, and FLAG_IMMUTABLE exists only from API 23,
			// so older devices use UPDATE_CURRENT alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
			final PendingIntent pending = PendingIntent.getBroadcast(context, notiId, intent, pendingFlags);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelPK = "StoveChannelID";
				String channelName = "Stove";

				int importance = NotificationManager.IMPORTANCE_DEFAULT;

				// The channel is created on every push. Re-creating an existing channel ID keeps
				// the user's settings, so an importance changed here does not reach devices that
				// already have the channel.
				NotificationChannel channel = new NotificationChannel(channelPK, channelName, importance);

				Notification.Builder notification = null;
				notification = new Notification.Builder(context, channelPK);

				// getIdentifier returns 0 when the app has no drawable named ic_small, and then
				// the launcher icon from ApplicationInfo is used. ic_large below follows the same
				// rule with the loaded app icon.
				if (context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()) == 0) {
					notification.setSmallIcon(context.getApplicationInfo().icon);
				} else {
					notification.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
				}

				if (context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()) == 0) {
					notification.setLargeIcon(StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager())));
				} else {
					notification.setLargeIcon(StoveUtils.drawableToBitmap(context.getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()))));
				}
				notification.setColor(Color.parseColor("#1f334b"));
				notification.setAutoCancel(true);
				notification.setTicker(title);
				notification.setContentIntent(pending);
				notification.setWhen(when);
				notification.setContentTitle(title);
				notification.setContentText(message);

				// On API 26 and later the channel must exist before notify, or the notification is
				// not shown.
				manager.createNotificationChannel(channel);
				// The package-name tag plus notiId identify the notification, so later pushes with
				// the same ID replace it.
				manager.notify(pkgName, notiId, notification.build());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Builds the same notification as the Oreo branch but without a channel. imageUrl
				// and bar are not used on API 21 and later.
				Notification.Builder notification = new Notification.Builder(context);
				if (context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()) == 0) {
					notification.setSmallIcon(context.getApplicationInfo().icon);
				} else {
					notification.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
				}

				if (context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()) == 0) {
					notification.setLargeIcon(StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager())));
				} else {
					notification.setLargeIcon(StoveUtils.drawableToBitmap(context.getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()))));
				}
				notification.setColor(Color.parseColor("#1f334b"));
				notification.setAutoCancel(true);
				notification.setTicker(title);
				notification.setContentIntent(pending);
				notification.setWhen(when);
				notification.setContentTitle(title);
				notification.setContentText(message);

				manager.notify(pkgName, notiId, notification.build());
			} else {
				// This is the only pre-Lollipop path, and the NotificationCompat.Builder(Context)
				// constructor sets no channel.
				mBuilder = new NotificationCompat.Builder(context);
				
				if (context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()) == 0) {
					mBuilder.setSmallIcon(context.getApplicationInfo().icon);
				} else {
					mBuilder.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
				}
				
				if (context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()) == 0) {
					mBuilder.setLargeIcon(StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager())));
				} else {
					mBuilder.setLargeIcon(StoveUtils.drawableToBitmap(context.getResources().getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()))));
				}
				
				mBuilder.setAutoCancel(true);
				mBuilder.setTicker(title);
				mBuilder.setContentIntent(pending);
				mBuilder.setWhen(when);
				mBuilder.setContentTitle(title);
				mBuilder.setContentText(message);
				
				
				// The text-only notification is still posted at once below. The task later reposts
				// under the same tag and ID with the image, using this same builder after sendNoti
				// has returned.
				if (!StoveUtils.isNull(imageUrl)) {
					ImageDownloadTask task = new ImageDownloadTask();
					task.setNotiInfo(context, title, message, bar, notiId, mBuilder);
					task.execute(imageUrl);
				}
				
				noti = mBuilder.build();
				manager.notify(pkgName, notiId, noti);
			}
			
			StoveLogger.e(TAG, "notify");
		} catch (Exception e) {
			StoveLogger.w(TAG, e.getMessage(), e);
		}
    }
    
    /**
     * Holds the pre-Lollipop notification state. setNotiInfo must be called before execute, since
     * onPostExecute dereferences every field.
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
		protected Bitmap doInBackground(String... even) {
			// Runs off the main thread and uses only the first URL. onPostExecute treats a null
			// result as no image.
			return StoveUtils.urlToBitmap(even[0]);
		}

		@Override
		protected void onPostExecute(Bitmap even) {	
			// Without an image, the standard title and text are reapplied and the notification is
			// reposted with unchanged content.
			if (even == null) {
				mBuilder.setContentTitle(mTitle);
				mBuilder.setContentText(mMessage);
			} else {
				// Inflates the app's notification_bar layout and fills its iv_img view, both
				// looked up by name in the app package. The custom view replaces the standard
				// title and text.
				RemoteViews contentView = new RemoteViews(mContext.getPackageName(), mContext.getResources().getIdentifier("notification_bar", "layout", mContext.getPackageName()));
				// The background comes from the push's B field. Color.parseColor accepts forms
				// like "#1f334b", and an unparsable value throws IllegalArgumentException, which
				// is logged while the background stays unchanged.
				if (!StoveUtils.isNull(mBackground)) {
					try {
						contentView.setInt(
								mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()),
								"setBackgroundColor", Color.parseColor(mBackground)
						);
					} catch (Exception e) {
						StoveLogger.w(TAG, e.getMessage(), e);
					}
				}
				contentView.setImageViewBitmap(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), even);
				contentView.setViewVisibility(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), View.VISIBLE);
				mBuilder.setContent(contentView);
			}
			final NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posted with the same package-name tag and ID as sendNoti, so it replaces the
			// text-only notification instead of adding a second one.
			manager.notify(mContext.getPackageName(), mNotifyId, mBuilder.build());
		}
    }
}
