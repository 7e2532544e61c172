/*
 * Collects app-wide constants: request and result codes for activities started for a result, key
 * strings for passing values and stored settings, server addresses, a page size, and a local
 * database's name and version.
 */
package com.renlarex.ip.util;

/**
 *	
 *	文件名：Constant.java
 */
public class Constant {

	/**
	 * Pairs with ACTIVITY_RESULT_LOGIN_SUCC to recognise a successful login result.
	 */
	public static final int ACTIVITY_REQUEST_LOGIN = 0;

	public static final int ACTIVITY_RESULT_LOGIN_SUCC = 1;

	public static final String AGREEMENT_TYPE = "type";

	/**
	 * TEXT_CALL and TEXT_WEB are two distinct values, 0 and 1, so code can branch on which one it
	 * received.
	 */
	public static final int TEXT_CALL = 0;

	public static final int TEXT_WEB = 1;

	public static final String SP_NAME = "sp_name";

	public static final String SP_USER_LOGIN_IN = "sp_user_login_in";

	/**
	 * server main url。
	 */
	public static final String URL = "http://www.ipmarket.example";

	/**
	 * 服务协议。
	 */
	public static final String FU_WU_XIE_YI = URL + "/mobile/protocol";

	/**
	 * 平台规则。
	 */
	public static final String PING_TAI_GUI_ZE = URL + "/mobile/rule";

	/**
	 * 使用帮助。
	 */
	public static final String HELP = "/mobile/usehelp";

	public static final int PAGE_SIZE = 10;

	public static final String OBJECT_ID = "objectId";

	public static final String UPDATED_AT = "updatedAt";

	public static final String CREATED_AT = "createdAt";

	/**
	 * A single app-wide log tag, unlike per-class TAG fields such as NotifyProgressBar's.
	 */
	public final static String TAG = "RenlaRex";

	public static final String URL_TRY_TO_READ = "url_try_to_read";

	public static final String URL_SECRECY_AGREEMENT = "url_secrecy_agreement";

	/**
	 * A key's string, not its constant name, is what matches when a value is stored and read, so
	 * keys used together must have different strings.
	 */
	public static final String ACTIVITY_PARAM_IP_IS_FAVORITE = "is_favorite";

	public static final String ACTIVITY_PARAM_IP_USER_ID = "user_id";

	public static final String ACTIVITY_PARAM_IP_USER_ID_FROMJS = "user";

	public static final String ACTIVITY_PARAM_IP_ID = "ip_id";

	public static final String ACTIVITY_PARAM_IP_TITLE = "ip_title";

	public static final String ACTIVITY_PARAM_IP_DEAL_COUNT = "deal_count";

	public static final String ACTIVITY_PARAM_IP_USER_NAME = "ip_user_name";

	public static final String ACTIVITY_PARAM_IP_PUBLIC_COUNT = "public_count";

	public static final String ACTIVITY_PARAM_IP_DEC = "ip_dec";

	public static final String ACTIVITY_PARAM_IPBEAN_OBJECT = "ipbean_object";

	public static final String ACTIVITY_PARAM_AUTHOR_ID = "author_id";

	public static final String ACTIVITY_PARAM_AUTHOR_ICON_URL = "author_icon_url";

	public static final String ACTIVITY_PARAM_USERINFOBEN_OBJECT_TO = "userinfobean_object_to";

	public static final String ACTIVITY_PARAM_USERINFOBEN_OBJECT_FROM = "userinfobean_object_from";

	public static final String ACTIVITY_PARAM_CONVERSAION_REF = "conversation_ref";

	public static final String ACTIVITY_PARAM_THEME = "theme";

	public static final String IPDETIALSURL = "ip_detials_url";

	public static final String WEB_URL = "web_url";

	public static final String WEB_TITLE = "web_title";

	public static final String ACTIVITY_PARAM_TO_ID = "offer_to_id";

	public static final String ACTIVITY_PARAM_FROM_ID = "offer_from_id";

	public static final String ACTIVITY_PARAM_FROM_SELLER = "offer_from_seller";

	public static final String ACTIVITY_PARAM_OFFER_COUNT = "offer_count";

	public static final String ACTIVITY_PARAM_OFFER_PARAM = "offer_param";

	public static final String ACTIVITY_PARAM_OFFER_COPYRIGHT = "offer_copyright";

	public static final String ACTIVITY_PARAM_OFFER_DATA = "offer_data";

	public static final String ACTIVITY_PARAM_OFFER_HIGH_PRICE = "offer_high_price";

	public static final String ACTIVITY_PARAM_OFFER_IDENTITY = "offer_identity";

	public static final String ACTIVITY_PARAM_CALLER = "send_offer_caller";

	/**
	 * Send-offer request code 3 has the same value as ACTIVITY_FIND_PASSWORD, so a screen that
	 * starts both for a result cannot tell them apart by request code alone.
	 */
	public static final int ACTIVITY_REQUEST_SEND_OFFER = 3;

	/**
	 * These results equal Activity's RESULT_CANCELED (0), RESULT_FIRST_USER (1) and RESULT_OK
	 * (-1), so a result set with the platform constants lands on FAILD, SUCC and CANCEL
	 * respectively; a back press, which reports RESULT_CANCELED, reads as FAILD.
	 */
	public static final int ACTIVITY_RESULT_SEND_OFFER_FAILD = 0;

	public static final int ACTIVITY_RESULT_SEND_OFFER_SUCC = 1;

	public static final int ACTIVITY_RESULT_SEND_OFFER_CANCEL = -1;

    public static final String SEARCH = "search";

    public static final String NOTICE = "notice";

    public static final String AUTHENTICATION="authentication";

    public static final String AUTH_TYPE="auth_type";

    public static final String AUTH_PERSON="auth_person";

    public static final String AUTH_INDUSTRY="auth_industry";
    /**
     * 更新管理
     * */
    public static final String UPDATE_TIME_PREF = "UPDATE_TIME_PREF";
    public static final String NOT_UPDATE = "not_up_date";
	public static final String SHOW_HELP = "show_help";
	
	
	public final static String FIRST_START = "first_start";
	
	public static final String DB_NAME = "ylwdb.db";
	
	public static final int DB_VERSION = 1;
	
	/**
	 * Same string as REPORT_IP_ID below, so a value stored under either key is read back by the
	 * other.
	 */
	public static final String REPORT_USER_ID = "report_ip_id";
	
	public static final String REPORT_IP_ID = "report_ip_id";

    /**
     * Register request codes 1 and 2 sit apart from login's 0 and send-offer's 3;
     * ACTIVITY_RESULT_REGISTER_SUCC equals ACTIVITY_RESULT_LOGIN_SUCC, both 1.
     */
    public static final int ACTIVITY_REQUEST_REGISTER_PHONE_INPUT = 1;

    public static final int ACTIVITY_RESULT_REGISTER_SUCC = 1;

    public static final int ACTIVITY_REQUEST_REGISTER_VERIFY = 2;

    public static final int ACTIVITY_FIND_PASSWORD =3;
    public static final String FIND_PASSWORD_PHONE="find_password_phone";
    public static final String REGISTER_PHONE="register_phone";

    /**
     * One key per authentication kind: three personal (name, industry, work) and two agency (work,
     * industry).
     */
    public static final String AUTHENTICATION_PERSONAL_NAME="authentication_personal_name";
    public static final String AUTHENTICATION_PERSONAL_INDUSTRY="authentication_personal_industry";
    public static final String AUTHENTICATION_PERSONAL_WORK="authentication_personal_work";
    public static final String AUTHENTICATION_AGENCY_WORK="authentication_agency_work";
    public static final String AUTHENTICATION_AGENCY_INDUSTRY="authentication_agency_industry";

    public static final String NEW_PHONE="new_phone";
    public static final String PERSONAL_DATA_GENDER="personal_data_gender";
    public static final String PERSONAL_DATA_EMAIL="personal_data_email";

    public static final String IS_FROM_PLEACE_LOGIN="is_from_pleace_login";

    /**
     * Written as full addresses instead of being built from URL, so changing URL leaves these five
     * unchanged.
     */
    public static final String HELP_PERSONAL_NAME="http://www.ipmarket.example/mobile/help"  ;
    public static final String HELP_PERSONAL_INDUSTRY="http://www.ipmarket.example/mobile/helpperson";
    public static final String HELP_UPLOAD_WORK="http://www.ipmarket.example/mobile/helpupload";
    public static final String HELP_AGENCY_INDUSTRY="http://www.ipmarket.example/mobile/helpcp";
    public static final String HELP_USE="http://www.ipmarket.example/usehelp";
}
