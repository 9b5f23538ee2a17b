package com.fenvozo.stovesdkcore;

/**
 * 스토브에서 제공하는 API 명령과 파라미터 키를 정의합니다.<br>
 * API 명령은 int형, 파라미터 키는 String형으로 정의되어 있으며,<br>
 * 사용자의 요구에 따라 조합할 수 있습니다.<br>
 * 스토브 API의 입력 및 결과는 {@link StoveParam} Interface를 사용하시면 됩니다.
 *
 */
public class StoveAPI
{
    // -------------------------------------------------------------------------
    // Param 정의 
    // -------------------------------------------------------------------------    
    /**
     * IAP사용 여부 param
     */
    public static final String SYNC_IAB = "syncIAB";
    
    /**
     * 3rd party 결제 토큰 값
     */
    public static final String THIRD_PARTY_AUTH = "third_party_auth";

    // -------------------------------------------------------------------------
    // lauchUI command setting
    // -------------------------------------------------------------------------

    /**
     * LaunchUI 키값. Value 는 LAUNCHUI_VALUE_xxxx 계열
     */
    public static final String LAUNCHUI_KEY_TYPE = "launch_type"; 
    
    // PopupNotice 추가 파라미터
    /**
     * LaunchUI - popupNotice용 추가 매개변수<br>
     * params value format : [field#]:value;[field#]:value....<with 'semi-colon'><br>
     */
    public static final String LAUNCHUI_KEY_POPUPNOTICE_PARAM = "popupnotice_param";

    //Popup
    /**
     * LaunchUI - 오버레이 유형<br>
     * 오버레이 유형 설정 <br>
     */
    public static final String LAUNCHUI_TYPE_OVERLAY = "launch_overlay_type";
    
    
    //LaunchUI
    /**
     * LaunchUI - 스토브 커뮤니티 유형<br>
     * 기본 일때는 스토브 커뮤니티<br>
     * 갤러리 일때는 커뮤니티 - 갤러리 형태로 진행<br>
     */
    public static final String	LAUNCHUI_LAYER_TYPE = "popup_layer_type";         
    
    /**
     * LaunchUI - 시작UI 유형<br>
     * 시작UI 유형 설정 <br>
     */
    public static final String LAUNCHUI_TYPE_ACTIVITY = "launch_activity_type";

    /**
     * LaunchUI - 이벤트<br>
     * 이벤트를 연다
     */
    public static final int LAUNCHUI_VALUE_EVENT = 1;
    
    /**
     * LaunchUI - FAQ<br>
     * FAQ를 연다
     */
    public static final int LAUNCHUI_VALUE_FAQ = 2;
    
    /**
     * LaunchUI - 게임뉴스<br>
     * 게임뉴스를 연다
     */
    public static final int LAUNCHUI_VALUE_GAMENEWS = 3;
    
    /**
     * LaunchUI - 환경설정<br>
     * 환경설정을 연다
     */
    public static final int LAUNCHUI_VALUE_SETTING = 4;
    
    /**
     * LaunchUI - 스토브 게임 문의<br>
     * 스토브 게임 문의를 연다
     * LAUNCHUI - Inquiry<br>
     * open stove game inquiry
     */
    public static final int LAUNCHUI_VALUE_INQUIRY = 5;
    
    /**
     * LaunchUI - 쿠폰 <br>
     * 쿠폰을 연다
     */
    public static final int LAUNCHUI_VALUE_COUPON = 6;   
    
    /**
     * LaunchUI - 종료 팝업<br>
     * 종료 팝업을 연다
     */
    public static final int LAUNCHUI_VALUE_EXITPOPUP = 7;
    
    /**
     * LaunchUI - 프리차지<br>
     * 프리차지를 연다
     */
    public static final int LAUNCHUI_VALUE_FREECHARGE = 12;
    
    /**
     * LaunchUI -팝업공지 - 자동<br>
     * 자동 팝업공지를 연다
     * LaunchUI - PopupNotice - Auto<br>
     * open popup notice - Auto<br>
     */
    public static final int LAUNCHUI_VALUE_POPUPNOTICE_AUTO = 8;
    
    /**
     * LaunchUI -팝업공지 - 수동<br>
     * 수동 팝업공지를 연다
     * LaunchUI - PopupNotice - Manual<br>
     * open popup notice - Manual<br>
     */
    public static final int LAUNCHUI_VALUE_POPUPNOTICE_MANUAL = 9;
    
    /**
     * {@link #LAUNCHUI_VALUE_POPUPNOTICE_AUTO} 와 같은 값입니다.
     */
    public static final int LAUNCHUI_VALUE_POPUPTNOTICE_AUTO = 8;
    
    /**
     * {@link #LAUNCHUI_VALUE_POPUPNOTICE_MANUAL} 와 같은 값입니다.
     */
    public static final int LAUNCHUI_VALUE_POPUPTNOTICE_MANUAL = 9;
    
    /**
     * LaunchUI -회원가입<br>
     * 회원가입을 연다
     */
    public static final int LAUNCHUI_VALUE_REGISTER = 11;
    
    /**
     * LaunchUI -초대<br>
     * 초대를 연다
     */
    public static final int LAUNCHUI_VALUE_INVITE = 13;

    /**
     * LaunchUI -PERMISSION 동작<br>
     *
     */
    public static final int LAUNCHUI_VALUE_PERM = 16;

    /**
     * LaunchUI -Stove 로그인.<br>
     *
     */
    public static final int LAUNCHUI_VALUE_STOVE_LOGIN = 17;

    /**
     * LaunchUI -Stove 이메일 로그인.<br>
     *
     */
    public static final int LAUNCHUI_VALUE_EMAIL_LOGIN = 18;

    /**
     * LaunchUI - FACEBOOK 로그인.<br>
     *
     */
    public static final int LAUNCHUI_VALUE_FACEBOOK_LOGIN = 19;
    
    /**
     * LaunchUI - GOOLE 로그인.<br>
     *
     */
    public static final int LAUNCHUI_VALUE_GOOGLE_LOGIN = 20;
    
    /**
    * LaunchUI - NAVER 로그인.<br>
    *
    */
    public static final int LAUNCHUI_VALUE_NAVER_LOGIN = 21;
    
    /**
     * LaunchUI - Stove 이메일 로그인(No UI)<br>
     *
     */
    public static final int LAUNCHUI_VALUE_EMAIL_LOGIN_NOT_UI = 22;
    
    /**
     * LaunchUI - OFFERWALL.<br>
     *
     */
    public static final int LAUNCHUI_VALUE_OFFERWALL = 23;
    
    /**
     * LaunchUI - 광고팝업.<br>
     *
     */
    public static final int LAUNCHUI_VALUE_POPUP_ADS = 24;
    
    /**
     * LaunchUI -TWITTER 로그인.<br>
     *
     */
    public static final int LAUNCHUI_VALUE_TWITTER_LOGIN = 25;

    /**
     * LaunchUI - Stove 링크<br>
     */
    public static final int LAUNCHUI_VALUE_STOVE_LINK = 30;

    /**
     * LaunchUI - Stove 커뮤니티 화면<br>
     * 파라미터(Key:StoveAPI.LAUNCHUI_KEY_UI_NUMBER)에 해당 게임의 Community Number를 설정해야 합니다.<br>
     */
    public static final int LAUNCHUI_VALUE_STOVE_COMMUNITY = 200;

    /**
     * LaunchUI - Stove FEED 화면<br>
     */
    public static final int LAUNCHUI_VALUE_STOVE_FEED = 201;
    

    /**
     * LaunchUI - Stove screenshot 화면<br>
     */
    public static final int LAUNCHUI_VALUE_STOVE_SCREENSHOT = 202;

    /**
     * LaunchUI - Stove instance feed 화면<br>
     */
    public static final int LAUNCHUI_VALUE_STOVE_INSTANCE_FEED = 203;

    /**
     * LaunchUI - 커뮤니티 컨텐츠 유입 트리거 값
     */
    public static final int LAUNCHUI_VALUE_STOVE_COMMUNITY_MEDIA = 204;

    /**
     * LaunchUI - 커뮤니티 글쓰기(캐릭터 이미지 첨부)<br>
     */
    public static final int LAUNCHUI_VALUE_CREATE_CHARACTER_IMAGE = 205;

    /**
     * LaunchUI - 방명록 쓰기<br>
     */
    public static final int LAUNCHUI_VALUE_GUEST_BOOK = 206;
    
    // API Key 정의
    //Startup    
    /**
     * 시작UI의 종류를 부가적으로 설정합니다.<br>
     * 시작UI 종류별 설정을 할 경우 StoveAPI.START_TYPE_NORMAL(일반계정 사용), StoveAPI.START_TYPE_GUEST(게스트 계정 사용)<br>
     */
    public static final String INITIALIZE_KEY_START_TYPE = "start_type";
    /**
     * 약관 인덱스
     */
    public static final String TERMS_TYPE_SUFFIX = "terms_type_suffix";
    /**
     * 로그인시 나이정보를 보냅니다.
     */
    public static final String LOGIN_KEY_AGE = "age";
    
    /**
     * {@link #INITIALIZE_KEY_START_TYPE} 설정에 같이 사용하는 값입니다.<br>
     * 시작UI를 표시하기 위한 최소 구성입니다.
     */
    public static final String START_TYPE_NORMAL = "normal";
    /**
     * {@link #INITIALIZE_KEY_START_TYPE} 설정에 같이 사용하는 값입니다.
     * 게스트 사용자를 사용하기 위한 최소 구성입니다.
     */
    public static final String START_TYPE_GUEST  = "guest";
    
    /**
     * Community : 읽기
     */
    public static final String COMMUNITY_READ = "read";
    /**
     * Community : 쓰기
     */
    public static final String COMMUNITY_WRITE = "write";
    /**
     * Community : 확장
     */
    public static final String COMMUNITY_EXTENSION = "extension";
    /**
     * 게시판의 key
     */
    public static final String COMMUNITY_BOARD_KEY = "board_key";
    
    /**
     * LaunchUI : Community URL
     * 게임에서 특정 URL을 직접 띄울 경우 사용되는 key
     */
    public static final String COMMUNITY_URL = "commnunity_url";
    
    /**
     * LaunchUI : Community Load Url
     */
    public static final String COMMUNITY_LOAD_URL = "community_load_url";
    
    /**
     * Launch_UI : 커뮤니티 종료 버튼 위치 설정
     * LEFT: 좌측
     * RIGHT:우측
     */
    public static final String COMMUNITY_CLOSE_BUTTON_LEFT = "LEFT";
    /**
     * Value for the close-button position key; only the literals "LEFT" and "RIGHT" are defined,
     * and they are uppercase.
     */
    public static final String COMMUNITY_CLOSE_BUTTON_RIGHT = "RIGHT";
    
    /**
     * LaunchUI : Community Member No
     */
    public static final String COMMUNITY_MEMBER_NO = "member_no"; 

    /**
     * LaunchUI : Community Nickname No
     */
    public static final String COMMUNITY_NICKNAME_NO = "nickname_no"; 
    
    /**
     * LaunchUI : Community Is Mine
     */
    public static final String COMMUNITY_IS_MINE = "is_mine"; 
 
    /**
     * LaunchUI :Community Media
     */
    public static final String COMMUNITY_MEDIA = "media";

    /**
     * Sub-keys for one media entry under COMMUNITY_MEDIA. The literal "path" is generic, so it
     * means media path only inside a media entry.
     */
    public static final String COMMUNITY_MEDIA_PATH = "path";
    /**
     * "type" is also the literal of PUSHINFO_TYPE. Both share one string, so the meaning depends
     * on which request it sits in; a single param map cannot hold both.
     */
    public static final String COMMUNITY_MEDIA_TYPE = "type";
    /**
     * Sub-key for the meta content of a media entry; it sits beside path and type in the same
     * entry.
     */
    public static final String COMMUNITY_MEDIA_META_CONTENT = "meta_content";
    
    /**
     * Allowed values for COMMUNITY_MEDIA_TYPE. They are uppercase and are compared as exact
     * strings.
     */
    public static final String COMMUNITY_MEDIA_TYPE_IMAGE = "IMAGE";
    /**
     * Movie media type value; it pairs with COMMUNITY_MEDIA_TYPE like the other two.
     */
    public static final String COMMUNITY_MEDIA_TYPE_MOVIE = "MOVIE";
    /**
     * Music media type value; it is the third and last media type defined here.
     */
    public static final String COMMUNITY_MEDIA_TYPE_MUSIC = "MUSIC";
    
    /**
     * for iOS API
     */
    public static final String LAUNCHUI_KEY_COMMUNITY_TYPE_KEY = "community_type_key";

    /**
     * Offerwall option key. It marks whether a video ad is shown after the offerwall is called.
     */
    public static final String LAUNCHUI_KEY_ADS = "ads"; // 오퍼월 호출후 비디오 광고 보여줄건지
    
    // For Facebook Invite   
    /**
     * Invite UI 표시시 넣을 Friends IDs
     */
    public static final String STOVE_GAME_FRIENDS_INFO  = "friends_info";
    /**
     * Invite UI 표시시 메시지 설정입니다.
     */
    public static final String FB_FRIENDS_INVITE_MESSAGE  = "message";
    /**
     * Invite Friends List 보여주는 임시 리스트
     */
    public static final String FB_FRIENDS_LIMIT = "limit";

    /**
     * String of fields to fetch for friends. It is used only for the friend list request.
     */
    public static final String FB_FRIENDS_INFO_FIELDS = "fields";  // String, 친구들 얻기위한 정보, friend list 에서만 사용
    /**
     * String key holding a Facebook app link, used when the invite is sent as a URL.
     */
    public static final String FB_FRIENDS_APP_LINK = "facebook_applink_key"; // String, link facebook app link - invite 를 URL 타입으로 넣기 위해서 사용합니다.
    /**
     * String key holding a preview image link, used when the invite is sent with an image.
     */
    public static final String FB_FRIENDS_IMAGE_LINK = "facebook_previewimage_key"; // String, link image, invite 를 image  사용 하는경우 사용합니다.
    /**
     * Filled internally as the next path for paging the friend list. The literal "nextpath"
     * differs from the constant name.
     */
    public static final String FB_FRIENDS_AFTER = "nextpath"; // String, 내부처리 관련 필드, next path 로 사용이 됩니다.
    
    /**
     * Permission request keys. They go with the commands STOVE_API_PERMISSION_CHECK,
     * STOVE_API_HAS_GRANTED_PERMISSION and STOVE_API_PERMISSION_CHECK_WITH_NAME.
     */
    public static final String STOVE_PERMISSION_REQUEST_ID  = "stove_permission_request_id";   
    public static final String STOVE_ANDROID_PERMISSION  = "permission";
    public static final String STOVE_APPEND_PERMISSIONS  = "append_permissions";
    /**
     * The literal is "disable_dialog", not the constant name; read and write it through this
     * constant.
     */
    public static final String STOVE_DENIED_DIALOG_DISABLE  = "disable_dialog";
    /**
     * Target character key for game friend calls. The literal carries a "to_" prefix.
     */
    public static final String STOVE_GAME_CHARACTER_NO = "to_character_no";
    /**
     * Target member key for game friend calls; it also carries the "to_" prefix.
     */
    public static final String STOVE_GAME_MEMBER_NO = "to_member_no";
    /**
     * Paging keys. STOVE_API_SOCIAL_GRAPH_GAME_FRIEND_LIST requires both page and size to be set.
     */
    public static final String STOVE_GAME_PAGE = "page";
    public static final String STOVE_GAME_SIZE = "size";
    public static final String STOVE_GAME_VALUES = "values";
    public static final String STOVE_GAME_SEARCHTYPE = "search_type";
    /**
     * The literal is "game_world", which differs from SETCHARACTER_KEY_WORLD_ID ("world_id").
     */
    public static final String STOVE_GAME_FRIEND_WORLDID = "game_world";

    /**
     * Search-type values for STOVE_API_SEARCH_MEMBER_INFO. They are uppercase literals. "SERACH"
     * in the name is the real identifier.
     */
    public static final String STOVE_SERACH_MEMBER_INFO_CHARACTER_NAME = "CHARACTER_NAME";
    public static final String STOVE_SERACH_MEMBER_INFO_FACEBOOK_ID = "FACEBOOK_ID";
    
    /**
     * param - CURRENT_PASSWORD<br>
     * 현재 비밀번호 파라미터
     */
    public static final String CURRENT_PASSWORD = "current_password";
    
    /**
     * param - NEW_PASSWORD<br>
     * 새로운 비밀번호 파라미터
     */
    public static final String NEW_PASSWORD = "new_password";
    
    /**
     * param - PASSWORD<br>
     * 패스워드 파라미터
     */
    public static final String PASSWORD = "password";
    
    /**
     * Param - EMAIL<br>
     * email 파라미터
     */
    public static final String EMAIL = "email";
    
    /**
     * Param - EMAIL_LIST<br>
     * 스토브 서버에서 받은 서버내용 리스트(String형)
     */
    public static final String EMAIL_LIST = "email_list";
    
    /**
     * Param - RETRY_COUNT<br>
     * 재시도 카운트
     */
    public static final String RETRY_COUNT = "retry_count";
    
    /**
     * StoveParam - REFRESH TOKEN<br>
     */
    public static final String REFRESHTOKEN = "refresh_token";
    // for PNUM
    /**
     * IPNum - boolean data of enabling PNUM notice.
     */
    public static final String ENABLE_NOTICE = "enable_notice";
    
    // 신 api 를 위해 정의된 것들
    
    /**
     * Stove API 접속을 위한 Header String값입니다.<br>
     * @see #SESSION_USER_CHARACTER_SEQ
     */
    public static final String ACCESS_TOKEN = "Sg-Param-Access-Token";
    /**
     * Stove API 접속을 위한 Header String값입니다.
     * @see #ACCESS_TOKEN
     */
    public static final String SESSION_USER_CHARACTER_SEQ = "Sg-Param-Player-Id";
    /**
     * 해외게임 일경우 게임 설정  true or false,<br>
     * input 설정에 해당 key, value를 입력해주면됩니다.<br> 
     */
    public static final String API_CALL_YN = "api_call_yn";       
    
    /**
     * 계정전환시 다른 계정과 merge할 associated_game 정보를 받는다.<br>
     */
    public static final String GAME_ID = "game_id";
    /**
     * ACCOUNT_TYPE and LINK_ACCOUNT_TYPE share the literal "account_type". Setting both in one
     * param map leaves only the last value.
     */
    public static final String ACCOUNT_TYPE = "account_type"; 
    /**
     * Same key string as ACCOUNT_TYPE, named for STOVE_API_LINK_ACCOUNT requests.
     */
    public static final String LINK_ACCOUNT_TYPE = "account_type";

    // STOVELINK
    /**
     * StoveLink<br>
     * 실행 후 삭제 여부 키<br>
     */
    public static final String STOVELINK_REMOVE_AFTER_EXECUTE    = "remove_after_execute";
    
    /**
     * StoveLink<br>
     * StoveLink ID 키<br>
     */
    public static final String STOVELINK_ID    = "stovelink_id";
    
    /**
     * StoveLink<br>
     * StoveLink ID 목록 키<br>
     */
    public static final String STOVELINK_IDS    = "stovelink_ids";
    
    /**
     * StoveLink<br>
     * 삭제할 키 목록<br>
     */
    public static final String STOVELINK_REMOVE_KEYS    = "remove_keys";
    
    /**
     * StoveLink<br>
     */
    public static final int STOVELINK_LATEST  = 300;
    /**
     * StoveLink<br>
     */
    public static final int STOVELINK_ITEM  = 301;
    /**
     * StoveLink<br>
     */
    public static final int STOVELINK_LIST  = 302;
    /**
     * StoveLink<br>
     */
    public static final int STOVELINK_EXECUTE  = 303;
    /**
     * StoveLink<br>
     */
    public static final int STOVELINK_REMOVE  = 304;
    /**
     * StoveLink<br>
     */
    public static final int STOVELINK_CLEAN  = 305;
    /**
     * StoveLink<br>
     * add to client only<br>
     */
    public static final int STOVELINK_ADD  = 306;
    //Marketing Tools
    
    /**
     * Marketing Tools<br>
     * 이벤트 메시지 요청<br>
     */
    public static final int STOVE_API_MARKETING_TOOLS_EVENT_MESSAGE	   = 700;
    /**
     * Marketing Tools<br>
     * 튜토리얼 초기화 요청<br>
     */
    public static final int STOVE_API_MARKETING_TOOLS_CLEAR_TUTORIAL   = 701;
    
    // default API
    /**
     * default API command<br>
     * 스토브 SDK를 가장 초기에 설정합니다.<br>
	 */
    public static final int STOVE_API_INITIALIZE	    = 0;
    /**
     * default API command<br>
     * 스토브 계정에 로그인합니다.<br>
     */
    public static final int STOVE_API_LOGIN	            = 1;
    /**
     * default API command<br>
     * 스토브 계정에 로그아웃합니다.<br>
     */
    public static final int STOVE_API_LOGOUT	        = 2;
    /**
     * default API command<br>
     * 스토브를 SDK를 해제합니다.<br>
     */
    public static final int STOVE_API_UNREGISTER	    = 3;
    /**
     * default API command<br>
     * 이벤트 UI, FAQ UI, 게임뉴스 UI등 다양한 인터페이스를 호출합니다.<br>
     */
    public static final int STOVE_API_LAUNCHUI	        = 4;
    /**
     * default API command<br>
     * 인앱 결재를 합니다.<br>
     */
    public static final int STOVE_API_PURCHASE	        = 5;
    
    /**
     * default API command<br>
     * 현재 로그인 산태에 있는 유저의 토큰 및 설정 값을 얻습니다.<br>
     */
    public static final int STOVE_API_CONFIGINFO	    = 6;
    
    
    /**
     * default API command<br>
     * 유저의 기본 정보를 설정합니다.<br>
     */
    public static final int STOVE_API_SET_CHARACTER     = 7;
    
    /**
     * default API command<br>
     * 유저의 푸시 정보를 얻습니다.<br>
     */
    public static final int STOVE_API_GET_PUSHINFO    = 8;
    
    /**
     * default API command<br>
     */
    public static final int STOVE_API_SET_PUSHINFO    = 9;    

    /**
     * default API command<br>
     */
    public static final int STOVE_API_GET_GAMEACCESSTOKEN       = 10;  
    /**
     * default API command<br>
     */
    public static final int STOVE_API_PERMISSION_CHECK       = 11;  
    /**
     * default API command<br>
     */
    public static final int STOVE_API_HAS_GRANTED_PERMISSION 	= 12;
    /**
     * default API command<br>
     */
    public static final int STOVE_API_PERMISSION_CHECK_WITH_NAME       = 13;
    /**
     * default API command<br>
     * 스토브 계정을 게스트로 생성합니다.<br>
     */
    public static final int STOVE_API_GUEST_LOGIN	     = 16;
    /**
     * default API command<br>
     */
    public static final int STOVE_API_CLOSE	            = 17; 
    /**
     * default API command<br>
     * 계정을 전환합니다.
     */
    public static final int STOVE_API_CHANGE_USER	    = 18;
    /**
     * default API command<br>
     * push on/off 설정에 따라 local 에서 push handling<br>
     */
    public static final int STOVE_API_RECEIVE_PUSH	    = 19;
    /**
     * default API command<br>
     * 설정된 SNS에 컨텐츠를 공유합니다.<br>
     */
    public static final int STOVE_API_SNS_SHARE	        = 20;
    /**
     * 스토브 서버의 유저 푸시정보를 얻습니다.<br>
     */
    public static final int STOVE_API_GET_MEMBER_PUSHINFO  = 22;
    /**
     * 스토브 서버를 통해 페이스북 친구 정보를 얻습니다.<br>
     */
    public static final int STOVE_API_FACEBOOK_FRIEND_LIST  = 23;
    /**
     * 친구를 초대 UI 가 호출 됩니다. key: STOVE_GAME_FRIENDS_INFO 로 친구 리스트를 넣어 주어야 합니다.
     */
    public static final int STOVE_API_FACEBOOK_INVITE  = 24;
    /**
     * 페이스북으로 로그인 된 상태를 리턴 합니다.<br>
     */
    public static final int STOVE_API_FACEBOOK_LOGIN_STATE  = 25;
    /**
     * Fragment UI 요청
     */
    public static final int STOVE_API_GET_RESOURCE  = 26;
    /**
     * API Call - Scheme String 형태의 명령을 받아 API Command 에 전달하는 형태의 인터페이스<br>
     * * string 형태의 스키마로부터 명령을 수행합니다.  <br>
     */
    public static final int STOVE_API_CALL_SCHEME  = 27;
    /**
     * API Call - To get Web purchase token<br>
     * * string 형태의 스키마로부터 명령을 수행합니다.  <br>
     */
    public static final int STOVE_API_CALL_WEB_PURCHASE  = 28;
    /**
     * API Command - autologin with check<br>
     * * 자동로그인을 명시적으로 체크 해서 넘깁니다.  <br>
     */
    public static final int STOVE_API_AUTOLOGIN_WITH_CHECK = 29;
    /**
     * API Command - To authorizing from Web (QR code)<br>
     * * string 형태의 스키마로부터 명령을 수행합니다.  <br>
     */
    public static final int STOVE_API_CALL_WEB_QURARE_TRANSFER = 30;    
    /**
     * 로그인 이력 요청
     */
    public static final int STOVE_API_LOGIN_HISTORY  = 31;
    /**
     * Web에서 해당 API호출시 SDK유입 이벤트 실행<br>
     */
    public static final int STOVE_API_RECEIVED_DATA_FROM_WEB  = 35;
    
    /**
     * 계정 데이터 변경<br>
     * data key : CURRENT_PASSWORD , NEW_PASSWORD<br>
     */
    public static final int STOVE_API_UPDATE_INFO = 32;
    
    /**
     * 스토브 패스워드 변경<br>
     * data key : CURRENT_PASSWORD, NEW_PASSWORD<br>
     */
    public static final int STOVE_API_CHANGE_PASSWORD = 33;
    
    /**
     * 계정에 이메일 있는지 점검 후 결과값 반환
     */
    public static final int STOVE_API_FIND_PASSWORD = 34;

    /**
     * 현재 계정에 제3자 로그인 할때 해당 Commnand 를 호출해야한다.<br>
     */
    public static final int STOVE_API_LINK_ACCOUNT = 36;

    /**
     * 로그인 직후, pendding 된 Purchase 가 있는지 확인하고 처리<br>
     */
    public static final int STOVE_API_PURCHASE_RUN_RESTORE= 37;

    /**
     * 처리되지 않은 결제가 있는지 확인<br>
     * - 아래 STOVE_API_PURCHASE_SET_RESTORE 랑 자주 같이 호출<br>
     *                                            - true= 처리안된거 있음. false 처리된거 없음.<br>
     */
    public static final int STOVE_API_PURCHASE_CHECK_RESTORE= 38;

    /**
     * pendding 된 Purchase 복원 설정<br>
     * - "SUCCESS":0,복원성공<br>
     * - "SUCCESS_NO_RESTORE":1, 복원할것 없음<br>
     * - "FAIL":2, 그 외 <br>
     */
    public static final int STOVE_API_PURCHASE_SET_RESTORE= 39;

    /**
     * offerwall exist<br>
     * - offerwall 설정된 유무 확인 위한 API<br>
     * - boolean 을 넣어줌. true 설정 존재, false 존재안함<br>
     */
    public static final int STOVE_API_OFFERWALL_CHECK_EXIST= 40;
    
    /**
     * offerwall 에서 지급된 currency 의 total item 을 획득하는 구조<br>
     * - int 를 넣어줌.<br>
     */
    public static final int STOVE_API_GET_ITEM_CURRENCY= 41;
    
    /**
     * 리워드 포인트 결제 확인<br>
     */
    public static final int STOVE_API_CHECK_REWARD_POINT_PURCHASE = 400;
    
    /**
     * 리워드 포인트 결제 실행<br>
     */
    public static final int STOVE_API_RUN_REWARD_POINT_PURCHASE = 401;
    
    /**
     * 복원 및 리워드 포인트 확인<br>
     */
    public static final int STOVE_API_CHECK_RESTORE_AND_REWARD_POINT = 409;
    
    /**
     * 푸쉬의 on/off 요청<br>
     */
    
    public static final int STOVE_API_SET_MEMBER_PUSHINFO   = 21;
    
    /**
     * 스토브 계정의 아이템을 가져옵니다.<br>
     */
    public static final int STOVE_API_GET_ITEMLIST   = 15;

    /**
     * 플레이어 프로필을 가져옵니다.<br>
     */
    public static final int STOVE_API_PLAYER_PROFILES   = 500;
    /**
     * Status<br>
     */
    public static final int STOVE_API_STATS   = 600;
    
    // Lifecycle
    public static final int STOVE_API_PAUSE   = 9991;
    /**
     * Lifecycle commands sit in the 9991 to 9995 range, apart from every other command number
     * here.
     */
    public static final int STOVE_API_RESUME   = 9992;
    public static final int STOVE_API_DESTROY   = 9993;
    public static final int STOVE_API_START   = 9994;
    public static final int STOVE_API_STOP   = 9995;
    
    // 이메일 인증 관련..
    /**
     * 요청시 메일 인증 여부를 체크 합니다.<br>
     */
    public static final int STOVE_API_CERTIFIED_MAIL   = 106;

    /**
     * 메일 인증 메시지 보내는 요청<br>
     */
    public static final int STOVE_API_SEND_CERTIFICATION_MAIL   = 105;

    /**
     * 토큰 요청<br>
     */
    public static final int STOVE_API_GET_MOBILE_ACCESS_TOKEN   = 104;
    
    /**
     * Locale Info 요청<br>
     */
    public static final int STOVE_API_LOCALE_INFO   = 103;
    
    /**
     * GDS region 요청<br>
     */
    public static final int STOVE_API_GDS_INFO   = 102;
    
    /**
     * online token 요청<br>
     */
    public static final int STOVE_API_ISSUE_ONLINE_ACCESS_TOKEN   = 100;

    /**
     * 온라인 토큰 처리<br>
     */
    public static final int STOVE_API_REFRESH_ONLINE_ACCESS_TOKEN   = 101;
    
    /**
     * Coupon 발급 요청 관련<br>
     */
    public static final int STOVE_API_COUPON_REQUEST   = 107;
    
    /**
     * 컨텐츠로부터 나의 ip, 위치정보 받기 <br>
     */
    public static final int STOVE_API_GET_MY_IP_LOCATION   = 109;
    
    /**
     * 계정 정보 검색<br>
     */
    public static final int STOVE_API_SEARCH_MEMBER_INFO   = 108;
    
    /**
     * Subscription : 정기 구독 조회<br>
     */
    public static final int STOVE_API_GET_SUBSCRIBE = 8882;
    
    
    /**
     * Subscription : 정기 구독 취소<br>
     */
    public static final int STOVE_API_CANCEL_SUBSCRIBE   = 8881;
    
    
    /**
     * Guest, Player ID related operations
     */
    
    /**
    * join player Id<br>
    */
    public static final int STOVE_API_JOIN_PLAYERID   = 320;       // 새로운 PlayerId  직접 만들기
    /**
     * Player ID commands use 320 to 325. The value 323 in that run is taken by
     * STOVE_API_GET_GUEST_STATE.
     */
    public static final int STOVE_API_LINK_PLAYERID = 321;
    /**
     * This command performs the actual login.
     */
    public static final int STOVE_API_LOGIN_PLAYERID = 322;       // 실 로그인 수행
    
    /**
     * Creates a player ID directly from an auth code. The number 324 follows the guest state
     * command at 323.
     */
    public static final int STOVE_API_JOIN_PLAYERID_WITH_AUTHCODE = 324;        // 직접 Auth로 PlayerId 만들기
    /**
     * Last value of the 320 to 325 player ID run.
     */
    public static final int STOVE_API_GET_PLAYERID_STATE = 325;
    
    // 게스트
    public static final int STOVE_API_GET_GUEST_STATE = 323;
    
    /**
     * STOVE_API_LAST_ERROR<br>
     * 최종 에러 메시지 설정<br>
    */
    public static final int STOVE_API_LAST_ERROR   = 311;
    
    /**
     * 최종 메시지 설정<br>
     */
    public static final int STOVE_API_LAST_MESSAGE   = 310;
    
    /**
     * Event : 하트비트<br>
     */
    public static final int STOVE_EVENT_HEARTBEAT   = 1000;
    
    /**
     * Event : 비밀번호 변경 이벤트.<br>
     */
    public static final int STOVE_EVENT_CHANGE_PASSWORD   = 1001;
    
    /**
     * default Key<br>
     * Item ID<br>
     */
    public static final String PURCHASE_KEY_ITEMID = "item_id";

    /**
     * default Key<br>
     * NicknameNO<br>
     */
    public static final String PURCHASE_KEY_NICKNAMENO = "nickname_no";
        
    /**
     * default Key<br>
     * SEND NicknameNO<br>
     * KEY:PURCHASE_KEY_SEND_NICKNAMENO<br>
     */
    public static final String PURCHASE_KEY_SEND_NICKNAMENO = "s_nickname_no";
    
    /**
     * default Key<br>
     * RECEIVE MEMBER NO<br>
     * KEY:PURCHASE_KEY_RECEIVE_MEMBERNO<br>
     */
    public static final String PURCHASE_KEY_RECEIVE_MEMBERNO = "r_member_no";
    
    /**
     * default Key<br>
     * RECEIVE NICKNAME NO<br>
     * KEY:PURCHASE_KEY_RECEIVE_NICKNAMENO<br>
     */
    public static final String PURCHASE_KEY_RECEIVE_NICKNAMENO = "r_nickname_no";
    
    /**
     * default Key<br>
     * Payload<br>
     */
    public static final String PURCHASE_KEY_PAYLOAD = "payload";    

    /**
     * default API command<br>
     * 게임 친구를 추가합니다.
     */    
    public static final int STOVE_API_SOCIAL_GRAPH_GAME_FRIENDS_ADD = 200;    
    
    /**
     * default API command<br>
     * 스토브 계정의 친구 리스트를 불러옵니다.
     * {@link #STOVE_GAME_PAGE}, {@link #STOVE_GAME_SIZE} 설정을 해주어야 합니다.
     */    
    public static final int STOVE_API_SOCIAL_GRAPH_GAME_FRIEND_LIST  = 201;
    
    /**
     * Carries the community number that LAUNCHUI_VALUE_STOVE_COMMUNITY requires.
     */
    public static final String LAUNCHUI_KEY_UI_NUMBER =  "ui_num";
    /**
     * Item info key; its literal is "item_info".
     */
    public static final String ITEM_INFO = "item_info";
    
    /**
     * infomation<br>
     * character info<br>
     */
    public static final String SETCHARACTER_KEY_CHANNEL_ID = "channel_id";
    /**
     * Character keys used with STOVE_API_SET_CHARACTER. They are distinct from
     * REQUEST_CHARACTER_NO ("characterno").
     */
    public static final String SETCHARACTER_KEY_WORLD_ID = "world_id";
    public static final String SETCHARACTER_KEY_CHARACTER_NAME = "character_name";
    public static final String SETCHARACTER_KEY_CHARACTER_NO = "character_no";

    /**
     * infomation<br>
     * character info list<br>
     */
    public static final String CHARACTER_INFO_LIST = "character_info_list";

    /**
    * StoveParam key<br>
    * API 요청 파라미터<br>
    */
    public static final String REQUEST_NICKNAME_NO = "nickname_no";


    /**
     * StoveParam key<br>
     * API 요청 파라미터<br>
     */
    public static final String REQUEST_SERVER_ID = "server_id";

    /**
     * StoveParam key<br>
     * API 요청 파라미터<br>
     */
    public static final String REQUEST_CHARACTER_NO = "characterno";
   
    /**
     * StoveParam key<br>
     * API 요청 파라미터<br>
     */
    public static final String REQUEST_COUPON_ID = "coupon_id";

    /**
     * StoveParam key<br>
     * 이벤트 메시지<br>
     */
    public static final String EVENT_MESSAGE = "event_message";
 
    /**
     * 게임 아이템 Ooap 관련 통신에서 사용하는 변수
     */
    public static final String INCLUDE_OOAP_ITEMS = "include_ooap_items";
    
    
    // DID_LOGIN 으로 전송할때 자동로그인 되어야 하는 Game List 의 키값
    public static final String HIDE_OTHER_GAME     = "hide_other_game";          // boolean
    /**
     * Boolean key that sits beside HIDE_OTHER_GAME; its literal is "logout_of_all_game".
     */
    public static final String LOGOUT_OF_ALL_GAME = "logout_of_all_game";


    /**
     * API 명령<br>
     */
    public static final String SHARE_SNS_TYPE = "sns_type";
    /**
     * String value that selects the share type for STOVE_API_SNS_SHARE.
     */
    public static final String SHARE_SNS_SHARE_TYPE = "share_type"; //string
    /**
     * Image source given as a URL; IMAGE_PATH below gives one as a local file path.
     */
    public static final String SHARE_SNS_IMAGE_URL = "image_url";
    /**
     * Image source given as a local file path.
     */
    public static final String SHARE_SNS_IMAGE_PATH = "image_path"; //file path
    /**
     * Share content keys all use the "content_" prefix in their literals.
     */
    public static final String SHARE_SNS_TITLE = "content_title";
    public static final String SHARE_SNS_DESC = "content_description";
    public static final String SHARE_SNS_URL = "content_url";

    /**
     * API 명령<br>
     */
    public static final String PUSH_KEY_IS_ACTIVE = "is_active";

    /**
     * API 명령<br>
     */
    public static final String PUSHINFO_TYPE = "type";

    /**
     * API 명령<br>
     * Json Format으로 넘겨야합니다.<br>
     */
    public static final String PUSHINFO_VALUE = "value";    

    /**
     * Option key; its literal is "enable_restore".
     */
    public static final String ENABLE_RESTORE = "enable_restore";

    /**
     * The literal "enable_auth_credentials" differs from the constant name.
     */
    public static final String ENABLE_CREDENTIALS = "enable_auth_credentials";
    
    // Fragment 요청 먼저 처리시. fragment 를 실행한경우
    public static final String INVOKE_FRIEND_ADD_TYPE = "friend_add_type";							// Fragment 에서 친구 추가 요청시, 타입을 주는 key.  

    // Feed - 파라미터
    @Deprecated
    public static final String FEED_GROUP_KEY = "tag_group_key";
    /**
     * Deprecated feed key; its literal is "is_fullscreen".
     */
    @Deprecated
    public static final String FEED_IS_FULLSCREEN = "is_fullscreen";
    /**
     * Deprecated feed key. The generic literal "image" is easy to mistake for other image keys.
     */
    @Deprecated
    public static final String FEED_IMAGE = "image";
}
