/*
 * Collects user activity events, fills each one with account, device and first-run details, turns
 * it into JSON and hands it to StoveLogManager for sending. The public sendAction overloads accept
 * action data as typed objects, JSON text or Gson JsonObject. They convert it to an ActionInfo or
 * CustomActionInfo, build an Event with BaseLogBuilder or CustomLogBuilder, and pass it through
 * the private sendEvent, which applies the online send-option override and the enable and
 * initialization checks. The private lifecycle methods send fixed action types tagged as
 * SDK-sourced. Shared state sits on one lazily created instance: the setting reapplied to the
 * manager on every send, the defaults read from online config in initialize, and the first-run
 * flag kept in shared preferences.
 */
package com.fenvozo.stovelog;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.model.StoveLogSetting;
import com.fenvozo.stovelog.model.builder.BaseLogBuilder;
import com.fenvozo.stovelog.model.builder.CustomLogBuilder;
import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.CharacterInfo;
import com.fenvozo.stovelog.model.data.CustomActionInfo;
import com.fenvozo.stovelog.model.data.Event;
import com.fenvozo.stovelog.utils.CollectorLog;
import com.fenvozo.stovelog.utils.CollectorLog.LogLevel;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * StoveLog
 * 유저 활동 로그를 수집 하기 위한 객체
 */
public class StoveLog {

	/**
	 * Preferences file and key that record whether the app has run before; isFirstExecute reads
	 * them, and initialize writes false through setIsFirstExecute.
	 */
	private static final String PREFERENCES_NAME 		= "StoveLog";
	private static final String KEY_IS_FIRST_EXECUTE 	= "key_is_first_execute";

	/**
	 * Created by the first getInstance call and reused afterwards, so Context arguments passed to
	 * later calls are ignored.
	 */
	private static StoveLog instance;

	/**
	 * 스토브로그 기능 컨트롤
	 */
	private boolean useStoveLog = true;

	/**
	 * Action types that the five-argument sendAction builds as base actions; any other type
	 * becomes a custom action.
	 */
	private Set<String> fixedActionType;

	private Context context;
	private StoveLogManager manager;
	private StoveLogSetting setting;
	/**
	 * True until initialize records the first run; buildEventData writes it into events as "0"
	 * when true and "1" otherwise.
	 */
	private boolean isFirst = true;

	//Online setting config value
	private Gson gson;
	private String defaultSourceType = "sdk";
	/**
	 * Integer.MAX_VALUE means no override. initialize may replace it with LOG_SEND_OPTION, and
	 * sendEvent lets only the no-retry or retry-infinitely constants override caller options. The
	 * two-argument sendAction also uses it directly as its option.
	 */
	private int defaultSendOption = Integer.MAX_VALUE;
	/**
	 * Fills event_tag for events that arrive without one.
	 */
	private String defaultEventTag;

	public static StoveLog getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context rather than the caller's keeps the long-lived
			// instance from holding a shorter-lived Context.
			instance = new StoveLog(context.getApplicationContext());
		}
		return instance;
	}

	private StoveLog(Context context) {
		this.context = context;
		manager = new StoveLogManager(context);
		setting = new StoveLogSetting();
		// HTML escaping is off, so characters such as < and = in action params stay literal in the
		// JSON that is sent.
		gson = new GsonBuilder().disableHtmlEscaping().create();

		fixedActionType = getFixedActionType();
		// Reads the stored flag once; it stays true until initialize writes false.
		isFirst = isFirstExecute(context);
	}


	public StoveLogSetting getSetting() {
		return setting;
	}

	public void setHost(String host) {
		// Each setter ignores null (or a non-positive timeout) and keeps the previous value;
		// sendEvent reapplies setting to the manager, so changes take effect on the next event.
		if (setting != null && host != null) {
			setting.host = host;
		}
	}

	public void setTimeout(long timeout) {
		if (setting != null && timeout > 0) {
			setting.timeOut = timeout;
		}
	}

	public void setHeader(Map<String, String> header) {
		if (setting != null && header != null) {
			setting.header = header;
		}
	}

	public void setUseNetwork(StoveLogSetting.Network useNetwork) {
		if (setting != null && useNetwork != null) {
			setting.useNetwork = useNetwork;
		}
	}

	public void setLogSourceType(String logSourceType) {
		if (setting != null && logSourceType != null) {
			setting.logSourceType = logSourceType;
		}
	}

	/**
	 * 파라메터로 전달된 SendOption 값에 따라 이벤트 로그  파라매터 값의 구성을 토대로 이벤트 로그 담고 StoveLog 전송 기능을 통하여 송신  
	 * @param event       StoveLog 구성을 위한 object
	 * @param sendOption  전송 옵션
	 */
	public void sendEvent(Event event, int sendOption) {
		CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendEvent(Event, int) [" + event + ", " + sendOption + "]");
		sendEvent(false, event, sendOption);
	}

	/**
	 * <p>
	 * 기본 전송 옵션으로 이벤트 로그 파라매터 값의 구성을 토대로 이벤트 로그 담고 StoveLog 전송 기능을 통하여 송신
	 * </p>
	 * 
	 * @param event  StoveLog 구성을 위한 object
	 */
	public void sendEvent(Event event) {
		CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendEvent(Event) [" + event + "]");
		// Passes the no-retry constant, but sendEvent may still replace it with the online
		// default.
		sendEvent(false, event, StoveLogConstants.STOVE_LOG_SEND_OPTION_NO_RETRY);
	}

	//sendEvent
	private void sendEvent(boolean sdk, Event event, int sendOption) {
		// SDK-originated events are always tagged "sdk" and keep their own option; only app events
		// get the override. Example: if defaultSendOption was parsed as the retry-infinitely
		// constant, an app call asking for no-retry is sent with retry-infinitely.
		if (sdk) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendEvent(boolean, Event, int) [" + sdk+ ", " + event + ", " + sendOption + "]");
			event.setLog_source_type("sdk");
		} else {
			//When the default send option is 0 or -1, it overrides the sendOption parameter.
			if (defaultSendOption == StoveLogConstants.STOVE_LOG_SEND_OPTION_NO_RETRY || defaultSendOption == StoveLogConstants.STOVE_LOG_SEND_OPTION_RETRY_INFINITELY)
				sendOption = defaultSendOption;
		}

		// The override runs before these checks, so when logging is disabled or the SDK is not
		// initialised the event is dropped without any signal to the caller.
		if (!useStoveLog) {
			return;
		}

		// initialize 되어지지 않은 상태에서 로그가 쌓이지 않도록 return 시켜준다. 
		if (!Stove.isInitialize()) {
			return;
		}

		// buildEventData returns null only for a null event, in which case nothing is sent.
		StoveLogData data = buildEventData(event);

		if (data != null) {
			data.sendOption = sendOption;
			manager.applySetting(setting);
			manager.sendEvent(data);
		}
	}

	/**
	 * 활동로그 파라메터 설정 및  StoveLog 전송 기능을 통하여 송신
	 * @param actionInfo        객체 형태 또는 JSON 문자열 형태 로그 액션 정보를 설정한다.
	 * @param characterInfo     캐릭터 정보를 설정한다.
	 * @param sendOption        전송 옵션
	 * @return          호출한 오브젝트의 타입이 정해진 타입과 일치하지 않으면 return false 한다.
	 */
	public boolean sendAction(Object actionInfo, CharacterInfo characterInfo, int sendOption) {
		return sendAction(actionInfo, characterInfo, sendOption, false);
	}

	/**
	 * 활동로그 파라메터 설정 및 StoveLog 전송 기능을 통하여 송신
	 * @param actionObject      객체 형태 또는 JSON 문자열 형태 로그 액션 정보를 설정한다.
	 * @param characterObject   캐릭터 정보를 설정한다.
	 * @return     호출한 오브젝트의 타입이 정해진 타입과 일치하지 않으면 return false 한다.
	 */
	public boolean sendAction(Object actionObject, CharacterInfo characterObject) {
		return sendAction(actionObject, characterObject, defaultSendOption, false);
	}

	/**
	 * 활동로그 파라메터 설정 및 StoveLog 전송 기능을 통하여 송신
	 * @param param         JSON 객체 형태 로그 액션 정보를 설정한다.
	 * @param param1        JSON 객체 형태 캐릭터 정보를 설정한다.
	 * @param sendOption    전송 옵션
	 * @return               액션 정보가 없으면 return false 한다.
	 */
	public boolean sendAction(JsonObject param, JsonObject param1, int sendOption) {
		// Invalid action JSON leaves actionInfo null, which makes the dispatcher return false;
		// invalid character JSON only leaves characterInfo null, and that null is passed on.
		CustomActionInfo actionInfo = null;
		try {
			actionInfo = gson.fromJson(param, CustomActionInfo.class);
		} catch (JsonSyntaxException e) {}

		CharacterInfo characterInfo = null;
		try {
			characterInfo = gson.fromJson(param1, CharacterInfo.class);
		} catch (JsonSyntaxException e) {}

		return sendAction(actionInfo, characterInfo, sendOption, false);
	}

	//sendAction
	private boolean sendAction(Object param, CharacterInfo param1, int sendOption, boolean sdk) {
		//Check Null
		if (param == null) return false;

		// Dispatches by runtime type. ActionInfo and CustomActionInfo go straight to their
		// builders. String and org.json JSONObject are treated as JSON text and always parsed as
		// CustomActionInfo, never ActionInfo. Any other type returns false.
		if (param instanceof ActionInfo) {
			return sendAction((ActionInfo)param, param1, sendOption, sdk);

		} else if (param instanceof CustomActionInfo) {
			return sendAction((CustomActionInfo)param, param1, sendOption, sdk);

		} else {
			String stringParam = null;

			if (param instanceof String) {
				stringParam = (String)param;
			} else if (param instanceof JSONObject) {
				stringParam = param.toString();
			}

			if (stringParam == null) {
				return false;
			}

			return sendAction(stringParam, param1, sendOption, sdk);
		}
	}

	//[private]  sendAction
	private boolean sendAction(String param, CharacterInfo param1, int sendOption, boolean sdk) {
		if (sdk) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendAction(String, CharacterInfo, int, boolean) [" + param+ ", " + param1 + ", " + sendOption + ", " + sdk + "]");
		}

		if (!useStoveLog) {
			return false;
		}

		if (!Stove.isInitialize()) {
			return false;
		}

		// Empty text is rejected before parsing, and malformed JSON leaves actionInfo null, which
		// returns false.
		if (param == null || param.length() == 0) return false;

		CustomActionInfo actionInfo = null;
		try {
			actionInfo = gson.fromJson(param, CustomActionInfo.class);
		} catch (JsonSyntaxException e) {}

		if (actionInfo == null) return false;

		return sendAction(actionInfo, param1, sendOption, sdk);
	}

	//[private] sendAction
	private boolean sendAction(ActionInfo param, CharacterInfo param1, int sendOption, boolean sdk) {
		if (sdk) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendAction(ActionInfo, CharacterInfo, int, boolean) [" + param+ ", " + param1 + ", " + sendOption + ", " + sdk + "]");
		}

		if (!useStoveLog) {
			return false;
		}

		if (!Stove.isInitialize()) {
			return false;
		}

		if (param == null) return false;

		Event event = new BaseLogBuilder().setCharacter(param1).setAction(param).build();
		sendEvent(sdk, event, sendOption);
		// True means the event was handed to sendEvent.
		return true;
	}

	//[private] sendAction
	private boolean sendAction(CustomActionInfo param, CharacterInfo param1, int sendOption, boolean sdk) {
		if (sdk) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendAction(CustomActionInfo, CharacterInfo, int, boolean) [" + param+ ", " + param1 + ", " + sendOption + ", " + sdk + "]");
		}

		if (!useStoveLog) {
			return false;
		}

		if (!Stove.isInitialize()) {
			return false;
		}

		if (param == null) return false;

		Event event = new CustomLogBuilder().setCustomAction(param).setCharacter(param1).build();
		sendEvent(sdk, event, sendOption);
		return true;
	}

	/**
	 * 활동로그 파라메터로 설정해서 이벤트 메시지 전송
	 * @param actionParam  JSON 문자열 형태
	 * @param sendOption  전송 옵션
	 * @return  전송을 요청하면 true, 아니면 false.
	 */
	public boolean sendAction(String actionType, String actionParam, String eventTag, int sendOption, boolean sdk) {
		if (sdk) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendAction(String type, String param, String eventTag, int sendOption, boolean fromSDK)");
		}

		if (!useStoveLog) {
			return false;
		}

		if (!Stove.isInitialize()) {
			return false;
		}

		// Unlike the seven-argument overload, an empty or blank actionType is accepted here.
		if (actionType == null) return false;

		JsonObject actionParamObject = null;
		// Empty or malformed actionParam is ignored, and the event goes out without params; the
		// seven-argument overload returns false for malformed params instead.
		if (actionParam != null && actionParam.length() > 0) {
			try {
				actionParamObject = gson.fromJson(actionParam, JsonObject.class);
			} catch (JsonSyntaxException e) {}
		}

		Event event;

		// Example: "login" builds a base event whose action type is login, while "quest_clear"
		// builds a custom event whose custom action type is quest_clear.
		if (fixedActionType.contains(actionType)) {
			event = new BaseLogBuilder().setEventTag(eventTag).setActionType(actionType).build();

			if (actionParamObject != null) {
				// The info object the builder created is fetched, given the params and set back on
				// the event.
				ActionInfo actionInfo = event.getAction_info();
				actionInfo.setAction_param(actionParamObject);
				event.setAction_info(actionInfo);
			}

		} else {
			event = new CustomLogBuilder().setEventTag(eventTag).setCustomActionType(actionType).build();

			if (actionParamObject != null) {
				CustomActionInfo customActionInfo = event.getCustom_action_info();
				customActionInfo.setAction_param(actionParamObject);
				event.setCustom_action_info(customActionInfo);
			}
		}

		sendEvent(sdk, event, sendOption);
		return true;
	}

	/**
	 * 활동로그 파라메터로 설정해서 이벤트 메시지 전송
	 * @param actionParam JSON 문자열 형태
	 * @param sendOption  전송 옵션
	 * @return  전송을 요청하면 true, 아니면 false.
	 */
	public boolean sendAction(String actionType, String actionCategory1, String actionCategory2, String actionParam, String eventTag, int sendOption, boolean sdk) {
		if (sdk) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call sendAction(String type, String category1, String category2, String param, String eventTag, int sendOption, boolean sdk)");
		}

		if (!useStoveLog) {
			return false;
		}

		if (!Stove.isInitialize()) {
			return false;
		}

		if (actionType == null || actionType.trim().length() == 0) return false;

		//Build Event object
		Event event = new CustomLogBuilder().setCustomActionType(actionType).setCategory1(actionCategory1).setCategory2(actionCategory2).setEventTag(eventTag).build();

		CharacterInfo characterInfo = getCharacterInfo();

		if (event != null) {
			CustomActionInfo customActionInfo = event.getCustom_action_info();
			if (actionParam != null) {
				// A malformed actionParam makes this method return false without sending.
				try {
					customActionInfo.setAction_param(gson.fromJson(actionParam, JsonObject.class));
				} catch (JsonSyntaxException e) {
					return false;
				}
			} else {
				// A null actionParam still gets an empty JSON object, so action_param is present
				// in the output.
				customActionInfo.setAction_param(new JsonObject());
			}
			event.setCustom_action_info(customActionInfo);
		} else {
			return false;
		}

		sendEvent(sdk, event, sendOption);

		return true;
	}

	private CharacterInfo getCharacterInfo() {
		return new CharacterInfo();
	}


	private void initialize() {
		CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call initialize()");
		// RUN_STOVE_LOG "false" (any case) disables all sending. DELETE_ALL_STOVE_LOG "true"
		// purges stored events and remainders. LOG_SOURCE_TYPE, LOG_SEND_OPTION and LOG_EVENT_TAG
		// set the defaults. Keys that are absent leave the current values unchanged.
		Map<String, String> onlineConfig = OnlineSetting.getInstance().getConfigInfo();
		if (onlineConfig != null) {
			if (onlineConfig.get("RUN_STOVE_LOG") != null) {
				// Any value other than "false" turns logging back on.
				useStoveLog = !onlineConfig.get("RUN_STOVE_LOG").equalsIgnoreCase("false");
			}

			if (onlineConfig.get("DELETE_ALL_STOVE_LOG") != null) {
				if (onlineConfig.get("DELETE_ALL_STOVE_LOG").equalsIgnoreCase("true")) {

					StoveLogStorageManager storageManager = new StoveLogStorageManager(context);
					storageManager.purgeEvent();
					storageManager.purgeRemainder();
					storageManager.purgeNextRemainder();
				}
			}

			if (onlineConfig.get("LOG_SOURCE_TYPE") != null) {
				this.defaultSourceType = onlineConfig.get("LOG_SOURCE_TYPE");
			}

			if (onlineConfig.get("LOG_SEND_OPTION") != null) {
				try {
					// A non-numeric value falls back to Integer.MAX_VALUE, which disables the
					// override in sendEvent.
					this.defaultSendOption = Integer.parseInt(onlineConfig.get("LOG_SEND_OPTION"));
				} catch (NumberFormatException e) {
					this.defaultSendOption = Integer.MAX_VALUE;
				}
			}

			if (onlineConfig.get("LOG_EVENT_TAG") != null) {
				this.defaultEventTag = onlineConfig.get("LOG_EVENT_TAG");
			}
		}

		// Sent after the config is applied, so this event already uses the online tag and respects
		// RUN_STOVE_LOG.
		sendEvent(true, new BaseLogBuilder().setActionType("initialize").setActionParam("").build(), StoveLogConstants.STOVE_LOG_SEND_OPTION_NO_RETRY);

		// The flag is cleared only after the initialize event is built, so that event reports
		// is_first_execute "0" and later events report "1".
		if (isFirst) {
			setIsFirstExecute(context, false);
			isFirst = false;
		}
	}

	private void login(String jsonString) {
		CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call login(String) [" + jsonString + "]");
		JsonObject jobject = null;

		if (!TextUtils.isEmpty(jsonString)) {
			if (gson == null) {
				gson = new Gson();
			}
			// Malformed JSON is not caught here, so JsonSyntaxException propagates out of login;
			// join behaves the same way.
			jobject = gson.fromJson(jsonString, JsonObject.class);
		}

		BaseLogBuilder builder = new BaseLogBuilder();
		builder.setActionType("login")
				.putActionParam("login_type", StoveSdk.getInstance().getAutoLoginStatus(context) ? "auto" : "manual");

		if (jobject != null) {
			builder.putActionParam("server_response", jobject);
		}
		// Login, register and logout use retry-infinitely, while heartbeat, initialize and the
		// activate and deactivate events use no-retry.
		sendEvent(true, builder.build(), StoveLogConstants.STOVE_LOG_SEND_OPTION_RETRY_INFINITELY);

	}

	private void join(String jsonString) {
		CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call join(String) [" + jsonString + "]");
		JsonObject jobject = null;

		if (!TextUtils.isEmpty(jsonString)) {
			if (gson == null) {
				gson = new Gson();
			}
			jobject = gson.fromJson(jsonString, JsonObject.class);
		}

		BaseLogBuilder builder = new BaseLogBuilder();
		builder.setActionType("register");

		if (jobject != null) {
			builder.putActionParam("server_response", jobject);
		}
		sendEvent(true, builder.build(), StoveLogConstants.STOVE_LOG_SEND_OPTION_RETRY_INFINITELY);

	}

	private void logout() {
		CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call logout()");
		sendEvent(true, new BaseLogBuilder().setActionType("logout").setActionParam("").build(), StoveLogConstants.STOVE_LOG_SEND_OPTION_RETRY_INFINITELY);
	}

	private void heartbeat() {
		CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call heartbeat()");
		sendEvent(true, new BaseLogBuilder().setActionType("heartbeat").setActionParam("").build(), StoveLogConstants.STOVE_LOG_SEND_OPTION_NO_RETRY);
	}

	private void resume() {
		// Activate and deactivate events are sent only while the SDK is initialised and a user is
		// logged in.
		if (Stove.isInitialize() && Stove.isLogin()) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call resume()");
			sendEvent(true, new BaseLogBuilder().setActionType("activate").setActionParam("").build(), StoveLogConstants.STOVE_LOG_SEND_OPTION_NO_RETRY);
		}
	}

	private void pause() {
		if (Stove.isInitialize() && Stove.isLogin()) {
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "Call pause()");
			sendEvent(true, new BaseLogBuilder().setActionType("deactivate").setActionParam("").build(), StoveLogConstants.STOVE_LOG_SEND_OPTION_NO_RETRY);
		}
	}


	private StoveLogData buildEventData(Event event) {
		StoveLogData data = new StoveLogData();

		// A null setting is replaced with defaults, and an existing one without a source type gets
		// "sdk".
		if (setting == null) {
			setting = new StoveLogSetting();
		} else {
			if (setting.logSourceType == null) {
				setting.logSourceType = "sdk";
			}
		}

		if (event != null) {
			//Setting init
			if (event.getLog_source_type() == null || event.getLog_source_type().length() == 0) {
				event.setLog_source_type(setting.logSourceType);
			}

			//Setting EventTag
			if (event.getEvent_tag() == null || event.getEvent_tag().length() == 0) {
				// A blank default tag counts as absent, and the tag becomes "".
				if (defaultEventTag != null && defaultEventTag.trim().length() > 0) {
					event.setEvent_tag(defaultEventTag);
				} else {
					event.setEvent_tag("");
				}
			}

			//Setting DEFAULT FIELD
			AccountInfo accountInfo = Stove.getAccountInfo();

			//setting auth type
			String oauthType = "unknown";
			// Maps the numeric account type to a name. Without account info it stays "unknown",
			// and a code not listed, such as 5, becomes the text "5".
			if (accountInfo != null) {
				switch (accountInfo.getAccount_type()) {
					case 0:
						oauthType = "guest";
						break;
					case 1:
						oauthType = "email";
						break;
					case 2:
						oauthType = "facebook";
						break;
					case 3:
						oauthType = "twitter";
						break;
					case 6:
						oauthType = "naver";
						break;
					case 9:
						oauthType = "google";
						break;
					case 10:
						oauthType = "simple";
						break;
					default:
						oauthType = "" + accountInfo.getAccount_type();
						break;
				}
			}
			// With no account info, member_no is the empty string.
			event.setMember_no(accountInfo == null ? "" : "" + accountInfo.getMember_no());
			event.setOauth_type(oauthType);
			event.setParent_member_no("" + Stove.getParent_member_no());

			//Setting InstallReferrer
			if (event.getInstall_referrer() == null || event.getInstall_referrer().length() == 0) {
				event.setInstall_referrer(StoveShare.getReferrerInfo(context));
			}

			// Rereads preferences only while still flagged as first, so once false it stays false
			// for this instance.
			if (isFirst) {
				isFirst = isFirstExecute(context);
			}

			// The encoding is inverted: "0" marks a first execution and "1" marks a later one.
			event.setIs_first_execute(isFirst ? "0" : "1");

			//Setting GDSInfo
			String gdsInfoString = StoveShare.getGdsInfo(context);
			// Stored GDS info is parsed as JSON, and a blank or missing value gives an empty
			// object.
			if (gdsInfoString != null && gdsInfoString.trim().length() > 0) {
				event.setGds_info(gson.fromJson(gdsInfoString, JsonObject.class));
			} else {
				event.setGds_info(new JsonObject());
			}

			//Setting CharacterInfo
			CharacterInfo characterInfo = event.getCharacter_info();
			// The event's character number and id are always overwritten from the account; without
			// an account the number is -1 and the id is "".
			if (accountInfo != null) {
				characterInfo.setCharacter_no(accountInfo.getNicknameNo());
				characterInfo.setCharacter_id(accountInfo.getAccount_nickname());
			} else {
				characterInfo.setCharacter_no(-1L);
				characterInfo.setCharacter_id("");
			}

			characterInfo.setServer_id(Stove.getWorld_id() == null ? "" : Stove.getWorld_id());
			event.setCharacter_info(characterInfo);

			//Setting LogTime with System time
			Date now = new Date();
			// Device time in the default time zone, to the second, with no zone offset in the
			// text.
			event.setDevice_log_time(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now));

			//Make Json string.
			data.logData = gson.toJson(event);
			CollectorLog.log(this, LogLevel.DEBUG_LEVEL, "[BuildData] " + data.logData);
		} else {
			data = null;
		}

		return data;
	}


	private void setIsFirstExecute(Context context, boolean isFirstExecute) {

		// apply() writes asynchronously, so initialize also sets the in-memory isFirst flag and
		// later reads in this session do not depend on the write.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_FIRST_EXECUTE, isFirstExecute).apply();

	}

	private boolean isFirstExecute(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_FIRST_EXECUTE, true);
	}


	/**
	 * Nine types. The lifecycle methods send seven of them: initialize, login, register, logout,
	 * heartbeat, activate and deactivate. purchase and levelup reach the base builder only through
	 * the five-argument sendAction.
	 */
	private Set<String> getFixedActionType() {
		HashSet <String> actionSet = new HashSet<>();
		actionSet.add("initialize");
		actionSet.add("login");
		actionSet.add("logout");
		actionSet.add("register");
		actionSet.add("heartbeat");
		actionSet.add("activate");
		actionSet.add("deactivate");
		actionSet.add("purchase");
		actionSet.add("levelup");

		return actionSet;
	}
}
