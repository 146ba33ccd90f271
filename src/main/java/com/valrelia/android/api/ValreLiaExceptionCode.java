/*
 * Carries a numeric result code and turns codes into user-facing text. Codes are public static
 * fields. init fills CODE_MAP from code to string resource id, and the two getErrorMessage methods
 * look a code up there, each with its own fallback when the code is absent. Constructors that take
 * a message also store it in the static lastMessage, which the int lookup uses as its fallback.
 * Until init runs the map is empty, so every code takes the fallback path.
 */
package com.valrelia.android.api;

import static com.valrelia.android.utils.ResourceIds.resources;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.valrelia.android.utils.ResourceIds.StringIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 自定义异常 */
public class ValreLiaExceptionCode extends Exception {

	private static final long					serialVersionUID		= 6062542950042876578L;

	/**
	 * Starts at -1, the value of E_FAIL, so the constructors that take no code produce an
	 * exception that resolves to the errorFail text.
	 */
	public int									mCode					= -1;

	/**
	 * S_OK is never put into CODE_MAP. Further down, E_FAIL and
	 * E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED share the value -1, so both map to the single
	 * errorFail entry; the later put for -1 would replace the earlier one.
	 */
	public static final int						S_OK					= 0;
	// for abnormal
	/** -1: 失败 **/
	public static final int						E_FAIL					= -1;
	/** -1: 应用不存在或者已被禁用 **/
	public static final int						E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED	= -1;
	/** -2: accessKey 不正确 **/
	public static final int						E_ACCESS_KEY_INVALID	= -2;
	/** -3: 签名不正确 **/
	public static final int						E_API_SIGN_INVALID		= -3;
	/** -15: 游客充值已关闭 **/
	public static final int						E_TOURIST_RECHARGE_CLOSED		= -15;
	/** -101: 用户未登陆 **/
	public static final int						E_ACCOUNT_IS_NOT_LOGIN	= -101;
	/** -102: 帐号已被封禁 **/
	public static final int						E_ACCOUNT_IS_BANNDED	= -102;
	/** -103: 帐号余额不足 **/
	public static final int						E_CREDITS_IS_NOT_ENOUGH	= -103;
	/** -104: 帐号游戏币不足 **/
	public static final int						E_COINS_IS_NOT_ENOUGH	= -104;
	/** -105: 验证码不正确，请再试试 **/
	public static final int						E_CAPTCHA_IS_NOT_MATCH	= -105;
	/** -201: 抽奖尚未开始 **/
	public static final int						E_LOTTERY_IS_NOT_STARTED = -201;
	/** -202: 抽奖已结束 **/
	public static final int						E_LOTTERY_IS_END		= -202;
	/** -203: 已领取过 **/
	public static final int						E_CARD_IS_GIVEN_AWAY	= -203;
	/** -403: 访问受限 **/
	public static final int						E_ACCESS_DENIED			= -403;

	/** -404: 文档不存在 **/
	public static final int						E_DOCUMENT_IS_NOT_EXISTS = -404;
	/** -444: 维护中 **/
	public static final int						E_IN_MAINTENANCE		= -444;
	/** -500: 服务器内部错误 **/
	public static final int						E_SERVER_INTERNAL_ERROR	= -500;
	/** -501: 系统错误 **/
	public static final int						E_SYSTEM_ERROR			= -501;
	/** -502: 逻辑错误 **/
	public static final int						E_SERVER_API_ERROR		= -502;
	/** -621: 邮箱格式错误 **/
	public static final int						E_EMAIL_FORMAT_ERROR = -621;
	/** -662: 密码错误次数超过上限 */
	public		  static int					E_CODE_PWD_TIMEOUT = -662;
	/** -624: 活跃度统计超过上限 */
	public static final int						E_ACTIVE_COUNT_TRIGGLE_LIMITS		= -624;
	/** -628: 密码已泄露 */
	public static final int						E_PASSWORD_IS_LEAKED		= -628;
	/** -503: 请求太频繁 **/
	public static final int						E_SERVER_REQUESET_FREQUENT = -503;
	// for request
	/** -400: 请求错误 **/
	public static final int						E_REQUEST_ERROR			= -400;
	// for register
	/** 500001: 游戏不能领取激活码 **/
	public static final int						E_GAME_NOT_ACTIVEABLE	= 500001;
	/** 500002: 密码错误 **/
	public static final int						E_PASSWORD_ERROR		= 500002;
	/** 500003: 用户名不存在 **/ 
	public static final int						E_USER_IS_NOT_EXISTS	= 500003;
	/** 500004: 登陆错误次数太多，账号被锁定，请稍后再试 **/
	public static final int						E_PASSWORD_RETRIED_TOO_MANY_TIMES = 500004;
	/** 500005: 用户名长度过长 **/
	public static final int						E_USERNAME_TOO_LONG		= 500005;
	/** 500006: 密码长度太短 **/
	public static final int						E_PASSWORD_TOO_SHORT	= 500006;
	/** 500007: 用户名格式错误 **/
	public static final int						E_USERNAME_FORMAT_ERROR = 500007;
	/** 500008: 用户名已存在 **/
	public static final int						E_USERNAME_EXISTS		= 500008;
	/** 500009: 邮箱已存在 **/
	public static final int						E_EMAIL_EXISTS			= 500009;
	/** 500010: 激活码不合法 **/
	public static final int						E_INVALD_ACTIVATION		= 500010;
	/** 500011: 激活码已使用 **/
	public static final int						E_USED_ACTIVATION		= 500011;
	/** 500012: 无需激活码 **/
	public static final int						E_ACTIVATION_UNNECESSARY = 500012;
	/** 500013: 激活失败 **/
	public static final int						E_FAIL_ACTIVATION		= 500013;
	/** 500014: 激活码与用户不匹配 **/
	public static final int						E_NOT_MATCHED_ACTIVATION = 500014;
	/** 500015: 无效手机号 **/
	public static final int						E_TEL_INVALID		 = 500015;
	/** 500016: 手机号已经被使用 **/
	public static final int						E_TEL_EXIST			 = 500016;
	/** 500017: 验证码发送失败 **/
	public static final int						E_SEND_CAPATCHA_ERROR = 500017;
	/** 500018: 添加订单失败 **/
	public static final int						E_ADD_PAY_ORDER_ERROR = 500018;
	/**500019. 邮箱/用户名不存在**/
	public static final int						E_USER_NOT_EXIST = 500019;
	/** 500024: 密码归为不安全密码,请修改 */
	public static	int							E_CODE_PW_NOT_SAFE = 500024;
	/** 500025: 存在多个账号 */
	public static int					E_EXSIT_MULTI_ACCOUNT	= 500025;
	/**
	 * This 7000xx block and the codes after it up to E_SYSTEM_UPGRADE are not final. init reads
	 * their values at the moment it runs, so assigning one afterwards leaves CODE_MAP keyed by the
	 * old value.
	 */
	public static int							E_HAS_SENT_MESSAGE_CAPTCHA = 700000;
	public static int							E_COUNT_SEND_MESSAGE_LIMITED = 700001;
	public static int							E_EMPTY_MESSAGE_CAPTCHA = 700002;
	public static int							E_EXPRIED_MESSAGE_CAPTCHA = 700003;
	public static int							E_WRONG_MESSAGE_CAPTCHA = 700004;


	/**
	 * Has a value outside the 5000xx and 7000xx ranges around it. It is still mapped in init, to
	 * errorOperationFrequencyTooHigh.
	 */
	public static int					E_OPREATION_FREQUENCY_TOO_HIGH	= 100002;

	/**
	 * Mapped in init to errorRegisterFrequencyTooHigh.
	 */
	public static int							E_REGISTER_FREQUENCY_TOO_HIGH= 800000;
	// for upgrade
	/**
	 * SDK 正在升级，请稍后
	 * */
	public static int					E_SYSTEM_UPGRADE		= -1000;
	/**
	 * 900000: token 错误
	 */
	public static final int						E_CODE_TOKEN_ERROR      = 900000;

	/**
	 * 600000: 服务器配置错误
	 */
	public static final int						E_SERVER_CONFIG_ERROR      = 600000;

	/**
	 * Keys are boxed Integer codes and values are string resource ids from StringIds. The map is
	 * static and shared by all instances. Calling init again puts the same pairs and leaves the
	 * size unchanged.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, Integer>	CODE_MAP				= new HashMap<Integer, Integer>();

	/**
	 * Leaves the detail message null and does not touch lastMessage. The int lookup therefore
	 * still falls back to whatever message an earlier exception stored.
	 */
	public ValreLiaExceptionCode(int code) {
		mCode = code;
	}

	/**
	 * Also overwrites the static lastMessage. Each construction with a message replaces it for
	 * every caller, so getErrorMessage(int) reports the message of the most recent one.
	 */
	public ValreLiaExceptionCode(int code, String detailMessage) {
		super(detailMessage);
		mCode = code;
		lastMessage = detailMessage;
	}

	/**
	 * This is the only constructor that sets newConfig; every other one leaves it null.
	 */
	public ValreLiaExceptionCode(int code, String detailMessage, JSONObject newConfig) {
		super(detailMessage);
		mCode = code;
		lastMessage = detailMessage;
		this.newConfig = newConfig;
	}

	/**
	 * mCode stays -1, so getErrorMessage(ValreLiaExceptionCode) returns the E_FAIL text and not
	 * this message. lastMessage is not updated.
	 */
	public ValreLiaExceptionCode(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Like the string constructor, this leaves mCode at -1 and does not update lastMessage. The
	 * detail message comes from the cause through Exception(Throwable).
	 */
	public ValreLiaExceptionCode(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Read only by getErrorMessage(int) and written only by the two constructors that take a code
	 * and a message.
	 */
	private static String	lastMessage;

	/**
	 * Holds the JSON passed to the three-argument constructor; otherwise null.
	 */
	public JSONObject newConfig;
	/**
	 * Example: an exception with mCode -404 finds errorDocumentNotExists in the map and returns
	 * that string. One built as (900000, "x") finds no entry, because E_CODE_TOKEN_ERROR is never
	 * put in init, and returns the errorCodePrefix text followed by 900000 and x.
	 */
	public static String getErrorMessage(ValreLiaExceptionCode exceptionCode) {
		if (exceptionCode == null) {
			// A null argument gets its own resource string rather than the E_FAIL text.
			return 	resources.getString(StringIds.errorNoException);
		}

		// The containsKey check comes first because get returns null for an absent key, and
		// assigning that to an int would throw while unboxing.
		if (CODE_MAP.containsKey(exceptionCode.mCode)) {
			int strId = CODE_MAP.get(exceptionCode.mCode);
			return resources.getString(strId);
		} else {
		    // Unlike the int overload, the fallback here uses this exception's own code and
		    // message, not the shared lastMessage.
		    return resources.getString(StringIds.errorCodePrefix)+exceptionCode.mCode + exceptionCode.getMessage();
		}
	}

	/**
	 * For a mapped code the result is the same string as the exception overload. For an unmapped
	 * one, the code is not used at all and the text comes from lastMessage. Example: with
	 * lastMessage set to "timeout" by an earlier exception, a lookup of 600000 returns timeout,
	 * since E_SERVER_CONFIG_ERROR is not mapped.
	 */
	public static String getErrorMessage(int errorcode) {
		if (CODE_MAP.containsKey(errorcode)) {
			int strId = CODE_MAP.get(errorcode);
			return resources.getString(strId);
		} else {
			// A missing lastMessage and the literal "invalid response" are both turned into the
			// fixed text unknown error.
			if (TextUtils.isEmpty(lastMessage) || TextUtils.equals("invalid response", lastMessage)) {
				return "unknown error";
			}
			return lastMessage;
		}
	}

	/**
	 * Fills CODE_MAP and must run before the lookups can return mapped text. Codes declared after
	 * this method, such as E_NICKNAME_TOO_LONG and the -1001 to -1011 range, are already set when
	 * it runs, because static field initializers complete when the class loads, before any method
	 * can be called. E_REQUEST_ERROR, E_CODE_TOKEN_ERROR, E_SERVER_CONFIG_ERROR and
	 * E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED under its own name are not put here.
	 */
	public static void init() {
		CODE_MAP.put(E_FAIL, StringIds.errorFail);
		CODE_MAP.put(E_ACCESS_KEY_INVALID, StringIds.errorAccessKeyInvalid);
		CODE_MAP.put(E_API_SIGN_INVALID, StringIds.errorApiSignInvalid);
		CODE_MAP.put(E_ACCOUNT_IS_BANNDED, StringIds.errorAccountIsBanned);
		CODE_MAP.put(E_CREDITS_IS_NOT_ENOUGH, StringIds.errorCreditsNotEnough);
		CODE_MAP.put(E_COINS_IS_NOT_ENOUGH, StringIds.errorCoinsNotEnough);
		CODE_MAP.put(E_LOTTERY_IS_NOT_STARTED, StringIds.errorLotteryNotStarted);
		CODE_MAP.put(E_LOTTERY_IS_END, StringIds.errorLotteryIsEnd);
		CODE_MAP.put(E_CARD_IS_GIVEN_AWAY, StringIds.errorCardIsGivenAway);
		CODE_MAP.put(E_ACCESS_DENIED, StringIds.errorAccessDenied);
		CODE_MAP.put(E_DOCUMENT_IS_NOT_EXISTS, StringIds.errorDocumentNotExists);
		CODE_MAP.put(E_IN_MAINTENANCE, StringIds.errorInMaintenance);
		CODE_MAP.put(E_SYSTEM_ERROR, StringIds.errorSystem);
		CODE_MAP.put(E_SERVER_REQUESET_FREQUENT, StringIds.errorServerRequestFrequent);
		CODE_MAP.put(E_EMAIL_FORMAT_ERROR, StringIds.errorEmailFormat);
		CODE_MAP.put(E_EMAIL_EXISTS, StringIds.errorEmailExists);
		CODE_MAP.put(E_GAME_NOT_ACTIVEABLE, StringIds.errorGameNotActivatable);
		CODE_MAP.put(E_ACTIVE_COUNT_TRIGGLE_LIMITS, StringIds.errorActiveCountLimits);
		CODE_MAP.put(E_PASSWORD_IS_LEAKED, StringIds.errorPasswordIsLeaked);
		CODE_MAP.put(E_INVALD_ACTIVATION, StringIds.errorInvalidActivation);
		CODE_MAP.put(E_USED_ACTIVATION, StringIds.errorUsedActivation);
		CODE_MAP.put(E_ACTIVATION_UNNECESSARY, StringIds.errorActivationUnnecessary);
		CODE_MAP.put(E_FAIL_ACTIVATION, StringIds.errorFailActivation);
		CODE_MAP.put(E_NOT_MATCHED_ACTIVATION, StringIds.errorNotMatchedActivation);
		CODE_MAP.put(E_SEND_CAPATCHA_ERROR, StringIds.errorSendCaptcha);
		CODE_MAP.put(E_ADD_PAY_ORDER_ERROR, StringIds.errorAddPayOrder);
		CODE_MAP.put(E_USER_NOT_EXIST, StringIds.errorUserNotExist);
		// These four keys are Integer fields rather than int constants. HashMap matches keys by
		// equals, so a lookup with the plain int 500020 still finds the entry.
		CODE_MAP.put(E_NICKNAME_OR_PWD_TOO_SHORT, StringIds.errorNicknameOrPwdTooShort);
		CODE_MAP.put(E_NICKNAME_TOO_LONG, StringIds.errorNicknameTooLong);
		CODE_MAP.put(E_NICKNAME_EXIST, StringIds.errorNicknameExist);
		CODE_MAP.put(E_PWD_ERROR, StringIds.errorPwd);
		CODE_MAP.put(E_INDEX_IS_NOT_EXISTS_ON_DB, StringIds.errorIndexNotExistsOnDb);
		CODE_MAP.put(E_INDEX_IS_EXISTS, StringIds.errorIndexExists);
		CODE_MAP.put(E_FILENAME_IS_NOT_EXISTS, StringIds.errorFilenameNotExists);
		CODE_MAP.put(E_MD5_ERROR, StringIds.errorMd5);
		CODE_MAP.put(E_FILESIZE_RROR, StringIds.errorFilesize);
		CODE_MAP.put(E_FONTSIZE_INVALID, StringIds.errorFontsizeInvalid);
		CODE_MAP.put(E_MODE_INVALID, StringIds.errorModeInvalid);
		CODE_MAP.put(E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS, StringIds.errorContentHasUnallowedKeywords);
		CODE_MAP.put(E_YOU_HAVE_BEEN_BANNED, StringIds.errorYouHaveBeenBanned);
		CODE_MAP.put(E_CONTENT_IS_TOO_LONG, StringIds.errorContentTooLong);
		CODE_MAP.put(E_PLAYTIME_ERROR, StringIds.errorPlaytime);
		CODE_MAP.put(E_RESPONSE_EMPTY, StringIds.errorResponseEmpty);
		CODE_MAP.put(E_JSON_RESOLVE_ERROR, StringIds.errorJsonResolve);
		// E_CODE_PWD_TIMEOUT is a non-final field, so the key used is its value at the time of
		// this call.
		CODE_MAP.put(E_CODE_PWD_TIMEOUT, StringIds.errorPwdTimeout);
		CODE_MAP.put(E_TOURIST_RECHARGE_CLOSED, StringIds.errorTouristRechargeClosed);
		CODE_MAP.put(E_ACCOUNT_IS_NOT_LOGIN, StringIds.errorAccountNotLogin);
		CODE_MAP.put(E_CAPTCHA_IS_NOT_MATCH, StringIds.errorCaptchaNotMatch);
		CODE_MAP.put(E_SERVER_INTERNAL_ERROR, StringIds.errorServerInternal);
		CODE_MAP.put(E_SERVER_API_ERROR, StringIds.errorServerApi);
		CODE_MAP.put(E_OPREATION_FREQUENCY_TOO_HIGH, StringIds.errorOperationFrequencyTooHigh);
		// The only four-digit negative code mapped outside the -1001 to -1011 range.
		CODE_MAP.put(E_SYSTEM_UPGRADE, StringIds.errorSystemUpgrade);
		CODE_MAP.put(E_PASSWORD_ERROR, StringIds.errorPassword);// 500002
		CODE_MAP.put(E_USER_IS_NOT_EXISTS, StringIds.errorUserIsNotExists);// 500003
		CODE_MAP.put(E_PASSWORD_RETRIED_TOO_MANY_TIMES, StringIds.errorPasswordRetriedTooManyTimes);// 500004
		CODE_MAP.put(E_USERNAME_TOO_LONG, StringIds.errorUsernameTooLong);// 500005
		CODE_MAP.put(E_PASSWORD_TOO_SHORT, StringIds.errorPasswordTooShort);// 500006
		CODE_MAP.put(E_USERNAME_FORMAT_ERROR, StringIds.errorUsernameFormat);// 500007
		CODE_MAP.put(E_USERNAME_EXISTS, StringIds.errorUsernameExists);// 500008
		CODE_MAP.put(E_TEL_INVALID, StringIds.errorTelInvalid);
		CODE_MAP.put(E_TEL_EXIST, StringIds.errorTelExist);
		CODE_MAP.put(E_CODE_PW_NOT_SAFE, StringIds.errorPwNotSafe);
		CODE_MAP.put(E_EXSIT_MULTI_ACCOUNT, StringIds.errorExistMultiAccount);
		CODE_MAP.put(E_HAS_SENT_MESSAGE_CAPTCHA, StringIds.errorHasSentMessageCaptcha);
		CODE_MAP.put(E_COUNT_SEND_MESSAGE_LIMITED, StringIds.errorCountSendMessageLimited);
		CODE_MAP.put(E_EMPTY_MESSAGE_CAPTCHA, StringIds.errorEmptyMessageCaptcha);
		CODE_MAP.put(E_EXPRIED_MESSAGE_CAPTCHA, StringIds.errorExpiredMessageCaptcha);
		CODE_MAP.put(E_WRONG_MESSAGE_CAPTCHA, StringIds.errorWrongMessageCaptcha);
		// Last put. A code added as a field needs its own put here, or both lookups take their
		// fallback path for it.
		CODE_MAP.put(E_REGISTER_FREQUENCY_TOO_HIGH, StringIds.errorRegisterFrequencyTooHigh);
	}

	/**
	 * These four codes are boxed and not final, unlike most codes above. init reads their current
	 * values, and CODE_MAP.put accepts them directly as Integer keys.
	 */
	public static Integer E_NICKNAME_OR_PWD_TOO_SHORT = 500020;

	public static Integer E_NICKNAME_TOO_LONG = 500021;

	public static Integer E_NICKNAME_EXIST = 500022;
	/**
	 * 500023: 密码错误
	 */
	public static Integer E_PWD_ERROR			= 500023;
	/**-1001: */
	public static  final int E_INDEX_IS_NOT_EXISTS_ON_DB = -1001;

	/**-1002**/
	public static  final int E_INDEX_IS_EXISTS = -1002;
	/**-1003**/
	public static final int E_FILENAME_IS_NOT_EXISTS = -1003;
	/**-1004**/
	public static  final int E_MD5_ERROR = -1004;
	/**-1005**/
	public static final int E_FILESIZE_RROR = -1005;
	/**-1006**/
	public static final int E_FONTSIZE_INVALID = -1006;
	/**-1007**/
	public static final int E_MODE_INVALID = -1007;
	/**-1008**/
	public static final int E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS = -1008;
	/**-1009**/
	public static final int E_YOU_HAVE_BEEN_BANNED = -1009;
	/**-1010**/
	public static final int E_CONTENT_IS_TOO_LONG = -1010;
	/**-1011**/
	public static final int E_PLAYTIME_ERROR = -1011;
	/**-10002**/
	public static final int E_RESPONSE_EMPTY = -10002;
	/**-10001**/
	public static final int E_JSON_RESOLVE_ERROR = -10001;

}
