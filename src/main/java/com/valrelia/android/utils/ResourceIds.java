/*
 * Gives the SDK's resource ids role names, in four nested holders for strings, layouts, view ids
 * and one drawable, and keeps a process-wide Resources handle beside them. Each constant is read
 * from the generated R class when its holder is first used. Screens, toasts and error callbacks
 * look ids up here rather than in R. The resource build assigns the ids, so their numbers can
 * differ between builds and only the names are stable.
 */
package com.valrelia.android.utils;

import android.content.res.Resources;

import com.valrelia.android.R;

/**
 * The SDK's resource ids, gathered in one place so that the SDK code names them by role.
 * {@link #resources} is set by ValreLia.initialize and serves the error texts.
 */
public class ResourceIds {
	/**
	 * Mutable and shared by the whole process; until it is assigned it is null, so code that turns
	 * an error id into text through it must run after that assignment.
	 */
	public static Resources resources;

	/**
	 * Ids of string resources, each field named after its resource without the valrelia_ prefix;
	 * Context.getString or Resources.getString turns one into the current locale's text, as
	 * ToastUtils.show(Context, int) does.
	 */
	public static class StringIds {
		public static final int captchaError = R.string.valrelia_captcha_error;
		/**
		 * Text of the toast that the login screen shows when a field is left empty; the screen
		 * stays open and no login callback is sent until Back ends the call.
		 */
		public static final int emptyField = R.string.valrelia_empty_field;
		/**
		 * The error ids run in alphabetical order of name, so a new one belongs at its place in
		 * the sequence; where a failing call reports one, the game receives the localized text,
		 * not the id, as the callback's data.
		 */
		public static final int errorAccessDenied = R.string.valrelia_error_access_denied;
		public static final int errorAccessKeyInvalid = R.string.valrelia_error_access_key_invalid;
		public static final int errorAccountIsBanned = R.string.valrelia_error_account_is_banned;
		public static final int errorAccountNotLogin = R.string.valrelia_error_account_not_login;
		public static final int errorActivationUnnecessary = R.string.valrelia_error_activation_unnecessary;
		public static final int errorActiveCountLimits = R.string.valrelia_error_active_count_limits;
		public static final int errorAddPayOrder = R.string.valrelia_error_add_pay_order;
		public static final int errorApiSignInvalid = R.string.valrelia_error_api_sign_invalid;
		/**
		 * Text passed as the data of a Register callback whose code is
		 * ValreLiaExceptionCode.E_CAPTCHA_IS_NOT_MATCH.
		 */
		public static final int errorCaptchaNotMatch = R.string.valrelia_error_captcha_not_match;
		public static final int errorCardIsGivenAway = R.string.valrelia_error_card_is_given_away;
		public static final int errorCodePrefix = R.string.valrelia_error_code_prefix;
		public static final int errorCoinsNotEnough = R.string.valrelia_error_coins_not_enough;
		public static final int errorContentHasUnallowedKeywords = R.string.valrelia_error_content_has_unallowed_keywords;
		public static final int errorContentTooLong = R.string.valrelia_error_content_too_long;
		public static final int errorCountSendMessageLimited = R.string.valrelia_error_count_send_message_limited;
		public static final int errorCreditsNotEnough = R.string.valrelia_error_credits_not_enough;
		public static final int errorDocumentNotExists = R.string.valrelia_error_document_not_exists;
		public static final int errorEmailExists = R.string.valrelia_error_email_exists;
		public static final int errorEmailFormat = R.string.valrelia_error_email_format;
		public static final int errorEmptyMessageCaptcha = R.string.valrelia_error_empty_message_captcha;
		public static final int errorExistMultiAccount = R.string.valrelia_error_exist_multi_account;
		public static final int errorExpiredMessageCaptcha = R.string.valrelia_error_expired_message_captcha;
		public static final int errorFail = R.string.valrelia_error_fail;
		public static final int errorFailActivation = R.string.valrelia_error_fail_activation;
		public static final int errorFilenameNotExists = R.string.valrelia_error_filename_not_exists;
		public static final int errorFilesize = R.string.valrelia_error_filesize;
		public static final int errorFontsizeInvalid = R.string.valrelia_error_fontsize_invalid;
		public static final int errorGameNotActivatable = R.string.valrelia_error_game_not_activatable;
		public static final int errorHasSentMessageCaptcha = R.string.valrelia_error_has_sent_message_captcha;
		public static final int errorInMaintenance = R.string.valrelia_error_in_maintenance;
		public static final int errorIndexExists = R.string.valrelia_error_index_exists;
		public static final int errorIndexNotExistsOnDb = R.string.valrelia_error_index_not_exists_on_db;
		public static final int errorInvalidActivation = R.string.valrelia_error_invalid_activation;
		public static final int errorJsonResolve = R.string.valrelia_error_json_resolve;
		public static final int errorLotteryIsEnd = R.string.valrelia_error_lottery_is_end;
		public static final int errorLotteryNotStarted = R.string.valrelia_error_lottery_not_started;
		public static final int errorMd5 = R.string.valrelia_error_md5;
		public static final int errorModeInvalid = R.string.valrelia_error_mode_invalid;
		public static final int errorNicknameExist = R.string.valrelia_error_nickname_exist;
		public static final int errorNicknameOrPwdTooShort = R.string.valrelia_error_nickname_or_pwd_too_short;
		public static final int errorNicknameTooLong = R.string.valrelia_error_nickname_too_long;
		public static final int errorNoException = R.string.valrelia_error_no_exception;
		public static final int errorNotMatchedActivation = R.string.valrelia_error_not_matched_activation;
		public static final int errorOperationFrequencyTooHigh = R.string.valrelia_error_operation_frequency_too_high;
		/**
		 * Text passed as the data of a Login callback whose code is E_PASSWORD_ERROR.
		 */
		public static final int errorPassword = R.string.valrelia_error_password;
		public static final int errorPasswordIsLeaked = R.string.valrelia_error_password_is_leaked;
		public static final int errorPasswordRetriedTooManyTimes = R.string.valrelia_error_password_retried_too_many_times;
		public static final int errorPasswordTooShort = R.string.valrelia_error_password_too_short;
		public static final int errorPlaytime = R.string.valrelia_error_playtime;
		public static final int errorPwNotSafe = R.string.valrelia_error_pw_not_safe;
		public static final int errorPwd = R.string.valrelia_error_pwd;
		public static final int errorPwdTimeout = R.string.valrelia_error_pwd_timeout;
		public static final int errorRegisterFrequencyTooHigh = R.string.valrelia_error_register_frequency_too_high;
		public static final int errorResponseEmpty = R.string.valrelia_error_response_empty;
		public static final int errorSendCaptcha = R.string.valrelia_error_send_captcha;
		public static final int errorServerApi = R.string.valrelia_error_server_api;
		public static final int errorServerInternal = R.string.valrelia_error_server_internal;
		public static final int errorServerRequestFrequent = R.string.valrelia_error_server_request_frequent;
		public static final int errorSystem = R.string.valrelia_error_system;
		public static final int errorSystemUpgrade = R.string.valrelia_error_system_upgrade;
		public static final int errorTelExist = R.string.valrelia_error_tel_exist;
		public static final int errorTelInvalid = R.string.valrelia_error_tel_invalid;
		public static final int errorTouristRechargeClosed = R.string.valrelia_error_tourist_recharge_closed;
		public static final int errorUsedActivation = R.string.valrelia_error_used_activation;
		public static final int errorUserIsNotExists = R.string.valrelia_error_user_is_not_exists;
		public static final int errorUserNotExist = R.string.valrelia_error_user_not_exist;
		/**
		 * Text passed as the data of a Register callback whose code is E_USERNAME_EXISTS, as when
		 * the same name is registered twice.
		 */
		public static final int errorUsernameExists = R.string.valrelia_error_username_exists;
		public static final int errorUsernameFormat = R.string.valrelia_error_username_format;
		public static final int errorUsernameTooLong = R.string.valrelia_error_username_too_long;
		public static final int errorWrongMessageCaptcha = R.string.valrelia_error_wrong_message_captcha;
		public static final int errorYouHaveBeenBanned = R.string.valrelia_error_you_have_been_banned;
		public static final int exitGameMessage = R.string.valrelia_exit_game_message;
		public static final int googlePayUnsupported = R.string.valrelia_google_pay_unsupported;
		public static final int googleStoreLaunchFailed = R.string.valrelia_google_store_launch_failed;
		public static final int itemAlreadyOwned = R.string.valrelia_item_already_owned;
		public static final int loading = R.string.valrelia_loading;
		public static final int loginRequiredMessage = R.string.valrelia_login_required_message;
		public static final int loginRequiredTitle = R.string.valrelia_login_required_title;
		public static final int logoutTips = R.string.valrelia_logout_tips;
		public static final int notLoggedIn = R.string.valrelia_not_logged_in;
		public static final int orderErrorCode = R.string.valrelia_order_error_code;
		public static final int orderSubmitFailed = R.string.valrelia_order_submit_failed;
		public static final int payCancelled = R.string.valrelia_pay_cancelled;
		public static final int payFailed = R.string.valrelia_pay_failed;
		public static final int verifying = R.string.valrelia_verifying;
	}

	/**
	 * Layout resources inflated by the SDK's screens, plus exitRoot, which is a view id (R.id)
	 * rather than a layout.
	 */
	public static class LayoutIds {
		public static final int exitActivity = R.layout.valrelia_exit;
		public static final int exitRoot = R.id.valrelia_exit_root;
		public static final int foreignPayActivity = R.layout.valrelia_foreign_pay;
		public static final int loginActivity = R.layout.valrelia_login;
		public static final int registerActivity = R.layout.valrelia_register;
		public static final int agreementActivity = R.layout.valrelia_agreement;
	}

	/**
	 * View ids that the SDK's screens look up with findViewById; the login and register ids are
	 * the fields and buttons that the account tests fill and click.
	 */
	public static class ViewIds {
		public static final int exitMessage = R.id.valrelia_exit_message;
		public static final int exitImage = R.id.valrelia_exit_image;
		public static final int exitConfirm = R.id.valrelia_exit_confirm;
		public static final int exitCancel = R.id.valrelia_exit_cancel;
		public static final int loadingLayout = R.id.valrelia_loading_layout;
		/**
		 * The login screen's fields and submit button: submitting with the password empty shows
		 * the emptyField toast instead of sending a request.
		 */
		public static final int loginUsername = R.id.valrelia_login_username;
		public static final int loginPassword = R.id.valrelia_login_password;
		public static final int loginSubmit = R.id.valrelia_login_submit;
		/**
		 * The register screen's name and password fields, filled before registerSubmit is clicked;
		 * a wrong captcha makes the server refuse the request without creating the account.
		 */
		public static final int registerUsername = R.id.valrelia_register_username;
		public static final int registerPassword = R.id.valrelia_register_password;
		public static final int registerCaptcha = R.id.valrelia_register_captcha;
		public static final int registerCaptchaInput = R.id.valrelia_register_captcha_input;
		/**
		 * Clicking this view on the register screen starts ValreLiaAgreementActivity.
		 */
		public static final int registerAgreement = R.id.valrelia_register_agreement;
		public static final int registerSubmit = R.id.valrelia_register_submit;
	}

	public static class DrawableIds {
		public static final int dialogIcon = R.drawable.valrelia_dialog_icon;
	}
}
