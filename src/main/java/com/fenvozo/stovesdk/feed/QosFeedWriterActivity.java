/*
 * Runs the screen where a user writes or edits a feed post: hashtag text in EditTextTag, fixed
 * tags shown above it, image thumbnails from the gallery, existing feed media or a launch
 * screenshot, and a link preview card fetched when the text field reports a URL. Launch options
 * arrive as JSON in the data extra and are read in onCreate into flags and a QosFeedParameter.
 * Submitting runs a chain on one shared QosHttpManager: a remove request for each media number in
 * deleteMediaMap, then one upload per image not yet uploaded, then the CreateFeed or UpdateFeed
 * text request. Each step is started from the previous step's success callback, using index fields
 * and main-looper handlers. Each request sets a new listener on the manager just before it is
 * sent. A response code of 515 records the step in requestType, asks QosFeedAccessTokenManager for
 * a new token, and validAccessToken resumes that step; tempCardNo carries the temporary card
 * number from upload and remove responses into later requests.
 */
package com.fenvozo.stovesdk.feed;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.fenvozo.stovesdk.feed.data.CreateFeedImageContext;
import com.fenvozo.stovesdk.feed.data.CreateFeedImageResponse;
import com.fenvozo.stovesdk.feed.data.CreateFeedResponse;
import com.fenvozo.stovesdk.feed.data.FeedInfo;
import com.fenvozo.stovesdk.feed.data.MediaInfo;
import com.fenvozo.stovesdk.feed.data.QosFeedParameter;
import com.fenvozo.stovesdk.feed.data.TagGroup;
import com.fenvozo.stovesdk.feed.data.TagGroupInfoResponse;
import com.fenvozo.stovesdk.feed.data.UrlPreviewContext;
import com.fenvozo.stovesdk.feed.data.UrlPreviewResponse;
import com.fenvozo.stovesdk.feed.imagegallery.PhotoItem;
import com.fenvozo.stovesdk.feed.network.QosHttpManager;
import com.fenvozo.stovesdk.feed.network.QosHttpManager.QosHttpListener;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.KeyboardManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedAccessTokenManager.QosFeedAccessTokenListener;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.EditTextTag;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 피드 작성 액티비티
 */
public class QosFeedWriterActivity extends FragmentActivity implements OnClickListener, EditTextTag.DetecteUrlListener, EditTextTag.EditTextTagListener, QosFeedAccessTokenManager.QosFeedAccessTokenListener
{
	private final static String TAG = QosFeedWriterActivity.class.getSimpleName();
	// 피드 글 작성 
	private final static int CREATE_FEED_TEXT	= 1;
	// 피드 이미지 등록
	private final static int CREATE_FEED_IMAGE	= 2;
	// 피드 이미지 삭제
	private final static int DELETE_FEED_IMAGE	= 3;
	// 태그 목록 조회
	private final static int TAG_WIDH_KEY		= 4;
	// Nothing
	private final static int NONE				= 0;
	/**
	 * With a value of 1, each failing path gets one extra attempt (a token refresh or a resend)
	 * before its error is shown; every retry branch compares retryCount against it.
	 */
	private final static int MAX_RETRY_COUNT			= 1;
	/**
	 * Arguments of a remove request that hit code 515, kept so validAccessToken can send it again;
	 * tempView is null when the remove came from the submit chain rather than a thumbnail tap.
	 */
	protected long tempMediaNo;
	protected String tempUriString;
	protected View tempView;
	/**
	 * Set to one of the constants above right after a request is sent; validAccessToken switches
	 * on it to pick the request to resume, and resetRetryData sets it back to NONE.
	 */
	private int requestType;
	/**
	 * Server message saved from the last 515 response; the activity's onError shows it once no
	 * retry is left.
	 */
	private String responseErrorMessage;
	/**
	 * Retries used by the current request; set back to 0 on success, on listener errors and by
	 * resetRetryData.
	 */
	private int retryCount;

	// 레이아웃 루트
	private RelativeLayout layoutRoot;
	// 닫기(백버튼) 버튼
	private ImageButton buttonClose;
	// 우측 상단에 닫기(x) 버튼
	private ImageButton buttonCloseX;
	// 사진 첨부 버튼
	private Button buttonOpenGallery;
	// 등록 버튼
	private Button buttonCreateFeed;
	// 태그 에딧 텍스트
	private EditTextTag editTextTag;
	// 고정 태그 텍스트
	private TextView textViewTagList;
	// 썸네일 레이아웃 컨텐츠
	private LinearLayout layoutImageContent;
	// 이미지 목록 스크롤뷰
	private HorizontalScrollView scrollviewImageListview;
	// 피드 파라미터
	private QosFeedParameter writeParameter;
	// 컨텍스트
	private Context mContext;
	// 로딩바
	private ProgressBar progressBar;
	// Http 핸들러
	private QosHttpManager qosHttpManager;
	// 갤러리 리퀘스트 코드
	private final int REQUEST_CODE_CALL_GALLERY		= 2002;
	// 이미지 뷰 리스트
	private ArrayList<ImageView> imageViewList;
	// 이미지 최대 업로드 개수
	private final static int MAX_IMAGES;
	// 이미지 리스트
	private ArrayList<PhotoItem> selectedImageList;
	// 피드 등록중 로딩바
	private RelativeLayout layoutProgressBar;
	// 퓰스크린 대응 
	private boolean isFullscreen;
	// 리퀘스트 아이디
	private String mRequestId;
	// ui_num
	private int mUiId;
	/**
	 * Index into selectedImageList of the image being uploaded; rewound to 0 at each submit and
	 * after an upload timeout, and advanced after a successful upload or an item already marked
	 * uploaded.
	 */
	private int currentUploadingIndex;
	/**
	 * Stretched to MATCH_PARENT in both directions when the launch data asks for full screen.
	 */
	private View contentLayout;
	/**
	 * Fixed tags set by updateFixedTags; createFeedText appends them to the content and sends them
	 * as the title.
	 */
	private String fixedWritingTag;
	// 등록 버튼 연타 방지용 
	private boolean isClickedCreate;
	/**
	 * Media number to URI string for each server image a remove request was sent for; createFeed
	 * sends the remove again for every entry before uploading anything.
	 */
	private HashMap<Long, String> deleteMediaMap;
	/**
	 * Snapshot of the deleteMediaMap keys taken by createFeed, so the delete chain can walk them
	 * by index.
	 */
	private ArrayList<Long> mediaNoArray;
	/**
	 * Position in mediaNoArray of the remove request being sent; advanced only by a successful
	 * response.
	 */
	private int currentDeletingIndex;
	/**
	 * URL last reported by the text field or taken from an edited feed; deletePreviewUrl strips
	 * this exact substring from the text.
	 */
	private String detectedUrlString;
	/**
	 * Container the preview card is built into; its close button empties and hides it.
	 */
	private RelativeLayout layoutUrlPreview;
	/**
	 * True when the launch data edits an existing feed: text goes out as UpdateFeed with the card
	 * number, and the stored text, tags, media and preview are shown first.
	 */
	private boolean isUpdate;
	/**
	 * True when a new feed starts from a launch image; uploads then send the stored URI string,
	 * and the gallery and back buttons are hidden.
	 */
	private boolean isScreenshot;
	/**
	 * Temporary card number returned by image uploads and removes; it is sent as temp_card_no on
	 * later requests only while non-empty, and a new submit sets it to an empty string.
	 */
	private String tempCardNo;
	/**
	 * Returned by isDetectingUrl(); true once a preview card is shown, false after the card is
	 * closed or a preview request fails.
	 */
	private boolean isDetectingUrl;
	/**
	 * Makes requestUrlPreview return early while a preview request is running; cleared when a
	 * non-empty response or a listener error arrives.
	 */
	private boolean isRequestingUrlPreview;
	/**
	 * Main-looper handler that updateFixedTags posts to, so the tag TextView is touched on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * MAX_IMAGES is 40: addImagesFromGallery stops accepting picks at that size and the upload
	 * handler never uploads past that index.
	 */
	static
	{
		MAX_IMAGES										= 40;
	}

	/**
	 * Sets up views, reads launch options, then picks one of three starts: editing an existing
	 * feed, a new feed with fixed tags, or a new feed built around a launch screenshot.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext										= this;

        setContentView(S.getLayoutId(mContext, "activity_feed_writer"));
        isUpdate										= false;
        isScreenshot									= false;
        // Starts with requestType NONE, so a token callback arriving before any request resumes
        // nothing.
        resetRetryData();
        // Must run before the launch data is read, because the full-screen branch resizes
        // contentLayout and the later branches fill the views found here.
        initResource();

		// Launch options come as a JSON string under the data extra; with no extras,
		// writeParameter stays null and only the view setup remains.
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			try
			{
				// A malformed data string throws here; the catch below logs it and writeParameter
				// stays null, which skips all tag, edit and screenshot setup.
				JSONObject json = new JSONObject(extras.getString("data"));
				StoveLogger.d(TAG, "data: "+ json.toString());
				// 리퀘스트 아이디
				if(json.has("requestId"))
					mRequestId = json.getString("requestId");
				// ui 번호 
				if(json.has("ui_num"))
					mUiId = json.getInt("ui_num");
				// 풀스크린 대응 
				if(json.has("is_fullscreen"))
					isFullscreen = json.optBoolean("is_fullscreen", false);
				else
					isFullscreen = false;
				
				// Full screen lets the screen follow every sensor orientation and makes the
				// content layout fill the root instead of its layout size.
				if(isFullscreen)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

					contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				// 업데이트 여부
				if(json.has("isUpdate"))
					isUpdate								= json.getBoolean("isUpdate");

				// The same JSON is mapped a second time onto QosFeedParameter, so its fields come
				// from the same object the flags above were read from.
				Gson gson = new Gson();
				writeParameter = gson.fromJson(json.toString(), QosFeedParameter.class);
				StoveLogger.d(TAG, "parameter key: "+ writeParameter.getTag_group_key());
			} catch (Exception e)
			{
				StoveLogger.e(TAG, "", e);
			}
		}
		// Editing fills everything from feedInfo; a new feed loads fixed tags from the server when
		// a tag group key is given, otherwise it shows the extension write tags directly.
		if(writeParameter != null)
		{
			if(isUpdate)
			{
				// 수정된 내용 반영
				placementFeedInformation();
			}
			else
			{
				// 고정 태그 목록 업데이트 
				if(QosFeedUtils.isNotEmptyOrNullString(writeParameter.getTag_group_key()))
					requestTagsWithKey(writeParameter.getTag_group_key());
				else if(writeParameter.getExtensionTag() != null && writeParameter.getExtensionTag().getWrite() != null && QosFeedUtils.isNotEmptyOrNullList(writeParameter.getExtensionTag().getWrite()))
				{
					// Only reached without a tag group key; with a key, requestTagsWithKey appends
					// these extension tags itself after the server list.
					String tags = QosFeedUtils.streamString(writeParameter.getExtensionTag().getWrite());
					updateFixedTags(tags);
				}
			}
			// 스크린샷 피드 생성
			if(!isUpdate && QosFeedUtils.isNotEmptyOrNullString(writeParameter.getImage()))
			{
				// The screenshot becomes the only thumbnail and the user cannot add gallery images
				// or use the back arrow; the X button still opens the close dialog.
				isScreenshot		= true;
				placementFeedImage(writeParameter.getImage());
				buttonOpenGallery.setVisibility(View.INVISIBLE);
				buttonClose.setVisibility(View.INVISIBLE);
				buttonCloseX.setVisibility(View.VISIBLE);
				// A token is fetched up front only when none is stored; uploads read it again from
				// QosFeedPreference later, since this listener ignores the token it receives.
				String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);
				// 피드 액세스 토큰 요청
				if(feedAccessToken == null || feedAccessToken.isEmpty())
					requestFeedAccessToken();
			}
		}
		// 전송 버튼 연타 방지 
		isClickedCreate = false;
		
		// 만들기 이전 이전 캡쳐 이미지 삭제
		StoveLogger.d(TAG, "delete: "+ QosFeedUtils.deleteTempImageFile());
	}
	
	/**
	 * Requests a token with a listener that only logs failures, so unlike the activity's own token
	 * listener it never resumes a pending request.
	 */
	private void requestFeedAccessToken()
	{
		QosFeedAccessTokenManager feedAccessTokenManager	= new QosFeedAccessTokenManager(this, 
				new QosFeedAccessTokenListener()
				{
					@Override
					public void validAccessToken(String accessToken)
					{
					}

					@Override
					public void onError(String errorMessage)
					{
						StoveLogger.e(TAG, errorMessage);
					}
				});
		feedAccessTokenManager.request();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Reports the close with result code 0 and the text Success, using the request id and ui
	 * number from the launch data; this runs on every destroy, including after a successful post.
	 */
	@Override
	protected void onDestroy()
	{
		// 닫기 전송
		StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Success", mUiId));
		
		super.onDestroy();
	}

	// 자원 초기화
	private void initResource()
	{
		// Views are looked up by resource name; listeners are attached here so onClick can compare
		// the clicked view against these fields.
		layoutRoot											= (RelativeLayout) findViewById(S.getIdsId(this, "layout_writer_root"));
		// 닫기 버튼
		buttonClose											= (ImageButton) findViewById(S.getIdsId(mContext, "button_close"));
		buttonClose.setOnClickListener(this);
		// 우측 상단에 닫기 버튼
		buttonCloseX										= (ImageButton) findViewById(S.getIdsId(mContext, "button_close_x"));
		buttonCloseX.setOnClickListener(this);
		// 태그 내용
		editTextTag											= (EditTextTag) findViewById(S.getIdsId(mContext, "tag_edittext"));
		editTextTag.setDetectListener(this);
		editTextTag.setEditListener(this);
		// The edit text gets input type TYPE_NULL before its init() call.
		editTextTag.setInputType(InputType.TYPE_NULL);
		editTextTag.init();
		// 사진 선택 버튼
		buttonOpenGallery									= (Button) findViewById(S.getIdsId(mContext, "button_open_gallery"));
		buttonOpenGallery.setOnClickListener(this);
		// 등록 버튼
		buttonCreateFeed									= (Button) findViewById(S.getIdsId(mContext, "button_create_feed"));
		buttonCreateFeed.setOnClickListener(this);
		// Stays disabled until EditTextTag reports editing through onEditing(true).
		buttonCreateFeed.setEnabled(false);
		// 태그 내용 출력
		textViewTagList										= (TextView) findViewById(S.getIdsId(mContext, "textview_tag_list"));
		// 이미지 리스트뷰
		layoutImageContent									= (LinearLayout) findViewById(S.getIdsId(mContext, "horizontal_listview_content"));
		scrollviewImageListview								= (HorizontalScrollView) findViewById(S.getIdsId(mContext, "scrollview_image_listview"));
		// The thumbnail strip stays hidden until an image is added or existing media are shown.
		scrollviewImageListview.setVisibility(View.GONE);
		// 유알엘 프리뷰
		layoutUrlPreview									= (RelativeLayout) findViewById(S.getIdsId(this, "layout_url_preivew"));
		// 컨텐츠 레이아웃 
		contentLayout										= findViewById(S.getIdsId(this, "content_layout"));
	}

	/**
	 * Dispatches by view identity; taps on the edit text fall into an empty branch and do nothing.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.equals(editTextTag))
		{

		}
		else if(v.equals(buttonOpenGallery))
		{
			showImageGallery();
		}
		else if(v.equals(buttonCreateFeed))
		{
			// isClickedCreate blocks a second submit; showProgressBar sets it again, and
			// hideProgressBar or a missing network clears it so the button works once the request
			// ends.
			if(!isClickedCreate)
			{
				isClickedCreate = true;
				currentUploadingIndex = 0;
				// 같은 세션 중에 새로운 임시 카드번호 생성 용도 
				tempCardNo										= new String();
				currentUploadingIndex = 0;
				
				if(selectedImageList != null)
				{
					// Items without a server URL are marked not uploaded again, so images that
					// went up in a failed attempt are sent once more under the new card; media
					// loaded from an edited feed have a URL and stay skipped.
					for (PhotoItem photoItem : selectedImageList)
					{
						// 실패했던 나머지 이미지도 다시 업로드 가능하도록 
						if(QosFeedUtils.isEmptyOrNullString(photoItem.getUrl()))
							photoItem.setUpload(false);
					}
				}
				// 생성하는 루틴
				createFeed();
			}
		}
		else if(v.equals(buttonClose)||  v.equals(buttonCloseX))
		{
			showAlertDialogForClose();
		}
	}

	/**
	 * Non-cancelable dialog: the positive button only dismisses it, the negative one ends the
	 * screen through finishCreator.
	 */
	private void showAlertDialogForClose()
	{
		AlertDialog.Builder builder							= new AlertDialog.Builder(mContext);
		builder.setTitle(S.getString(mContext, "feed_alert_notice_out_title"));
		builder.setMessage(S.getString(mContext, "feed_alert_notice_out_bady"));
		builder.setCancelable(false);

		builder.setPositiveButton(S.getStringId(mContext, "feed_alert_notice_out_button_stay"), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				}).setNegativeButton(S.getStringId(mContext, "feed_alert_notice_out_button_out"), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				finishCreator();
			}
		});
		builder.show();
	}

	/**
	 * Marks the shared CreateFeedWatcher as force-stopped before finishing; a successful post
	 * instead marks it as created.
	 */
	protected void finishCreator()
	{
		CreateFeedWatcher.getInstance().setForceStop(true);
		finish();
	}

	/**
	 * Back goes through the same confirm dialog instead of closing the screen directly.
	 */
	@Override
	public void onBackPressed()
	{
		showAlertDialogForClose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 갤러리에서 이미지 선택
		if (requestCode == REQUEST_CODE_CALL_GALLERY)
		{
			// Only RESULT_CANCELED and RESULT_OK are handled; any other result code leaves the
			// thumbnail strip as it was.
			switch (resultCode)
			{
			case RESULT_CANCELED: 
				// 선택된 이미지 리스트가 있으면 보이고
				if(selectedImageList != null && selectedImageList.size() > 0)
					scrollviewImageListview.setVisibility(View.VISIBLE);
				else
					scrollviewImageListview.setVisibility(View.GONE);
				Log.e(TAG, getString(S.getStringId(mContext, "string_cancle_by_user")));
				break;
			case RESULT_OK:
				// RESULT_OK without an intent only logs; nothing is added.
				if (data == null)
					Log.e(TAG, getString(S.getStringId(mContext, "string_empty_selection")));
				else
					addImagesFromGallery(data);
				break;
			}
		}
	}
	
	/**
	 * 피드 업데이트시 에딧텍스트로 기존 텍스트 데이터 적용
	 */
	private void placementFeedInformation()
	{
		if(writeParameter != null)
		{
			FeedInfo feedInfo 			= writeParameter.getFeedInfo();
			if(feedInfo != null)
			{
				// An empty stored content returns here, so the tags, media and preview are skipped
				// too, not only the text.
				if(QosFeedUtils.isEmptyOrNullString(feedInfo.getContent()))
					return;
				
				editTextTag.setText(feedInfo.getContent());
				if(QosFeedUtils.isNotEmptyOrNullString(feedInfo.getTitle()))
				{
					// Stored titles hold tags back to back; a space goes before each '#', so
					// '#a#b' becomes ' #a #b' for display, and createFeedText removes those spaces
					// again when sending.
					String tags				= feedInfo.getTitle().replace("#", " #");
					updateFixedTags(tags);
				}
				// Replaces selectedImageList with the feed's media, all marked uploaded, so a
				// submit skips them and tapping one sends a remove request.
				buildImageList(feedInfo.getMedia_list());
				String urlString        = feedInfo.getPreview_url();
				String title        = feedInfo.getPreview_url_title();
				String description  = feedInfo.getPreview_url_description();
				String image        = feedInfo.getPreview_url_image();
				StoveLogger.d(TAG, "title: "+ title +"\ndescription: "+ description +"\nimage: "+ image);
				// The card appears when any one of title, description or image is non-empty;
				// detectedUrlString is set so the card's close button can strip the URL from the
				// text.
				if(QosFeedUtils.isNotEmptyOrNullString(title) || QosFeedUtils.isNotEmptyOrNullString(description) || QosFeedUtils.isNotEmptyOrNullString(image))
				{
					detectedUrlString = urlString;
					// 유알엘 정보 보여주기 
					showUrlPreviewArea(title, description, image, urlString);	
					isDetectingUrl		= true;
				}
			}
		}
	}

	// 갤러리에서 이미지 선택
	private void showImageGallery()
	{
		Intent intent	= new Intent();
		// From KitKat on, the document picker is used; its URIs carry document IDs that
		// addImagesFromGallery reads with DocumentsContract, while older versions use GET_CONTENT
		// and the URI's last segment.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		else
			intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Multiple selection makes the result arrive as ClipData; a single pick may still come
		// back only through getData.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, REQUEST_CODE_CALL_GALLERY);
	}

	/**
	 * Reads the _data column from the first row the content resolver returns for the URI.
	 */
	public String getPathFromUri(Uri uri)
	{
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToNext();
		String path = cursor.getString(cursor.getColumnIndex("_data"));
		cursor.close();
		return path;
	}

	/**
	 * Entry point of the submit chain, also re-entered by the code 400 retry paths; each run shows
	 * the progress overlay and starts again from the first remove or upload.
	 */
	private void createFeed()
	{
		// 인터넷 연결 체크
		if(PhoneUtils.isNetworkConnected(this))
		{
			// 피드 등록시 로딩바 노출
			showProgressBar();
			// 이미지 인덱스 
			currentUploadingIndex			= 0;
			// Both indexes rewind, so a rerun walks every remove again and revisits every image,
			// skipping those already marked uploaded.
			currentDeletingIndex			= 0;
			if(deleteMediaMap != null)
			{
				// Set 키값을 그대로 ArrayList 에 담기 
				Set<Long> keys		= deleteMediaMap.keySet();
				// The key set is copied into a list so the delete handler can reach entries by
				// index across callbacks.
				Iterator<Long> iterator					= keys.iterator();
				mediaNoArray						= new ArrayList<Long>();
				while (iterator.hasNext())
				{
						mediaNoArray.add(iterator.next());
				}
				// Once deleteMediaMap exists, this branch always starts with removes; uploads and
				// the text request follow from the delete chain's last success.
				deleteFromUrl();
			}
			else
			{
				// Without queued removes, images go first and the text request is sent after the
				// last upload succeeds.
				if(QosFeedUtils.isNotEmptyOrNullList(selectedImageList))
					// 이미지가 있을때는 업로드
					uploadNextImage();
				else
					// 텍스트만 등록
					createFeedText();
			}
		}
		else
		{
			// With no network, the overlay was never shown, so the double-submit flag is cleared
			// here directly.
			isClickedCreate		= false;
			Toast.makeText(mContext, S.getString(this, "feed_alert_error_networkcode"), Toast.LENGTH_SHORT).show();
		}
	}
	
	// 텍스트만 등록 요청
	private void createFeedText()
	{
		// 피드 액세스 토큰 가져오기 
		String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);
		// Without a stored token, the else branch only logs and hides the overlay; no token
		// request is made from this path.
		if(feedAccessToken != null && !feedAccessToken.isEmpty())
		{
			// One manager is shared by every request in this screen; the listener set here handles
			// only the text request's responses.
			if(qosHttpManager == null)
				qosHttpManager = new QosHttpManager(mContext);
			// 응답 리스너 등록
			qosHttpManager.setQosHttpListener(new QosHttpListener()
			{

				@Override
				public void willRequest()
				{

				}

				@Override
				public void didFinishLoading(String responseString)
				{
					// An empty response ends the attempt quietly: the overlay is hidden and submit
					// becomes clickable again.
					if(QosFeedUtils.isEmptyOrNullString(responseString))
						hideProgressBar();
					else
					{
						StoveLogger.d("----", responseString);
						Gson gson										= new Gson();
						CreateFeedResponse response						= gson.fromJson(responseString, CreateFeedResponse.class);
						// Code 0: the server message is shown, the watcher is marked as created
						// and the screen finishes, which triggers the close report in onDestroy.
						if(response.getCode() == 0)
						{
							retryCount							= 0;
							// 피드 결과 텍스트 출력
							Toast.makeText(QosFeedWriterActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
							// 로딩바 감추기
							hideProgressBar();
							// 피드 등록 완료 표시
							CreateFeedWatcher watcher		= CreateFeedWatcher.getInstance();
							watcher.setCreateFeed(true);
							finish();
						}
						else if(response.getCode() == 831)
						{
							// This unqualified onError is the listener's own method, so it resets
							// retryCount, toasts the message and hides the overlay.
							onError(response.getMessage());
							retryCount							= 0;
						}
						else if(response.getCode() == 515)
						{
							// Code 515: one token refresh is allowed; the manager calls back this
							// activity, and validAccessToken sees requestType CREATE_FEED_TEXT and
							// sends the text again.
							if(retryCount < MAX_RETRY_COUNT)
							{
								retryCount++;
								responseErrorMessage			= response.getMessage();
								QosFeedAccessTokenManager manager		= new QosFeedAccessTokenManager(QosFeedWriterActivity.this, QosFeedWriterActivity.this);
								manager.request();
							}
							else
								onError(response.getMessage());
						}
						else if(response.getCode() == 400)
						{
							// Code 400: one resend of the whole chain through createFeed, which
							// shows the overlay again and revisits removes and uploads before the
							// text.
							if(retryCount < MAX_RETRY_COUNT)
							{
								retryCount++;
								createFeed();
							}
							else
								onError(response.getMessage());
						}
						else
						{
							// Any other code shows the server message through the listener's
							// onError and ends the attempt.
							retryCount							= 0;
							onError(response.getMessage());
						}
					}
				}

				@Override
				public void onError(String error)
				{
					// Network-level failure of the text request: the retry counter resets and the
					// error text is shown.
					retryCount								= 0;
					StoveLogger.e(TAG, error);
					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
					hideProgressBar();
				}
			});

			// Title stays empty when there are no fixed tags, and an empty title is still sent.
			String title					= new String();
			// 컨텐츠 작성한 태그 내용 집어넣기 
			String content						= editTextTag.getText().toString();
			// 하나의 피드 섹션을 공유할 것인지 여부
			boolean isFirstPage					= writeParameter.isFirstPage();

			if(content != null && !content.isEmpty())
			{
				// 최대 길이의 태그 뒤에 공백 추가 
				Pattern pattern				= Pattern.compile("(#[0-9a-zA-Z\u3131-\u314e\u314f-\u3163\uac00-\uD7A3_]{1,20})");
				Matcher matcher				= pattern.matcher(content);
				// 변경할 컨텐츠 
				Map<String, String> map = new HashMap<String, String>();
				while (matcher.find())
				{
					// Group length counts the '#', so only tags with 19 or 20 body characters get
					// a trailing space. With '#' and 25 letters, the match stops after 20 letters
					// (length 21), and the space is inserted after the 20th letter, splitting off
					// the last 5.
					final int matcherLength = matcher.group().length();
					final int maxLength = 20;
					if (matcherLength >= maxLength)
					{
						String org				= matcher.group();
						StringBuilder matBuilder	= new StringBuilder();
						matBuilder.append(org);
						matBuilder.append(" ");
						map.put(org, matBuilder.toString());
					}
				}

				// The map removes duplicate tags; each replace() then changes every occurrence of
				// that tag in the content.
				Set<String> keys					= map.keySet();
				if (keys != null)
				{
					Iterator<String> iterator		= keys.iterator();
					if (iterator != null)
					{
						while (iterator.hasNext())
						{
							String key			= iterator.next();
							content				= content.replace(key, map.get(key));
						}
					}
				}
				
				if(QosFeedUtils.isNotEmptyOrNullString(fixedWritingTag))
				{
					// Spaces are removed from the fixed tags, so ' #a #b' is sent as '#a#b',
					// appended on its own line and also used as the title.
					String fixed = fixedWritingTag.trim().replace(" ", "");
					// 기존 컨텐츠에 고정 태그 더함	
					content				= content +"\n"+ fixed;
					title = new String(fixed);
				}
				else
				{
					// 글작성 전용 빈 컨텐츠 연결 
					content				= content +"\n";
				}

				// 업데이트를 위해 원래 정보 얻어오기
				FeedInfo feedInfo			= null;
				if(writeParameter != null)
					feedInfo				= writeParameter.getFeedInfo();
				// 파라미터 등록
				HashMap<String, String> paramMap = new HashMap<String, String>();
				// The token goes in the request body; every log line below prints a copy of the
				// parameters without it.
				paramMap.put("access_token", feedAccessToken);
				// 고정 태그 없은 상태에서 공백값 넘기기 
				paramMap.put("title", title);
				paramMap.put("content", content);
				// The first page flag from the launch data is sent as "1" or "0".
				paramMap.put("first_page",isFirstPage ? "1" : "0");
				
				// card_no identifies the feed being edited and is sent only for updates.
				if(isUpdate && feedInfo != null)
					paramMap.put("card_no",feedInfo.getCard_no());

				// 임시 카드번호가 있을 경우에만 등록 
				if(QosFeedUtils.isNotEmptyOrNullString(tempCardNo))
					paramMap.put("temp_card_no", tempCardNo);

				paramMap.put("game_no", QosFeedUtils.getGameNo());
				JSONObject paramJsonObject				= new JSONObject(paramMap);
				// withoutAccessToken logs a copy, so the map that was sent keeps its token.
				StoveLogger.d(TAG, "create param: "+ new JSONObject(withoutAccessToken(paramMap)).toString());

				// Editing sends UpdateFeed, a new feed sends CreateFeed, both with the same
				// parameters apart from card_no.
				if(isUpdate)
					qosHttpManager.request("UpdateFeed", paramJsonObject);
				else
					qosHttpManager.request("CreateFeed", paramJsonObject);
				// 요청 타입 텍스트 요청임
				requestType		= CREATE_FEED_TEXT;
			}
			else
			{
				// Empty text sends nothing, even when images were uploaded earlier in this chain.
				Toast.makeText(mContext, "내용 없음", Toast.LENGTH_SHORT).show();
				hideProgressBar();
			}
		}
		else
		{
			// Nothing is sent without a token; the overlay is hidden and the user has to submit
			// again.
			StoveLogger.d(TAG, "access token is null");
			hideProgressBar();
		}
	}
	
	/**
	 * One step of the delete chain: while removes are left, it posts a message to deleteHandler;
	 * past the last one it moves on to the uploads, or to the text when there are no images.
	 */
	private void deleteFromUrl()
	{
		if(QosFeedUtils.isEmptyOrNullList(mediaNoArray))
			return;
		
		if(currentDeletingIndex < mediaNoArray.size())
		{
			// The remove is started from a fresh main-looper message rather than called directly,
			// so the next request does not begin inside the previous response callback.
			deleteHandler.sendMessage(new Message());
		}
		else
		{
			// 변경한 이미지 있으면 업로드
			if(QosFeedUtils.isNotEmptyOrNullList(selectedImageList))
				// 이미지가 있을때는 업로드
				uploadNextImage();
			else
				// 텍스트만 등록
				createFeedText();
		}
	}
	
	/**
	 * Reads the media number at the current index and its stored URI string, then sends that
	 * remove; the success callback advances the index and calls deleteFromUrl() again.
	 */
	Handler deleteHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(currentDeletingIndex < mediaNoArray.size())
			{
				long mediaNo = mediaNoArray.get(currentDeletingIndex);
				String uriString = deleteMediaMap.get(mediaNo);
				deleteFromUrl(uriString, mediaNo);
				StoveLogger.d(TAG, "current delete: "+ currentDeletingIndex +"/"+ mediaNoArray.size());
			}
		}
	};

	/**
	 * One step of the upload chain: past the last image it sends the text, otherwise it posts to
	 * uploadHandler to upload the image at currentUploadingIndex.
	 */
	private void uploadNextImage()
	{
		if(QosFeedUtils.isEmptyOrNullList(selectedImageList))
			return;

		if(currentUploadingIndex >= selectedImageList.size())
		{
			// 이미지 모두 등록한 후 텍스트 업로드
			createFeedText();
		}
		else
		{
			uploadHandler.sendMessage(new Message());
		}
	}

	/**
	 * Uploads the image at currentUploadingIndex only while it is inside both the list and the
	 * MAX_IMAGES cap.
	 */
	Handler uploadHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(currentUploadingIndex < selectedImageList.size() && currentUploadingIndex < MAX_IMAGES)
			{
				uploadImage(currentUploadingIndex);
				StoveLogger.d(TAG, "current: "+ currentUploadingIndex +"/"+ selectedImageList.size());
			}
		}
	};
	
	/**
	 * Uploads the image at index, or, when it is already marked uploaded, skips it and advances
	 * the chain, so reruns and edited feeds send only new images.
	 */
	private void uploadImage(int index)
	{
		if(selectedImageList == null || index >= selectedImageList.size())
			return;
		
		PhotoItem photoItem				= selectedImageList.get(index);
		if(photoItem != null)
		{
			if(photoItem.isUpload())
			{
				this.currentUploadingIndex++;
				uploadNextImage();
			}
			else
			{
				// 피드 액세스 토큰 가져오기 
				String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);
				// Without a token, the else branch hides the overlay; for a screenshot feed it
				// also requests a token, and the user has to submit again afterwards.
				if(feedAccessToken != null && !feedAccessToken.isEmpty())
				{
					if(qosHttpManager == null)
						qosHttpManager = new QosHttpManager(mContext);
					// 응답 리스너 등록
					qosHttpManager.setQosHttpListener(new QosHttpListener()
					{

						@Override
						public void willRequest()
						{

						}

						@Override
						public void didFinishLoading(String responseString)
						{
							if(QosFeedUtils.isEmptyOrNullString(responseString))
								hideProgressBar();
							else
							{
								StoveLogger.d("----", responseString);
								Gson gson										= new Gson();
								CreateFeedImageResponse response				= gson.fromJson(responseString, CreateFeedImageResponse.class);
								if(response.getCode() == 0)
								{
									retryCount							= 0;
									// The returned temporary card number replaces tempCardNo, so
									// the next image upload and the text request are sent against
									// the same card.
									CreateFeedImageContext context			= response.getContext();
									// 멀티플으로 이미지를 올릴때 이미지 인덱스가 없는 경우가 생김
									if(currentUploadingIndex < selectedImageList.size())
										selectedImageList.get(currentUploadingIndex).setUpload(true);
									// 임시 카드번호 기억 
									tempCardNo							= context.getTemp_card_no();
									// 다음 이미지 업로드
									currentUploadingIndex++;
									// The chain continues only on code 0; every other path stops
									// here until the user submits again.
									uploadNextImage();
								}
								else if(response.getCode() == 515)
								{
									// As in the text, delete and tag paths, the token is refreshed
									// only while retryCount is below MAX_RETRY_COUNT. After the
									// refresh, validAccessToken resumes the upload at the
									// same index.
									if(retryCount < MAX_RETRY_COUNT)
									{
										retryCount++;
										responseErrorMessage			= response.getMessage();
										QosFeedAccessTokenManager manager		= new QosFeedAccessTokenManager(QosFeedWriterActivity.this, QosFeedWriterActivity.this);
										manager.request();
									}
									else
										onError(response.getMessage());
								}
								else if(response.getCode() == 400)
								{
									// Code 400 ends the upload with the error, unlike the text and
									// remove paths, which retry once.
									onError(response.getMessage());
								}
								else
								{
									onError(response.getMessage());
								}
							}
						}

						@Override
						public void onError(String error)
						{
							// Listener failure for an image: the toast names the image by a
							// 1-based position, so a failure at currentUploadingIndex 2 reports
							// image 3.
							retryCount								= 0;
							StoveLogger.e(TAG, error);
							hideProgressBar();
							hideKeyboard();
							String message	= String.format(Locale.KOREA, S.getString(QosFeedWriterActivity.this, "feed_alert_error_upload_image"), currentUploadingIndex + 1);
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					});
					// 업데이트를 위해 원래 정보 얻어오기
					FeedInfo feedInfo			= null;
					if(writeParameter != null)
						feedInfo				= writeParameter.getFeedInfo();
					// 파라미터 등록
					HashMap<String, String> paramMap = new HashMap<String, String>();
					// The image value depends on the item: screenshot items and items with uid
					// above 0 send their stored URI string (the file path found for gallery
					// items), others send the path part of their URI.
					paramMap.put("access_token", feedAccessToken);
					// 스크린샷 피드일때는 파일 URI 문자열로 등록
					if(isScreenshot)
						paramMap.put("image", photoItem.getUriString());
					else if(photoItem.getUid() > 0)
						paramMap.put("image", photoItem.getUriString());
					else
						paramMap.put("image", photoItem.getUri().getPath());
					paramMap.put("game_no", QosFeedUtils.getGameNo());
					// 카드 번호가 없으면 빈 값 등록
					if(feedInfo != null)
						paramMap.put("card_no", feedInfo.getCard_no());
					else
						paramMap.put("card_no", "");
					// 임시 카드번호가 있을 경우에만 등록 
					if(QosFeedUtils.isNotEmptyOrNullString(tempCardNo))
						paramMap.put("temp_card_no", tempCardNo);

					StoveLogger.d(TAG, "createImage: "+ photoItem.getUriString());
					StoveLogger.d(TAG, withoutAccessToken(paramMap).toString());
					
					// Multipart upload with the photo item attached; transport failures such as
					// timeouts go to errorListener, server replies to the listener above.
					qosHttpManager.requestMultipart("CreateFeedImage", paramMap, errorListener, photoItem);
					// 요청 타입 이미지 요청임
					requestType												= CREATE_FEED_IMAGE;
				}
				else
				{
					StoveLogger.d(TAG, "access token is null");
					// A screenshot feed asks for a token here; the token request's listener
					// ignores the result, so the upload waits for the next submit.
					if(isScreenshot)
						requestFeedAccessToken();
					hideProgressBar();
				}
			}
		}
	}

	/**
	 * Handles transport-level upload failures. The temp image file is always deleted. A timeout
	 * with no network response cancels every other request, clears the temporary card number,
	 * rewinds to the first image, and marks images without a URL as not uploaded, so the next
	 * submit starts over cleanly. Other failures are logged and hide the progress bar.
	 */
	ErrorListener errorListener							= new ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			QosFeedUtils.deleteTempImageFile();
			StoveLogger.d(TAG, "error: "+ error.getLocalizedMessage());
			// With a network response present, or for non-timeout failures, only the overlay is
			// hidden; upload state is kept as it is.
			if(error.networkResponse == null)
			{
				// 시간 초과 인경우 
				if(error.getClass().equals(TimeoutError.class))
				{
					// 다른 요청 취소 시킴 
					qosHttpManager.cancleAll();
					
					tempCardNo										= new String();
					currentUploadingIndex							= 0;
					for (PhotoItem photoItem : selectedImageList)
					{
						// 실패했던 나머지 이미지도 다시 업로드 가능하도록 
						if(QosFeedUtils.isEmptyOrNullString(photoItem.getUrl()))
							photoItem.setUpload(false);
					}
					hideProgressBar();
					hideKeyboard();
					Toast.makeText(mContext, S.getString(QosFeedWriterActivity.this, "feed_alert_error_networkcode"), Toast.LENGTH_SHORT).show();
				}
				else
				{
					StoveLogger.e(TAG, "", error);
					hideProgressBar();
				}
			}
			else
			{
				StoveLogger.e(TAG, "", error);
				hideProgressBar();
			}
		}
	};

	/**
	 * Turns the picker result into PhotoItems appended to selectedImageList, then rebuilds every
	 * thumbnail; a single pick is wrapped into a one-item ClipData so both cases share one loop.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	private void addImagesFromGallery(Intent data)
	{
		if (data == null)
		{
			Log.e(TAG, "showGalleryData > data is null.");
			return;
		}

		// Earlier picks are kept, so each gallery visit adds to the list rather than replacing it.
		if (selectedImageList == null)
			selectedImageList				= new ArrayList<PhotoItem>();

		// Thumbnails are all rebuilt by buildImageList, so the old ImageView list is emptied first
		// to keep its indexes in line with selectedImageList.
		if (imageViewList == null)
			imageViewList					= new ArrayList<ImageView>();
		else
			imageViewList.clear();

		// Projection for the MediaStore lookup below: ID, file path and display name.
		final String select[]				= new String[] 	{ android.provider.MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.DATA, android.provider.MediaStore.Images.Media.DISPLAY_NAME };
		ContentResolver cr					= getContentResolver();
		ClipData clip = null;
		
		// getClipData is read only on Jelly Bean and later; older versions always take the
		// single-URI path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			clip							= data.getClipData();
		
		// 멀티플 아닐경우 
		if (clip == null)
		{
			final Uri imageUri			= data.getData();
			if (imageUri == null)
			{
				Log.e(TAG, getString(S.getStringId(mContext, "string_empty_selection")));
				return;
			}
			// A single URI is wrapped so the loop below treats one pick like a multiple selection.
			clip							= ClipData.newUri(getContentResolver(), "Image", imageUri);
		}

		// 붙여넣어야 할 이미지 목록
		for (int i 							= 0; i < clip.getItemCount(); i++)
		{
			// 기존 이미지 + 선택된 이미지
			int currentImageSize = selectedImageList.size();
			// The cap is checked per item against the list including earlier picks: with 38
			// already chosen and 5 picked, two are added, then the third finds 40, shows the toast
			// and stops the loop.
			if(currentImageSize >= MAX_IMAGES)
			{
				Toast.makeText(this, S.getString(QosFeedWriterActivity.this, "feed_toast_notice_max_image"), Toast.LENGTH_SHORT).show();
				break;
			}
			// 선택된 이미지
			ClipData.Item item		= clip.getItemAt(i);
			Uri imageUri					= item.getUri();
			StoveLogger.d(TAG, "pick image uri : "+ imageUri.toString());

			String imageID				= null;
			int uid							= -1;
			String filePath				= null;
			
			boolean isGoogleDrive		= false;
			
			// Before KitKat the last path segment of the URI is taken as the MediaStore ID.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				imageID					= imageUri.getLastPathSegment();
			}
			else
			{
				// 구글 드라이브로 부터 이미지 선택시 
				final String wholeID					= DocumentsContract.getDocumentId(imageUri);
				StoveLogger.d(TAG, "imageUriPath: "+ imageUri.getPath());
				StoveLogger.d(TAG, "wholeID: "+ wholeID);
				
				// 구글 드라이브 이미지 선택을 방지하기 위한 코드 삽입
				if(wholeID.contains("acc=") && wholeID.contains("doc="))
				{
					// Document IDs containing both acc= and doc= are refused with a toast and
					// skipped.
					Toast.makeText(this, S.getString(this, "not_available_google_drive"), Toast.LENGTH_SHORT).show();
					continue;
				}
				
				// External storage documents get no MediaStore ID, so the item falls to the
				// display-name query below and keeps uid -1.
				if(imageUri.getAuthority().equals("com.android.externalstorage.documents"))
				{
					imageID			= null;
				}
				else if(imageUri.getAuthority().equals("com.android.providers.downloads.documents"))
				{
					try
                    {
                    	// Download documents must have a numeric ID above 0; it builds a
                    	// public_downloads content URI and reads the file path from its _data
                    	// column, and uid 1 marks the item as resolved. Zero or non-numeric IDs
                    	// skip the item.
                    	int downloadID			= Integer.parseInt(String.valueOf(wholeID));
                    	if(downloadID > 0)
                    	{
                    		imageID			= wholeID; 
                    		uid		= 1;
                    		Uri contentUri	= ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), downloadID);
                    		filePath = getDataColumn(mContext, contentUri, null, null);
                    	}
                    	else
                    	{
                    		continue;
                    	}
                    } catch (NumberFormatException e)
                    {
                    	StoveLogger.e(TAG, "", e);
                    	uid		= -1;
                    	continue;
                    }
				}
				else if(imageUri.getAuthority().equals("com.android.providers.media.documents"))
				{
					// Media document IDs have the form type:number; the part after the colon is
					// the MediaStore ID, and an ID without a colon leaves imageID null.
					if(wholeID.contains(":"))
					{
						String[] array	= wholeID.split(":");
						imageID			= array[1];
					}
				}
				else if(!imageUri.getAuthority().equals("com.google.android.apps.photos.content"))
				{
					// Authorities other than the ones above and the photos content provider are
					// skipped; photos URIs keep imageID null and go to the display-name query.
					continue;
				}
			}

			
			// 이미지 파일 경로 조회
			if(imageID != null)
			{
				// A numeric ID sets uid to 1, which later stores the ID itself as the item's uid;
				// a non-numeric ID leaves uid at -1.
				try
                {
					Integer.parseInt(imageID);
					uid					= 1;
                } catch (NumberFormatException e)
                {
                	StoveLogger.e(TAG, "", e);
                	uid					= -1;
                }
				
				// Download items already have their path, so the MediaStore query runs only for
				// the other numeric IDs, sorted by descending ID.
				if(uid > 0 && !"com.android.providers.downloads.documents".equals(imageUri.getAuthority()))
				{
					// MediaStore 에서 실제 파일 경로 조회
					Cursor cr2							= MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, select, MediaStore.Images.Media._ID + "=" + imageID, " _id DESC");
		            if (cr2.moveToFirst())
		            {
		            	final int max					= cr2.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            	filePath						= cr2.getString(max);
		            }
	            }
				
				StoveLogger.d(TAG, "imageID > "+ imageID +", "+ imageUri.toString());
				StoveLogger.d(TAG, "data: "+ filePath);
				
				// Items whose file path cannot be found are refused with a toast and skipped.
				if(filePath == null)
				{
					Toast.makeText(this, S.getString(this, "not_available_image"), Toast.LENGTH_SHORT).show();
					continue;
				}
				
				// The limit is 5242880 bytes, which is 5 × 1024 × 1024, so a file of exactly that
				// size is still accepted.
				File file = new File(filePath);
				// 5MB 초과 이미지 제외
				if(file.length() > 5242880L)
				{
					Toast.makeText(this, S.getString(this, "too_big_image_file"), Toast.LENGTH_SHORT).show();
					continue;
				}
			}
			else
			{
				// Without an ID, only the display name is read, so uriString holds a file name and
				// the upload later sends the URI's path instead.
				Cursor cursor	= cr.query(imageUri, null, null, null, null);
				if(cursor.moveToFirst())
				{
					int nameIndex		= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
					filePath = cursor.getString(nameIndex);
				}
			}
			PhotoItem photoItem 		= new PhotoItem();
			// Items resolved to a numeric ID store it as uid, which createImageViewFromSource uses
			// for MediaStore thumbnails; all others get -1.
			if(uid > 0)
			{
				photoItem.setUid(Integer.valueOf(imageID));
			}
			else
			{
				photoItem.setUid(-1);
			}
			photoItem.setUri(imageUri);
			photoItem.setUriString(filePath);
			photoItem.setUpload(false);
			if(isGoogleDrive)
				photoItem.setGoogleDrive(true);
			selectedImageList.add(photoItem);
		}
		// Rebuilds the strip from the whole list, earlier picks included.
		buildImageList();
	}
	
	
	/**
     * 실제 파일의 경로를 가져옴 
     * 
     * @param context
     * @param uri
     * @param selection
     * @param selectionArgs
     * @return
     */
    private static String getDataColumn(Context context, Uri uri,String selection, String[] selectionArgs) 
    {
		// Returns the _data column of the first row, or null when the query returns no cursor or
		// no rows; the cursor is closed in every case.
		Cursor cursor		= null;
		final String column	= "_data";
		final String[] projection	= { column };
		try 
		{
			cursor			= context.getContentResolver().query(uri,projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) 
			{
				final int column_index	= cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally 
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
    }

	// 이미지 뷰 리스트 작성하기
	private void buildImageList()
	{
		// Rebuilds every thumbnail from selectedImageList in list order, so ImageView positions
		// line up with PhotoItem positions, which deleteFromView relies on.
		layoutImageContent.removeAllViews();
		if (QosFeedUtils.isEmptyOrNullList(selectedImageList))
		{
			scrollviewImageListview.setVisibility(View.GONE);
		}
		else
		{
			scrollviewImageListview.setVisibility(View.VISIBLE);
			RelativeLayout addPhotoView;
			for (int index = 0; index < selectedImageList.size(); index++)
			{
				PhotoItem photo						= selectedImageList.get(index);
				addPhotoView						= createImageViewFromSource(photo);
				if (addPhotoView != null)
					layoutImageContent.addView(addPhotoView);
			}
		}
	}
	
	// 피드 아이템 기반으로 썸네일 작성
	private void buildImageList(List<MediaInfo> medias)
	{
		// An empty media list only hides the strip and leaves selectedImageList as it was.
		if(QosFeedUtils.isEmptyOrNullList(medias))
		{
			scrollviewImageListview.setVisibility(View.GONE);
		}
		else
		{
			scrollviewImageListview.setVisibility(View.VISIBLE);
			layoutImageContent.removeAllViews();
			// Each server item is marked uploaded and keeps its media URL as both URL and URI
			// string, so the tap handler finds it by that string and sends a remove request for
			// it.
			selectedImageList			= new ArrayList<PhotoItem>();
			RelativeLayout addImageView;
			for (MediaInfo mediaInfo : medias)
			{
				PhotoItem photo				= new PhotoItem();
				photo.setUpload(true);
				photo.setPreviewUrl(mediaInfo.getPreview_url());
				photo.setUrl(mediaInfo.getMedia_url());
				photo.setUriString(mediaInfo.getMedia_url());
				photo.setMediaNo(mediaInfo.getMedia_no());
				selectedImageList.add(photo);
				addImageView							= createImageViewFromSource(photo);
				if (addImageView != null)
					layoutImageContent.addView(addImageView);
			}
		}
	}

	// 스크린샷 이미지로 썸네일 작성
	private void placementFeedImage(String imageUriString)
	{
		// Shows the launch screenshot as a thumbnail and adds it to selectedImageList with uid 0,
		// so uploadImage sends its stored URI string.
		layoutImageContent.removeAllViews();
		scrollviewImageListview.setVisibility(View.VISIBLE);
		
		if (selectedImageList == null)
			selectedImageList				= new ArrayList<PhotoItem>();

		if (imageViewList == null)
			imageViewList					= new ArrayList<ImageView>();
		else
			imageViewList.clear();

		RelativeLayout layoutImageList;
		// 이미지를 보여줄 레이아웃
		ImageView imageThumbnailItem;
		
		// 이미지 사이즈
		int width											= (int) QosFeedUtils.dpToPixel(mContext, 55);
		// 이미지 여백
		int margin											= (int) QosFeedUtils.dpToPixel(mContext, 2.5f);
		// 기호 이미지 사이즈
		int markSize										= (int) QosFeedUtils.dpToPixel(mContext, 13.5f);

		LayoutParams layoutParams_Item						= new LayoutParams(width, width);
		LayoutParams layoutParams_Thumbnail					= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams layoutParams_Mark						= new LayoutParams(markSize, markSize);
		layoutParams_Mark.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams_Mark.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// 레이아웃 리스트
		layoutImageList										= new RelativeLayout(this);
		layoutImageList.setLayoutParams(layoutParams_Item);
		layoutImageList.setPadding(margin, 0, margin, 0);
		// Unlike gallery thumbnails, this tile gets no click listener, so the screenshot cannot be
		// removed from the strip.
		layoutImageList.setTag(imageUriString);

		imageThumbnailItem 									= new ImageView(this);
		imageThumbnailItem.setLayoutParams(layoutParams_Thumbnail);
		imageThumbnailItem.setScaleType(ScaleType.CENTER_CROP);
		layoutImageList.addView(imageThumbnailItem);
		
		// QosFeedUtils resolves the string to a file, and Glide loads that file with both disk and
		// memory caching turned off, so each load reads the file itself.
		Uri uri = Uri.fromFile(QosFeedUtils.openFileFromPathOrUri(this, imageUriString, null));
        Glide.with(this)
        .load(uri)
        .thumbnail(0.2f)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache( true )
        .into(imageThumbnailItem);
        
        imageThumbnailItem.setLayoutParams(layoutParams_Thumbnail);
		imageViewList.add(imageThumbnailItem);
		
		layoutImageContent.addView(layoutImageList);
		
		// The item has no URI and no upload flag set here; uid 0 sends it down the stored-string
		// branch of uploadImage.
		PhotoItem photoItem							= new PhotoItem();
		photoItem.setUid(0);
		photoItem.setUriString(imageUriString);
		selectedImageList.add(photoItem);
	}

	// 이미지 뷰 (레이아웃형태) 만들기
	private RelativeLayout createImageViewFromSource(PhotoItem imageItem)
	{
		// 썸네일 리턴용 결과값
		RelativeLayout layoutImageList;
		// 이미지를 보여줄 레이아웃
		ImageView imageThumbnailItem;
		// 닫기 마크 이미지
		ImageView imageMark;
		
		// A null item gives no tile; the callers simply skip adding it.
		if(imageItem == null)
		{
			StoveLogger.e(TAG, "imageItem is null..");
			return null;
		}

		// An empty or missing list is replaced with a new one, so thumbnails can be appended here
		// even when the caller never created it.
		if (QosFeedUtils.isEmptyOrNullList(imageViewList))
			imageViewList					= new ArrayList<ImageView>();

		// 이미지 사이즈
		int width											= (int) QosFeedUtils.dpToPixel(mContext, 55);
		// 이미지 여백
		int margin											= (int) QosFeedUtils.dpToPixel(mContext, 2.5f);
		// 기호 이미지 사이즈
		int markSize										= (int) QosFeedUtils.dpToPixel(mContext, 13.5f);

		LayoutParams layoutParams_Item						= new LayoutParams(width, width);
		LayoutParams layoutParams_Thumbnail					= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams layoutParams_Mark						= new LayoutParams(markSize, markSize);
		layoutParams_Mark.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams_Mark.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// 레이아웃 리스트
		layoutImageList										= new RelativeLayout(this);
		layoutImageList.setLayoutParams(layoutParams_Item);
		layoutImageList.setPadding(margin, 0, margin, 0);
		layoutImageList.setOnClickListener(imageOnClickListener);
		// The tag holds the item's URI string; deleteFeedImage and deleteFromView use it to find
		// the matching PhotoItem, ignoring case.
		layoutImageList.setTag(imageItem.getUriString());

		imageThumbnailItem 									= new ImageView(this);
		imageThumbnailItem.setLayoutParams(layoutParams_Thumbnail);
		imageThumbnailItem.setScaleType(ScaleType.CENTER_CROP);
		layoutImageList.addView(imageThumbnailItem);
		
		// Set only when a thumbnail is decoded here; Glide loads leave it null.
		Bitmap bitmap 										= null;
		// 썸네일 로딩
		if(!imageItem.hasUrl())
		{
			// 구글 드라이브 이미지 로딩
			if(imageItem.isGoogleDrive())
			{
				// Decodes the full image from the content stream and closes the stream whatever
				// happens.
				InputStream input = null;
				try
                {
					input = mContext.getContentResolver().openInputStream(imageItem.getUri());
					bitmap = BitmapFactory.decodeStream(input);
                } catch (FileNotFoundException e)
                {
                    StoveLogger.e(TAG, "", e);
                }finally
                {
                	if(input != null)
                	{
    					try
                        {
                            input.close();
                        } catch (IOException e)
                        {
                            StoveLogger.e(TAG, "", e);
                        }
                	}
                }
			}
			else
			{
				int uid											= imageItem.getUid();
				if(uid > 0)
				{
					// Download items load through Glide with a placeholder; MediaStore items ask
					// for the MINI thumbnail and fall back to MICRO when none exists.
					if(imageItem.getUri().getAuthority().equals("com.android.providers.downloads.documents"))
					{
						// 다운로드 받은 이미지
						Glide.with(this)
						.load(imageItem.getUri())
						.thumbnail(0.2f)
						.placeholder(S.getDrawable(mContext, "loading_thum"))
						.into(imageThumbnailItem);
					}
					else
					{
						bitmap									= MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), uid, MediaStore.Images.Thumbnails.MINI_KIND, null);
						if(bitmap == null)
							bitmap								= MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), uid, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					}
				}
				else
				{
					// Items without a usable ID load straight from their URI with Glide.
					Glide.with(this)
					.load(imageItem.getUri())
					.thumbnail(0.2f)
					.placeholder(S.getDrawable(mContext, "loading_thum"))
					.into(imageThumbnailItem);
				}
			}

			if(bitmap == null)
				Log.d(TAG, getString(S.getStringId(mContext, "string_no_thumbnails")));

			imageThumbnailItem.setLayoutParams(layoutParams_Thumbnail);
			if (bitmap != null)
			{
				// The decoded bitmap is kept as the tag so deleteFromView can recycle it when the
				// tile is removed.
				imageThumbnailItem.setTag(bitmap);
				imageThumbnailItem.setImageBitmap(bitmap);
			}
			else
			{
				// A null tag tells deleteFromView there is no bitmap to recycle; the placeholder
				// is set right after the Glide request is started.
				imageThumbnailItem.setTag(null);
				imageThumbnailItem.setImageResource(S.getDrawableId(this, "loading_thum"));
			}
		}
		else
		{
			// Items from the server show their preview URL, not the full media URL.
			Glide.with(this)
			.load(imageItem.getPreviewUrl())
			.placeholder(S.getDrawable(this, "loading_thum"))
			.into(imageThumbnailItem);
		}

		// 클로즈 마크 만들기
		imageMark 											= new ImageView(this);
		// The close mark only draws; taps are handled by the click listener of the whole tile.
		imageMark.setLayoutParams(layoutParams_Mark);
		imageMark.setBackgroundResource(S.getDrawableId(this, "button_close_addphoto"));
		layoutImageList.addView(imageMark);
		
		// Appended in the same order as tiles are built, keeping one ImageView per PhotoItem at
		// the same position.
		imageViewList.add(imageThumbnailItem);
		
		return layoutImageList;
	}

	// 사진 삭제
	OnClickListener imageOnClickListener							= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tapped view is the whole tile, whose tag carries the item's URI string.
			deleteFeedImage(v);
		}
	};

	/**
	 * Decides how a tapped thumbnail is removed: server media (items with a URL) need a remove
	 * request first, local picks are removed from the strip only.
	 */
	protected void deleteFeedImage(View view)
	{
		// 삭제시 변경된 사항이 없어도 삭제만 해주면됨 
		if(!QosFeedUtils.isNotEmptyOrNullList(selectedImageList))
			return;
		
		String imageUriString		= (String) view.getTag();
		boolean isUrl				= false;
		long mediaNo				= -1;
		for (PhotoItem photoItem : selectedImageList)
		{
			// The loop does not stop at the first match, so if several items share the URI string,
			// the last matching server item's media number is used.
			if(photoItem.getUriString().equalsIgnoreCase(imageUriString) && photoItem.hasUrl())
			{
				isUrl				= true;
				mediaNo				= photoItem.getMediaNo();
			}
		}
		
		if(isUrl)
		{
			deleteFromUrl(view, imageUriString, mediaNo);
		}
		else
		{
			deleteFromView(view);
		}
	}

	/**
	 * Removes a server image the user tapped; the media number goes into deleteMediaMap before
	 * sending, and the tile disappears only after a code 0 response.
	 */
	private void deleteFromUrl(final View view, final String imageUriString, final long mediaNo)
	{
		String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);
		if(feedAccessToken != null && !feedAccessToken.isEmpty())
		{
			if(qosHttpManager == null)
				qosHttpManager = new QosHttpManager(mContext);
			// 응답 리스너 등록
			qosHttpManager.setQosHttpListener(new QosHttpListener()
			{

				@Override
				public void willRequest()
				{
				}

				@Override
				public void didFinishLoading(String responseString)
				{
					if(QosFeedUtils.isEmptyOrNullString(responseString))
						hideProgressBar();
					else
					{
						StoveLogger.d("----", responseString);
						Gson gson										= new Gson();
						CreateFeedImageResponse response				= gson.fromJson(responseString, CreateFeedImageResponse.class);
						if(response.getCode() == 0)
						{
							retryCount							= 0;
							// A non-empty temporary card number from the response replaces the
							// stored one, so the later uploads and text join that card.
							CreateFeedImageContext context		= response.getContext();
							// 임시 카드번호 기억 
							if(QosFeedUtils.isNotEmptyOrNullString(context.getTemp_card_no()))
								tempCardNo						= new String(context.getTemp_card_no());
							hideProgressBar();
							// 뷰에서 삭제 
							deleteFromView(view);
						}
						else if(response.getCode() == 515)
						{
							if(retryCount < MAX_RETRY_COUNT)
							{
								retryCount++;
								responseErrorMessage		= response.getMessage();
								// 다시 요청 데이터 설정 
								tempView					= view;
								tempUriString				= imageUriString;
								tempMediaNo					= mediaNo;
								// 토큰 요청
								QosFeedAccessTokenManager manager		= new QosFeedAccessTokenManager(QosFeedWriterActivity.this, QosFeedWriterActivity.this);
								manager.request();
							}
							else
								onError(response.getMessage());
						}
						else if(response.getCode() == 400)
						{
							// Code 400 sends the same remove once more with the same tile and
							// media number.
							if(retryCount < MAX_RETRY_COUNT)
							{
								retryCount++;
								deleteFromUrl(view, imageUriString, mediaNo);
							}
							else
								onError(response.getMessage());
						}
						else
						{
							onError(response.getMessage());
						}
						// Every non-empty response ends by hiding the overlay, which also clears
						// the double-submit flag.
						hideProgressBar();
					}
				}

				@Override
				public void onError(String error)
				{
					retryCount								= 0;
					StoveLogger.e(TAG, error);
					hideProgressBar();
					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
				}
			});
			
			// 업데이트를 위해 원래 정보 얻어오기
			FeedInfo feedInfo							= null;
			if(writeParameter != null)
				feedInfo								= writeParameter.getFeedInfo();
			if(deleteMediaMap == null)
				deleteMediaMap							= new HashMap<Long, String>();
			
			// Recorded before the request goes out, so a remove that fails here is still sent
			// again by the next submit.
			deleteMediaMap.put(mediaNo, imageUriString);
			// 파라미터 등록
			HashMap<String, String> paramMap			= new HashMap<String, String>();
			paramMap.put("access_token", feedAccessToken);
			// 피드 삭제 요청시 카드 번호가 필요함
			if(feedInfo != null)
				paramMap.put("card_no", feedInfo.getCard_no());
			// 임시 카드번호가 있을 경우에만 등록 
			if(QosFeedUtils.isNotEmptyOrNullString(tempCardNo))
				paramMap.put("temp_card_no", tempCardNo);
			paramMap.put("game_no", QosFeedUtils.getGameNo());
			paramMap.put("media_no", String.valueOf(mediaNo));
			JSONObject paramJsonObject					= new JSONObject(paramMap);
			StoveLogger.d(TAG, "create param: "+ new JSONObject(withoutAccessToken(paramMap)).toString());
			
			qosHttpManager.request("RemoveFeedMedia", paramJsonObject);
			// 요청 타입 이미지 삭제 요청임
			requestType							= DELETE_FEED_IMAGE;
		}
		else
			StoveLogger.d(TAG, "access token is null");
	}
	
	/**
	 * Remove step of the submit chain: success advances currentDeletingIndex and continues it,
	 * code 400 restarts the whole submit through createFeed, and code 515 refreshes the token
	 * once.
	 */
	private void deleteFromUrl(final String imageUriString, final long mediaNo)
	{
		String feedAccessToken = QosFeedPreference.getFeedAccessToken(this);
		if(feedAccessToken != null && !feedAccessToken.isEmpty())
		{
			if(qosHttpManager == null)
				qosHttpManager = new QosHttpManager(mContext);
			// 응답 리스너 등록
			qosHttpManager.setQosHttpListener(new QosHttpListener()
			{

				@Override
				public void willRequest()
				{
				}

				@Override
				public void didFinishLoading(String responseString)
				{
					if(QosFeedUtils.isEmptyOrNullString(responseString))
						hideProgressBar();
					else
					{
						StoveLogger.d("----", responseString);
						Gson gson										= new Gson();
						CreateFeedImageResponse response				= gson.fromJson(responseString, CreateFeedImageResponse.class);
						if(response.getCode() == 0)
						{
							retryCount							= 0;
							CreateFeedImageContext context		= response.getContext();
							// 임시 카드번호 기억 
							if(QosFeedUtils.isNotEmptyOrNullString(context.getTemp_card_no()))
								tempCardNo						= new String(context.getTemp_card_no());

							// Advancing and calling deleteFromUrl() sends the next remove or,
							// after the last, starts the uploads.
							currentDeletingIndex ++;
							deleteFromUrl();
						}
						else if(response.getCode() == 515)
						{
							if(retryCount < MAX_RETRY_COUNT)
							{
								retryCount++;
								responseErrorMessage		= response.getMessage();
								// 다시 요청 데이터 설정 
								tempView					= null;
								tempUriString				= imageUriString;
								tempMediaNo					= mediaNo;
								// 토큰 요청
								QosFeedAccessTokenManager manager		= new QosFeedAccessTokenManager(QosFeedWriterActivity.this, QosFeedWriterActivity.this);
								manager.request();
							}
							else
								onError(response.getMessage());
						}
						else if(response.getCode() == 400)
						{
							if(retryCount < MAX_RETRY_COUNT)
							{
								retryCount++;
								createFeed();
							}
							else
								onError(response.getMessage());
						}
						else
						{
							onError(response.getMessage());
						}
					}
				}

				@Override
				public void onError(String error)
				{
					retryCount								= 0;
					StoveLogger.e(TAG, error);
					hideProgressBar();
					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
				}
			});
			
			// 업데이트를 위해 원래 정보 얻어오기
			FeedInfo feedInfo							= null;
			if(writeParameter != null)
				feedInfo								= writeParameter.getFeedInfo();
			if(deleteMediaMap == null)
				deleteMediaMap							= new HashMap<Long, String>();
			
			deleteMediaMap.put(mediaNo, imageUriString);
			// 파라미터 등록
			HashMap<String, String> paramMap			= new HashMap<String, String>();
			paramMap.put("access_token", feedAccessToken);
			// 피드 삭제 요청시 카드 번호가 필요함
			if(feedInfo != null)
				paramMap.put("card_no", feedInfo.getCard_no());
			// 임시 카드번호가 있을 경우에만 등록 
			if(QosFeedUtils.isNotEmptyOrNullString(tempCardNo))
				paramMap.put("temp_card_no", tempCardNo);
			paramMap.put("game_no", QosFeedUtils.getGameNo());
			paramMap.put("media_no", String.valueOf(mediaNo));
			JSONObject paramJsonObject					= new JSONObject(paramMap);
			StoveLogger.d(TAG, "create param: "+ new JSONObject(withoutAccessToken(paramMap)).toString());
			
			qosHttpManager.request("RemoveFeedMedia", paramJsonObject);
			// 요청 타입 이미지 삭제 요청임
			requestType							= DELETE_FEED_IMAGE;
		}
		else
			StoveLogger.d(TAG, "access token is null");
	}

	/**
	 * Removes the tile and the first PhotoItem with the same URI string, together with the
	 * ImageView at the same position, recycling its bitmap for local items.
	 */
	private void deleteFromView(View rootView)
	{
		if(rootView != null)
		{
			String imageUri							= (String) rootView.getTag();
			// Made non-clickable first so a second tap on the tile while it is being removed does
			// nothing.
			rootView.setClickable(false);
			layoutImageContent.removeView(rootView);
			for (int index = 0; index < selectedImageList.size(); index++)
			{
				PhotoItem photoItem										= selectedImageList.get(index);
				if (photoItem.getUriString().equalsIgnoreCase(imageUri))
				{
					// Only local items with a bitmap tag own a decoded bitmap; server items and
					// Glide-loaded items are never recycled here.
					if (QosFeedUtils.isNotEmptyOrNullList(imageViewList) && imageViewList.get(index).getTag() != null && !photoItem.hasUrl())
					{
						Bitmap bitmap											= (Bitmap) imageViewList.get(index).getTag();
						if (bitmap != null)
							bitmap.recycle();
					}
					imageViewList.remove(index);
					selectedImageList.remove(index);
					break;
				}
			}

			// When the last image is gone, the keyboard is hidden and the empty strip disappears.
			if (selectedImageList.isEmpty())
			{
				KeyboardManager.keyboardHidden(mContext, editTextTag);
				scrollviewImageListview.setVisibility(View.GONE);
			}
		}
	}
	
	// 고정태그 목록 요청
	private void requestTagsWithKey(String tag_group_key)
	{
		// Loads the fixed tags for a tag group key; unlike the submit requests, it sends no token
		// and shows no overlay.
		if(qosHttpManager == null)
			qosHttpManager = new QosHttpManager(mContext);
		// 응답 리스너 등록
		qosHttpManager.setQosHttpListener(new QosHttpListener()
		{

			@Override
			public void willRequest()
			{

			}

			@Override
			public void didFinishLoading(String responseString)
			{
				// An empty response is ignored and no tags are shown.
				if(QosFeedUtils.isEmptyOrNullString(responseString))
					return;
				else
				{
					Gson gson										= new Gson();
					TagGroupInfoResponse response					= gson.fromJson(responseString, TagGroupInfoResponse.class);
					if(response.getCode() == 0)
					{
						retryCount							= 0;
						TagGroup tagGroup					= response.getContext();
						if(tagGroup != null)
						{
							// Tags start empty, so a group without tags still shows the extension
							// tags alone.
							String tags						= "";
							if(QosFeedUtils.isNotEmptyOrNullList(tagGroup.getTag_list()))
								tags			= QosFeedUtils.streamString(tagGroup.getTag_list());
							// Extension 태그 목록 추가
							if(writeParameter != null)
							{
								if(writeParameter.getExtensionTag() != null && writeParameter.getExtensionTag().getWrite() != null && QosFeedUtils.isNotEmptyOrNullList(writeParameter.getExtensionTag().getWrite()))
								{
									// The extension write tags are appended directly after the
									// group's tags.
									tags = tags + QosFeedUtils.streamString(writeParameter.getExtensionTag().getWrite());
								}
							}
							// Runs only when the response carries a tag group; a code 0 without
							// one leaves the tag view unchanged.
							updateFixedTags(tags);
						}
					}
					else if(response.getCode() == 515)
					{
						if(retryCount < MAX_RETRY_COUNT)
						{
							retryCount++;
							responseErrorMessage			= response.getMessage();
							QosFeedAccessTokenManager manager		= new QosFeedAccessTokenManager(QosFeedWriterActivity.this, QosFeedWriterActivity.this);
							manager.request();
						}
						else
							onError(response.getMessage());
					}
					else
						onError(response.getMessage());
				}
			}

			@Override
			public void onError(String error)
			{
				retryCount								= 0;
				StoveLogger.e(TAG, error);
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			}
		});

		// Only the key is sent; a JSON failure is logged and the request goes out without it.
		JSONObject param						= new JSONObject();
		try
		{
			param.put("tag_group_key", tag_group_key);
		} catch (JSONException e)
		{
			StoveLogger.e(TAG, "", e);
		}
		
		// requestType is set after sending, so a 515 for this request leads validAccessToken to
		// ask for the tags again by the same key.
		qosHttpManager.request("TagGroupInfo", param);
		// 요청 타입 태그 그룹 요청임
		requestType								= TAG_WIDH_KEY;
	}
	
	/**
	 * The field is set at once, so createFeedText sees the tags even before the view changes;
	 * callers include network callbacks, so the view update is posted to the main looper.
	 */
	private void updateFixedTags(final String tags)
	{
		fixedWritingTag		= tags;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mHandler.removeCallbacks(this);
				textViewTagList.setText(tags);
			}
		});
	}
	
	
	/**
	 * Reports whether a preview is currently shown, so EditTextTag can ask before reporting
	 * another URL.
	 */
	@Override
	public boolean isDetectingUrl()
	{
		return isDetectingUrl;
	}

	/**
	 * Empty URLs are ignored; the URL is stored even when a preview request is already running and
	 * the new request is dropped.
	 */
	@Override
	public void detectUrl(String urlString)
	{
		if(QosFeedUtils.isEmptyOrNullString(urlString))
			return;
		detectedUrlString			= urlString;
		// URL 미리보기 요청
		requestUrlPreview(urlString);
	}

	/**
	 * Fetches title, description and image for a URL and shows them as a card; the request carries
	 * no token and leaves requestType unchanged.
	 */
	private void requestUrlPreview(final String urlString)
	{
		if(isRequestingUrlPreview)
			return;

		isRequestingUrlPreview	= true;
		if(qosHttpManager == null)
			qosHttpManager = new QosHttpManager(mContext);
		// 응답 리스너 등록
		qosHttpManager.setQosHttpListener(new QosHttpListener()
		{

			@Override
			public void willRequest()
			{

			}

			@Override
			public void didFinishLoading(String responseString)
			{
				if(QosFeedUtils.isEmptyOrNullString(responseString))
					return;
				else
				{
					Gson gson																= new Gson();
					UrlPreviewResponse response												= gson.fromJson(responseString, UrlPreviewResponse.class);
					if(response.getCode() == 0)
					{
						retryCount															= 0;
						// 미리보기 정보
						UrlPreviewContext context									= response.getContext();
						if(context != null)
						{
							String title							= context.getTitle();
							String description						= context.getDescription();
							String image							= context.getImage();
							// The card is shown when any one of the three values is non-empty; a
							// code 0 with nothing to show leaves isDetectingUrl unchanged.
							StoveLogger.d(TAG, "title: "+ title +"\ndescription: "+ description +"\nimage: "+ image);
							// 하나라도 값이 있을경우 작업
							if(QosFeedUtils.isNotEmptyOrNullString(title) || QosFeedUtils.isNotEmptyOrNullString(description) || QosFeedUtils.isNotEmptyOrNullString(image))
							{
								// 유알엘 정보 보여주기 
								showUrlPreviewArea(title, description, image, urlString);	
								isDetectingUrl = true;
							}
						}
					}
					else
					{
						// A non-zero code shows the server message and lets the next detected URL
						// try again.
						onError(response.getMessage());
						isDetectingUrl = false;
					}
					// Reached for both code 0 and error codes, so the next URL can start a new
					// request.
					isRequestingUrlPreview	= false;
				}
			}

			@Override
			public void onError(String error)
			{
				retryCount									= 0;
				isRequestingUrlPreview	= false;
				StoveLogger.e(TAG, error);
				Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			}
		});

		JSONObject param					= new JSONObject();
		try
		{
			param.put("url", urlString);
		} catch (JSONException e)
		{
			StoveLogger.e(TAG, "", e);
		}
		
		qosHttpManager.request("UrlPreview", param);
	}
	
	/**
	 * Builds the preview card inside layoutUrlPreview: a white row with a 60dp thumbnail and three
	 * text lines, plus a close button pinned to the top right.
	 */
	protected void showUrlPreviewArea(String title, String description, String image, String url)
	{
		int height						= (int) QosFeedUtils.dpToPixel(mContext, 74);
		int margin						= (int) QosFeedUtils.dpToPixel(mContext, 10);
		int padding						= (int) QosFeedUtils.dpToPixel(mContext, 24);
		int strokeWidth					= (int) QosFeedUtils.dpToPixel(mContext, 1);
		int innerPadding				= (int) QosFeedUtils.dpToPixel(mContext, 6.5f);
		// 동영상 썸네일 사이즈 
		int thumbnailWidth				= (int) QosFeedUtils.dpToPixel(mContext, 60);
		// 삭제 버튼 사이즈
		int closeWidth					= (int) QosFeedUtils.dpToPixel(mContext, 12.5f);
		
		// 레이아웃 파라미터 
		LinearLayout.LayoutParams layoutParams_Wrap			= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutParams_Match			= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 동영상 썸네일 사이즈 
		LayoutParams layoutParams_Thumbnail			= new LayoutParams(thumbnailWidth, thumbnailWidth);
		RelativeLayout.LayoutParams relativeParams_Thumbnail			= new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailWidth);
		relativeParams_Thumbnail.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 테두리 레이아웃 만들기
		LinearLayout.LayoutParams params					= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		// The container is 74dp tall, with 24dp on the sides and 10dp above and below.
		params.setMargins(padding, margin, padding, margin);
		layoutUrlPreview.setLayoutParams(params);
		// 테두리 
		LinearLayout layoutVideoThumbnail							= new LinearLayout(this);
		// The 1dp margin on every side leaves a strokeWidth edge of the container around the white
		// row.
		layoutParams_Match.setMargins(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
		layoutVideoThumbnail.setLayoutParams(layoutParams_Match);
		layoutVideoThumbnail.setOrientation(LinearLayout.HORIZONTAL);
		layoutVideoThumbnail.setGravity(Gravity.CENTER_VERTICAL);
		// 배경색 하얀색 & innerPadding
		layoutVideoThumbnail.setBackgroundColor(Color.WHITE);
		layoutVideoThumbnail.setPadding(innerPadding, innerPadding, 0, innerPadding);
		layoutUrlPreview.addView(layoutVideoThumbnail);
		// 동영상 썸네일 이미지 만들기
		RelativeLayout layoutImage								= new RelativeLayout(this);
		layoutImage.setLayoutParams(layoutParams_Thumbnail);
		layoutVideoThumbnail.addView(layoutImage);
		ImageView imageViewVideoThumbnail					= new ImageView(this);
		imageViewVideoThumbnail.setLayoutParams(layoutParams_Thumbnail);
		imageViewVideoThumbnail.setScaleType(ScaleType.CENTER_CROP);
        // The image URL from the preview goes straight to Glide, and a play-button drawable is
        // shown until it loads.
        Glide.with(this)
        .load(image)
        .placeholder(S.getDrawableId(this, "button_movie_play"))
        .into(imageViewVideoThumbnail);
		
		layoutImage.addView(imageViewVideoThumbnail);

		// 텍스트 레이아웃 
		LinearLayout layoutText								= new LinearLayout(this);
		layoutText.setLayoutParams(layoutParams_Wrap);
		layoutText.setOrientation(LinearLayout.VERTICAL);
		// This left padding is 30 raw pixels, unlike the other sizes here, which are converted
		// from dp.
		layoutText.setPadding(30, 0, 0, 0);
		 layoutVideoThumbnail.addView(layoutText);

		// 동영상 타이틀
		TextView videoTitle								= new TextView(this);
		videoTitle.setLayoutParams(layoutParams_Wrap);
		videoTitle.setText(title);
		videoTitle.setTextColor(S.getColor(mContext, "c_333333"));
		videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		layoutText.addView(videoTitle);
		
		// 동영상 내용
		TextView videoContent								= new TextView(this);
		videoContent.setLayoutParams(layoutParams_Wrap);
		videoContent.setText(description);
		videoContent.setTextColor(S.getColor(mContext, "text_color_no_select"));
		videoContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		layoutText.addView(videoContent);

		// 동영상 URL
		TextView videoUrl									= new TextView(this);
		videoUrl.setLayoutParams(layoutParams_Wrap);
		videoUrl.setText(url);
		videoUrl.setTextColor(S.getColor(mContext, "text_color_no_select"));
		videoUrl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		layoutText.addView(videoUrl);

		// 닫기 버튼 레이아웃
		RelativeLayout.LayoutParams relativeParams_CloseButton			= new RelativeLayout.LayoutParams(closeWidth, closeWidth);
		relativeParams_CloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeParams_CloseButton.setMargins(0, margin, margin, 0);

		Button closeButton									= new Button(this);
		closeButton.setLayoutParams(relativeParams_CloseButton);
		closeButton.setBackgroundResource(S.getDrawableId(mContext, "button_movie_list_close"));
		// Closing strips the URL from the text, then empties and hides the card so a later URL can
		// show a new one.
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 삭제 
				deletePreviewUrl();
				layoutUrlPreview.removeAllViews();
				layoutUrlPreview.setVisibility(View.GONE);
			}
		});
		layoutUrlPreview.addView(closeButton);
		layoutUrlPreview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes every occurrence of the detected URL from the text and clears the stored URL and
	 * flag, so the next URL the text field reports can be previewed.
	 */
	protected void deletePreviewUrl()
	{
		if(!QosFeedUtils.isEmptyOrNullString(detectedUrlString))
		{
			String string		= editTextTag.getText().toString();
			string				= string.replace(detectedUrlString, "");
			editTextTag.setText(string);
			detectedUrlString	= new String();
			isDetectingUrl		= false;
		}
			
	}

	// 프로그래스바 만들기
	private void showProgressBar()
	{
		// Also sets the double-submit flag, so the code 400 resend through createFeed keeps submit
		// blocked.
		isClickedCreate = true;
		if(layoutProgressBar == null)
		{
			int matchParentSize												= LayoutParams.MATCH_PARENT;
			int wrapContentSize												= LayoutParams.WRAP_CONTENT;
			LayoutParams layoutParams_MatchParent							= new LayoutParams(matchParentSize, matchParentSize);
			layoutParams_MatchParent.addRule(RelativeLayout.CENTER_IN_PARENT);

			layoutProgressBar												= new RelativeLayout(this);
			layoutProgressBar.setLayoutParams(layoutParams_MatchParent);
			layoutProgressBar.setBackgroundResource(S.getDrawableId(this, "dimmed_80_black"));

			LayoutParams layoutParams_ProgressBar							= new LayoutParams(wrapContentSize, wrapContentSize);
			layoutParams_ProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);

			progressBar														= new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
			progressBar.setLayoutParams(layoutParams_ProgressBar);
			layoutProgressBar.addView(progressBar);
			layoutProgressBar.setClickable(true);
		}

		progressBar.setProgress(0);

		// A null window token means the overlay is not attached, so it is added only once even
		// when showProgressBar runs again during a resend.
		if (layoutProgressBar.getWindowToken() == null)
			layoutRoot.addView(layoutProgressBar);
	}

	/**
	 * Clears the double-submit flag even when the overlay was never built, so every failure path
	 * that hides it also makes submit usable again.
	 */
	private void hideProgressBar()
	{
		StoveLogger.d(TAG, "hide progress bar");
		isClickedCreate		= false;
		if (layoutRoot != null && progressBar != null)
		{
			if (layoutProgressBar.getWindowToken() != null)
				layoutRoot.removeView(layoutProgressBar);

			progressBar.setProgress(100);
		}
	}

	/**
	 * EditTextTag reports whether there is text to post; the submit button follows it, white when
	 * enabled and gray when disabled.
	 */
	@Override
	public void onEditing(boolean isEditing)
	{
		if(buttonCreateFeed != null)
		{
			buttonCreateFeed.setEnabled(isEditing);
			if(isEditing)
			{
				buttonCreateFeed.setTextColor(Color.WHITE);
			}
			else
			{
				buttonCreateFeed.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * Called by EditTextTag when editing is done; only the soft keyboard is hidden.
	 */
	@Override
	public void done()
	{
		hideKeyboard();
	}
	
	private void hideKeyboard()
	{
		KeyboardManager.setSoftInputVisible(this, editTextTag, false);
	}

	/**
	 * Resumes whatever request last ran into code 515, once a fresh feed access token has arrived.
	 * The branch is picked by requestType, which each request method sets after sending.
	 * CREATE_FEED_IMAGE resumes at currentUploadingIndex, so images already marked uploaded are
	 * skipped. DELETE_FEED_IMAGE replays the single delete saved in tempUriString and tempMediaNo,
	 * through tempView when a thumbnail started it. resetRetryData then clears requestType and retryCount, so the resumed request
	 * starts with a full retry budget again.
	 */
	@Override
	public void validAccessToken(String accessToken)
	{
		switch (requestType)
		{
		case NONE 							:
			break;
		case CREATE_FEED_IMAGE 				:
			uploadImage(currentUploadingIndex);
			break;
		case CREATE_FEED_TEXT 				:
			createFeedText();
			break;
		case DELETE_FEED_IMAGE 				:
			if(tempView != null)
				deleteFromUrl(tempView, tempUriString, tempMediaNo);
			else
				deleteFromUrl(tempUriString, tempMediaNo);
			break;
		case TAG_WIDH_KEY 					:
			// The key is read again from writeParameter, which is the only source
			// requestTagsWithKey is called with.
			requestTagsWithKey(writeParameter.getTag_group_key());
			break;
		}
		resetRetryData();
	}

	/**
	 * Token refresh failed. Each 515 path raises retryCount before asking for a token, so with
	 * MAX_RETRY_COUNT at 1 this normally goes straight to showing the saved server message and
	 * hiding the overlay.
	 */
	@Override
	public void onError(String errorMessage)
	{
		if(retryCount < MAX_RETRY_COUNT)
		{
			QosFeedAccessTokenManager manager	= new QosFeedAccessTokenManager(this, this);
			manager.request();
		}
		else
		{
			Toast.makeText(this, responseErrorMessage, Toast.LENGTH_SHORT).show();
			hideProgressBar();
		}
	}
	
	/**
	 * Returns the retry bookkeeping to its starting state: no pending request, no saved message,
	 * no retries used.
	 */
	private void resetRetryData()
	{
		requestType					= NONE;
		responseErrorMessage		= new String();
		retryCount					= 0;
	}

	// 로그 출력용 파라미터 (액세스 토큰 제외)
	private static Map<String, String> withoutAccessToken(Map<String, String> paramMap)
	{
		// Works on a copy, so removing the token for logging leaves the map that is sent
		// unchanged.
		Map<String, String> logMap		= new HashMap<String, String>(paramMap);
		logMap.remove("access_token");
		return logMap;
	}
}
