/*
 * Turns GCM push messages into status-bar notifications and SDK callbacks. onHandleIntent accepts
 * only non-empty messages of type "gcm" and hands them to handleMessage. handleMessage URL-decodes
 * the payload fields and calls sendNoti for type "P" when a market game id is present. It also
 * forwards types "P" and "G" to StoveNotifier, and skips type "M" entirely. sendNoti picks what a
 * tap opens (the link URL or the app's launch intent), resolves icons by resource name, and builds
 * the notification one of three ways depending on the platform version.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;

public class MyIntentService extends IntentService {
	private static final String TAG = "MyIntentService";

	/**
	 * The single-letter strings are the keys of extras read from the push payload.
	 * NOTI_TYPE_MESSENGER, NOTI_TYPE_STOVE and NOTI_TYPE_GAME are instead values compared against
	 * the NOTI_TYPE extra, so "M" serves both as the message key and as the messenger type value
	 * without clashing.
	 */
	public static final String NOTI_TYPE = "P";
	public static final String NOTI_TYPE_MESSENGER = "M";
	public static final String NOTI_TYPE_STOVE = "P";
	public static final String NOTI_TITLE = "T";
	public static final String NOTI_MESSAGE = "M";
	public static final String NOTI_MARKETGAMEID = "MG";
	public static final String NOTI_TIME = "TM";
	public static final String NOTI_BACKGROUND = "B";
	public static final String NOTI_IMAGE_URL = "I";
	public static final String NOTI_LINK_URL = "L";
	public static final String NOTI_PUSH_ID = "id";
	public static final String NOTI_EXTRAS = "E";
	public static final String NOTI_TYPE_GAME = "G";// 게임에서 쓰는 타입

	public MyIntentService() {
		super("MyIntentService");
	}

	/**
	 * IntentService calls this on its worker thread, one intent at a time, so the work in
	 * sendNoti, including StoveUtils.urlToBitmap, stays off the main thread.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {

		//Bundle 형태로 데이터를 받아옵니다.
		Bundle extras = intent.getExtras();

		//GCM 으로 전달되는 메시지 타입을 알아온다.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// GoogleCloudMessaging reports "gcm" for ordinary data messages; other message types, and
		// intents with no extras, skip handling but still release the wake lock below.
		String messageType = gcm.getMessageType(intent);

		//메세지에 담긴 데이터가 있고 GCM 일반 메시지 타입이면
		if (!extras.isEmpty() && "gcm".equals(messageType)) {
			//메시지를 처리하는 handleMessage() 함수 실행
			handleMessage(intent);

		}

		// wake lock 을 잡고 있는 Receiver 의 작업이 끝났으므로 release한다.
		MyBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * 사용자 단말로 들어온 push msg를 사용자에게 noti(notification) 쏜다.
	 * @param intent
	 */
	private void handleMessage(Intent intent) {


		// The type is tested in its raw, undecoded form, before decodeURL runs on it.
		String type = intent.getStringExtra(NOTI_TYPE);

		//NOTI_TYPE 이 없거나 메신저 타입(NOTI_TYPE_MESSENGER="M") 이 아니면
		if (StoveUtils.isNull(type) || !NOTI_TYPE_MESSENGER.equalsIgnoreCase(type)) {
			String title = intent.getStringExtra(NOTI_TITLE);
			String noti_msg = intent.getStringExtra(NOTI_MESSAGE);
			String marketGameId = intent.getStringExtra(NOTI_MARKETGAMEID);
			String time = intent.getStringExtra(NOTI_TIME);
			String backgorund = intent.getStringExtra(NOTI_BACKGROUND);
			String imageUrl = intent.getStringExtra(NOTI_IMAGE_URL);
			String linkUrl = intent.getStringExtra(NOTI_LINK_URL);
			String pushId = intent.getStringExtra(NOTI_PUSH_ID);
			// Unlike the other fields, extras is passed on exactly as received, without URL
			// decoding.
			String extras = intent.getStringExtra(NOTI_EXTRAS);


			// decodeUrl
			type = decodeURL(type);
			// Each field is URL-decoded as UTF-8, for example "Hello%20World" becomes "Hello
			// World" and "a+b" becomes "a b". A null or empty field, or one that fails to decode,
			// comes back as null.
			title = decodeURL(title);
			noti_msg = decodeURL(noti_msg);
			marketGameId = decodeURL(marketGameId);
			time = decodeURL(time);
			backgorund = decodeURL(backgorund);
			imageUrl = decodeURL(imageUrl);
			linkUrl = decodeURL(linkUrl);
			pushId = decodeURL(pushId);

			StoveLogger.i(TAG, "handleMessage type : " + type);
			StoveLogger.i(TAG, "handleMessage title : " + title);
			StoveLogger.i(TAG, "handleMessage message : " + noti_msg);
			StoveLogger.i(TAG, "handleMessage marketGameId : " + marketGameId);
			StoveLogger.i(TAG, "handleMessage time : " + time);
			StoveLogger.i(TAG, "handleMessage backgorund : " + backgorund);
			StoveLogger.i(TAG, "handleMessage imageUrl : " + imageUrl);
			StoveLogger.i(TAG, "handleMessage linkUrl : " + linkUrl);
			StoveLogger.i(TAG, "handleMessage pushId : " + pushId);
			StoveLogger.i(TAG, "handleMessage extras : " + extras);

			// STOVE 타입이고 marketGameId 가 있으면 단말에 notification 을 띄운다.
			if (!StoveUtils.isNull(type) && NOTI_TYPE_STOVE.equalsIgnoreCase(type) && !StoveUtils.isNull(marketGameId)) {
				// Only type "P" messages that carry a market game id get a notification. Type "G"
				// messages never get one, but are still forwarded to the SDK below.
				if (!NOTI_TYPE_GAME.equalsIgnoreCase(type)) {
					sendNoti(title, noti_msg, time, backgorund, imageUrl, linkUrl, pushId, extras);
				}
			}


			/**
			 * STOVE 또는 GAME 타입이면 sdk(stove) 클라이언트로 푸쉬메세지 전달
			 */
			if (NOTI_TYPE_STOVE.equalsIgnoreCase(type) || NOTI_TYPE_GAME.equalsIgnoreCase(type)) {
				// This runs whether or not a notification was posted, for example for a "P"
				// message with no market game id.
				StoveNotifier.notifyReceivePush(new ReceivePushModel(title, noti_msg, linkUrl, extras));
			}
		}
	}

	/**
	 * Returns null both for null or empty input and when decoding throws, for instance on a
	 * malformed "%" escape, so callers cannot tell these cases apart.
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
	 * @param title    푸쉬 title
	 * @param noti_msg 푸쉬 contents
	 * @param time     푸쉬 시간
	 * @param linkUrl  푸쉬 linkUrl
	 * @param extras   푸쉬 extras
	 */
	private void sendNoti(String title, String noti_msg, String time, String background, String imageUrl, String linkUrl,
	                      String pushId, String extras) {
		// The notification timestamp defaults to now. A null or non-numeric time makes
		// Long.parseLong throw NumberFormatException, which is caught, so the default stays.
		long when = System.currentTimeMillis();

		try {
			when = Long.parseLong(time);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			PendingIntent pendingIntent = null;
			if (!StoveUtils.isNull(linkUrl)) {
				Uri uri = Uri.parse(linkUrl);
				Intent noti_intent = new Intent(Intent.ACTION_VIEW, uri);
				if (!StoveUtils.isNull(pushId)) {
					noti_intent.putExtra("push_id", pushId);
				}
				// The current time, cast to int, is used as the request code so that notifications
				// created at different moments usually get separate PendingIntents. With
				// FLAG_UPDATE_CURRENT, a shared one would have its push_id extra overwritten.
				pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), noti_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				StoveLogger.i(TAG, "getLaunchIntentForPackage");
				StoveLogger.i(TAG, "getPackageName() : " + getPackageName());

				// setFlags replaces any flags on the launch intent with
				// FLAG_ACTIVITY_BROUGHT_TO_FRONT. If the package has no launch activity, the
				// exception that follows is caught by the outer handler and nothing is posted.
				Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
				i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				if (!StoveUtils.isNull(pushId)) {
					i.putExtra("push_id", pushId);
				}

				pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			try {
				// Three build paths: API 21 and above uses the platform builder with an accent
				// color, API 10 and below sets contentView on the built notification, and API 11
				// to 20 passes a custom view to NotificationCompat.
				if (Build.VERSION.SDK_INT > 20) {
					Notification.Builder builder = new Notification.Builder(this);
					// getIdentifier returns 0 when no drawable with that name exists in the app
					// package, and the app's own icon is used instead.
					if (getResources().getIdentifier("ic_small", "drawable", getPackageName()) == 0) {
						builder.setSmallIcon(getApplicationInfo().icon);
					} else {
						builder.setSmallIcon(getResources().getIdentifier("ic_small", "drawable", getPackageName()));
					}
					if (getResources().getIdentifier("ic_large", "drawable", getPackageName()) == 0) {
						builder.setLargeIcon(StoveUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager())));
					} else {
						// Context.getDrawable(int) exists only from API 21, which this branch
						// guarantees.
						builder.setLargeIcon(StoveUtils.drawableToBitmap(getDrawable(getResources().getIdentifier("ic_large", "drawable", getPackageName()))));
					}

					builder.setColor(Color.parseColor("#1f334b"));
					builder.setAutoCancel(true);
					builder.setTicker(title);
					builder.setContentIntent(pendingIntent);
					builder.setWhen(when);
					builder.setContentTitle(title);
					builder.setContentText(noti_msg);
					// The id is the current second of the minute (0 to 59). A new notification
					// posted in the same second as one still shown replaces it.
					mNM.notify(Calendar.getInstance().get(Calendar.SECOND), builder.build());

				} else if (Build.VERSION.SDK_INT < 11) {
					Notification notification;
					Bitmap largeIcon;

					int smallIconResId;
					if (getResources().getIdentifier("ic_small", "drawable", getPackageName()) == 0) {
						smallIconResId = getApplicationInfo().icon;
					} else {
						smallIconResId = getResources().getIdentifier("ic_small", "drawable", getPackageName());
					}
					if (getResources().getIdentifier("ic_large", "drawable", getPackageName()) == 0) {
						// ic_large 리소스가 없으면 앱 아이콘을 사용한다.
						largeIcon = StoveUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager()));
					} else {
						largeIcon = StoveUtils.drawableToBitmap(getResources().getDrawable(S.getDrawableId(getApplicationContext(), "ic_large")));
					}

					notification = new NotificationCompat.Builder(this).setContentIntent(pendingIntent)
							.setSmallIcon(smallIconResId)
							.setLargeIcon(largeIcon)
							.setAutoCancel(true)  //자동으로 UI에서 노티피케이션 제거
							.setTicker(title) //상태바에 Notification이 나타날 때 함께 출력되는 콘텐츠 텍스트
							.setWhen(when)
							.setContentTitle(title) //Notification에 출력될 제목
							.setContentText(noti_msg)//Notification에 출력될 내용
							.build();


					// The custom layout "notification_bar" and its "iv_img" view are looked up by
					// name in the host app's resources.
					RemoteViews mContentView = new RemoteViews(getPackageName(),
							getResources().getIdentifier("notification_bar", "layout", getPackageName()));

					if (!StoveUtils.isNull(imageUrl)) {

						if (!StoveUtils.isNull(background)) {
							try {
								// Color.parseColor expects a hex string such as "#1f334b". An
								// unparsable value throws, which is caught here, so the layout's
								// own background stays.
								mContentView.setInt(getResources().getIdentifier("iv_img", "id", getPackageName()), "setBackgroundColor", Color.parseColor(background));  // Use a color hex string here
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						Bitmap bitmap = StoveUtils.urlToBitmap(imageUrl);
						StoveLogger.i(TAG, "imageUrl :" + imageUrl);
						if (bitmap != null) {
							mContentView.setImageViewBitmap(getResources().getIdentifier("iv_img", "id", getPackageName()), bitmap);
							mContentView.setViewVisibility(getResources().getIdentifier("iv_img", "id", getPackageName()), View.VISIBLE);
							// The standard title and text view is replaced only when the image
							// actually loaded; otherwise the notification keeps its default
							// content.
							notification.contentView = mContentView;

						}

					}

					mNM.notify(Calendar.getInstance().get(Calendar.SECOND), notification);
				} else {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

					if (getResources().getIdentifier("ic_small", "drawable", getPackageName()) == 0) {
						builder.setSmallIcon(getApplicationInfo().icon);
					} else {
						builder.setSmallIcon(getResources().getIdentifier("ic_small", "drawable", getPackageName()));
					}
					if (getResources().getIdentifier("ic_large", "drawable", getPackageName()) == 0) {
						builder.setLargeIcon(StoveUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager())));
					} else {
						builder.setLargeIcon(StoveUtils.drawableToBitmap(getResources().getDrawable(S.getDrawableId(getApplicationContext(), "ic_large"))));
					}

					builder.setAutoCancel(true);
					builder.setTicker(title);
					builder.setContentIntent(pendingIntent);
					builder.setWhen(when);
					RemoteViews mContentView = new RemoteViews(getPackageName(),
							getResources().getIdentifier("notification_bar", "layout", getPackageName()));
					if (!StoveUtils.isNull(imageUrl)) {
						if (!StoveUtils.isNull(background)) {
							try {
								mContentView.setInt(getResources().getIdentifier("iv_img", "id", getPackageName()), "setBackgroundColor", Color.parseColor(background));  // Use a color hex string here
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Bitmap bitmap = StoveUtils.urlToBitmap(imageUrl);
						StoveLogger.i(TAG, "imageUrl :" + imageUrl);
						if (bitmap != null) {
							mContentView.setImageViewBitmap(getResources().getIdentifier("iv_img", "id", getPackageName()), bitmap);
							mContentView.setViewVisibility(getResources().getIdentifier("iv_img", "id", getPackageName()), View.VISIBLE);
							// On this path, the custom view takes the place of title and text, so
							// those are set only when there is no image URL or the image fails to
							// load.
							builder.setContent(mContentView);
						} else {
							builder.setContentTitle(title);
							builder.setContentText(noti_msg);
						}
					} else {
						builder.setContentTitle(title);
						builder.setContentText(noti_msg);
					}
					mNM.notify(Calendar.getInstance().get(Calendar.SECOND), builder.build());
				}

				StoveLogger.e(TAG, "notify");

			} catch (Exception e) {
				// Any failure while building or posting is printed, and sendNoti returns without
				// rethrowing, so onHandleIntent still releases the wake lock.
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
