package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

/**
 * 常量
 *
 */
public class AppCostants {

	// 推送消息记录的所有字段
	 public static final String[] AllPushRepordColumns_array = {
		 MarketPushRecordColumns.PUSHRECORD_TABLE_ID ,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_TYPE ,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_TITLE,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_MESSAGE,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_TIMESTAMP,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_NUMBER,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_MAXVERSION,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_MINVERSION,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_NOTICE,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_VISIBLE,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_ICONURL,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_SHOWTIME,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_ISREADTIMESTAMP,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_DISPLAYUSAGE,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_ENDSHOWTIME,
		 MarketPushRecordColumns.PUSHRECORD_TABLE_PUSHTIME};

	 // app根据action上报时的所有字段
	 public static final String[] AllReportColumns_array = {
		 MarketReportAppColumns.APP_TABLE_APPID,
		 MarketReportAppColumns.APP_TABLE_APPNAME,
		 MarketReportAppColumns.APP_TABLE_PACKAGENAME,
		 MarketReportAppColumns.APP_TABLE_MARKETNAME,

		 MarketReportAppColumns.APP_TABLE_TAB1,
		 MarketReportAppColumns.APP_TABLE_TAB2,
		 MarketReportAppColumns.APP_TABLE_UNION,
		 MarketReportAppColumns.APP_TABLE_ACTION,

		 MarketReportAppColumns.APP_TABLE_TOPIC,
		 MarketReportAppColumns.APP_TABLE_APPVER,
		 MarketReportAppColumns.APP_TABLE_TYPE,
		 MarketReportAppColumns.APP_TABLE_SIGNS,
		 MarketReportAppColumns.APP_TABLE_MD5,

		 MarketReportAppColumns.APP_TABLE_UPDATE,
		 MarketReportAppColumns.APP_DOWNLOAD_TIME,

		 MarketReportAppColumns.APP_DOWNLOAD_POSITION,
		 MarketReportAppColumns.APP_DOWNLOAD_SUBCATALOG,
		 MarketReportAppColumns.APP_DOWNLOAD_AREA,
		 MarketReportAppColumns.APP_DOWNLOAD_CONTENT1,
		 MarketReportAppColumns.APP_DOWNLOAD_CONTENT2,
		 MarketReportAppColumns.APP_DOWNLOAD_APPPAGE,
		 MarketReportAppColumns.APP_DOWNLOAD_SITE};

	// 存储market应用列表所有字段
	public static final String[] AllAppColumns_array = { 
		MarketAppColumns.APP_TABLE_ID, 
		MarketAppColumns.APP_TABLE_NAME,
		MarketAppColumns.APP_TABLE_VERSIONNAME, 
		MarketAppColumns.APP_TABLE_VERCODE,
		MarketAppColumns.APP_TABLE_NEWVERSIONNAME,
		MarketAppColumns.APP_TABLE_NEWVERCODE,
		MarketAppColumns.APP_TABLE_ISUPGRADE,
		MarketAppColumns.APP_TABLE_ISINSTALLED,
		MarketAppColumns.APP_TABLE_ISDOWNLOAD,
		MarketAppColumns.APP_TABLE_LOCALPATH,
		MarketAppColumns.APP_TABLE_DOWNLOADURL,
		MarketAppColumns.APP_TABLE_ICONPATH,
		MarketAppColumns.APP_TABLE_PACKAGENAME,
		MarketAppColumns.APP_TABLE_SIGNATURE,
		MarketAppColumns.APP_TABLE_SIZE,
		MarketAppColumns.APP_TABLE_LAST_UPDATE_TIME,
		MarketAppColumns.APP_DOWNLOAD_SUCCESS_TIME,
		MarketAppColumns.APP_SIGNATURE_TYPE, 
		MarketAppColumns.APP_MARKETNAME, 
		MarketAppColumns.APP_PATCH_URL,
		MarketAppColumns.APP_PATCH_SIZE,
		MarketAppColumns.APP_CATALOG,
		MarketAppColumns.MARKETAPP_ID,
		MarketAppColumns.APP_UPGRAD_INFO,
		MarketAppColumns.APP_IS_SYSTEM,
		MarketAppColumns.APP_DOWNLOAD_SUBCATALOG};

	// 存储market下载中应用列表所有字段
	public static final String[] AllDownloadingAppColumns_array = {
		MarketDownloadingAppColumns.APP_TABLE_APPID, 
		MarketDownloadingAppColumns.APP_TABLE_APPNAME,
		MarketDownloadingAppColumns.APP_TABLE_APP_LOCALPATH, 
		MarketDownloadingAppColumns.APP_TABLE_APP_LOGOURL,
		MarketDownloadingAppColumns.APP_TABLE_APP_DOWNLOADURL,
		MarketDownloadingAppColumns.APP_TABLE_PACKAGENAME,
		MarketDownloadingAppColumns.APP_TABLE_APP_SIZE,
		MarketDownloadingAppColumns.APP_TABLE_APP_ALL_SIZE,
		MarketDownloadingAppColumns.APP_TABLE_APP_STATE,
		MarketDownloadingAppColumns.APP_TABLE_APP_ISUPGRADEAPP,
		MarketDownloadingAppColumns.APP_TABLE_APP_HAVEDOWNLOADSIZE,
		MarketDownloadingAppColumns.APP_TABLE_APP_PROGRESS_NUM,
		MarketDownloadingAppColumns.APP_TABLE_VERSIONNAME, 
		MarketDownloadingAppColumns.APP_TABLE_VERCODE,
		MarketDownloadingAppColumns.APP_TABLE_SIGNATURE,
		MarketDownloadingAppColumns.APP_SIGNATURE_TYPE,
		MarketDownloadingAppColumns.APP_MARKETNAME,
		MarketDownloadingAppColumns.MARKETAPP_ID,
		MarketDownloadingAppColumns.APP_DOWNLOAD_SUCCESS_TIME,
		MarketDownloadingAppColumns.REQUEST_HEAD_LENGTH,
		MarketDownloadingAppColumns.REPORTED_BEGIN};

	// 获取临时下载文件的列
	public static final String[] TEMPDownloadingAppColumns_array = {
		MarketDownloadingAppColumns.APP_TABLE_APPID};

	// 获取id和name列的表数据
	public static final String[] nameAppColumns_array = { 
		MarketAppColumns.APP_TABLE_ID,
		MarketAppColumns.APP_TABLE_NAME };
	
	// 获取稍后下载应用的列
	public static final String[] AllDownlaodAppColumns_array = {
		MarketAppColumns.APP_TABLE_ID,
		MarketAppColumns.APP_TABLE_NAME, 
		MarketAppColumns.APP_TABLE_ISUPGRADE,
		MarketAppColumns.APP_TABLE_ISINSTALLED,
		MarketAppColumns.APP_TABLE_ISDOWNLOAD,
		MarketAppColumns.APP_TABLE_LOCALPATH,
		MarketAppColumns.APP_TABLE_DOWNLOADURL,
		MarketAppColumns.APP_TABLE_ICONPATH,
		MarketAppColumns.APP_TABLE_PACKAGENAME,
		MarketAppColumns.APP_TABLE_VERCODE,
		MarketAppColumns.APP_TABLE_NEWVERCODE,
		MarketAppColumns.APP_SIGNATURE_TYPE,
		MarketAppColumns.APP_MARKETNAME};

	// 存储md5列表所有字段
	public static final String[] AllMD5Columns_array = { 
		MarketAppMD5Columns.APP_TABLE_PACKAGENAME,
		MarketAppMD5Columns.APP_TABLE_MD5,
		MarketAppMD5Columns.APP_TABLE_SIGNATURE,
		MarketAppMD5Columns.APP_TABLE_APP_SIZE };

	//需要保存到手机本地的游戏信息
	public static final String[] AllGameBoxColumns = { 
		GameBoxColumns.KEY_ID,
		GameBoxColumns.KEY_PACKAGE_NAME,
		GameBoxColumns.KEY_TYPE,
		GameBoxColumns.KEY_MEMORY_SIZE,
		GameBoxColumns.KEY_APP_NAME };
	
	//网络转场广告取数据
	public static final String[] allTimeLineAdColumns = { 
		TimeLineAdColumns.KEY_ID,
		TimeLineAdColumns.APP_ID,
		TimeLineAdColumns.START_INDEX,
		TimeLineAdColumns.KEY_PACKAGE_NAME,
		TimeLineAdColumns.PUSH_TIME,
		TimeLineAdColumns.REPORT_TIME
	};
	
	/**
	 * 市场应用列表
	 */
	public interface MarketAppColumns {
		/**
		 * Each string in these interfaces is a table or column name stored in the database file.
		 * Renaming one makes queries miss existing data unless an upgrade step migrates the table.
		 */
		public static final String TABLE_NAME = "marketapplist";
		public static final String APP_TABLE_ID = "appid";
		public static final String APP_TABLE_NAME = "appname";
		public static final String APP_TABLE_VERSIONNAME = "appversionname";
		public static final String APP_TABLE_VERCODE = "appvercode";
		public static final String APP_TABLE_NEWVERSIONNAME = "appnewversionname";
		public static final String APP_TABLE_NEWVERCODE = "appnewvercode";
		public static final String APP_TABLE_ISUPGRADE = "appisupgrade";
		public static final String APP_TABLE_ISINSTALLED = "appisinstalled";
		public static final String APP_TABLE_ISDOWNLOAD = "appisdownload";
		/**
		 * The stored column name is exactly "applocalpaht". Existing tables were created with it,
		 * so code must go through this constant and never retype the name.
		 */
		public static final String APP_TABLE_LOCALPATH = "applocalpaht";
		public static final String APP_TABLE_DOWNLOADURL = "appdownloadurl";
		public static final String APP_TABLE_ICONPATH = "appiconpath";
		/**
		 * The app tables use "apppackage_name", while the MD5, ignored and statistics tables use
		 * "package_name". A query across tables must take each name from its own interface.
		 */
		public static final String APP_TABLE_PACKAGENAME = "apppackage_name";
		public static final String APP_TABLE_SIGNATURE = "appsignature";
		public static final String APP_TABLE_SIZE = "appsize";
		public static final String APP_TABLE_LAST_UPDATE_TIME = "applast_update_time";
		public static final String APP_DOWNLOAD_SUCCESS_TIME = "download_success_time";
		public static final String APP_SIGNATURE_TYPE = "signature_type";
		public static final String APP_MARKETNAME = "marketname";
		public static final String APP_PATCH_URL = "patch_url";
		public static final String APP_PATCH_SIZE = "patch_size";
		public static final String APP_CATALOG = "appcatalog";
		/**
		 * MARKETAPP_ID is a separate column from APP_TABLE_ID ("appid"). Both exist in this table
		 * and in the downloading table.
		 */
		public static final String MARKETAPP_ID = "marketapp_id";
		public static final String APP_UPGRAD_INFO = "app_upgrade_info";
		public static final String APP_IS_SYSTEM = "app_is_system";
		/**
		 * This maps to the same column name "subcatalog" as
		 * MarketReportAppColumns.APP_DOWNLOAD_SUBCATALOG, but it lives in a different table.
		 */
		public static final String APP_DOWNLOAD_SUBCATALOG = "subcatalog";
	}

	/**
	 * 市场下载中应用列表
	 */
	public interface MarketDownloadingAppColumns {
		/**
		 * Most column names here repeat MarketAppColumns ("appid", "appname", "appvercode" and
		 * others). They belong to another table, so the two do not clash. Moving a value between
		 * the tables can keep the same key.
		 */
		public static final String TABLE_NAME = "marketdownloadingapplist";
		public static final String APP_TABLE_APPID = "appid"; // 应用id
		public static final String APP_TABLE_APPNAME = "appname"; // 应用名称
		public static final String APP_TABLE_APP_LOCALPATH = "apptempfilelocalpath"; // 本地路径
		public static final String APP_TABLE_APP_LOGOURL = "applogourl"; // 图标地址
		public static final String APP_TABLE_APP_DOWNLOADURL = "appdownloadurl";
		public static final String APP_TABLE_PACKAGENAME = "apppackage_name";
		public static final String APP_TABLE_APP_SIZE = "appsize";
		/**
		 * The constant is named ALL_SIZE, but its column is "patch_size", which is the same name
		 * MarketAppColumns uses for APP_PATCH_SIZE. Readers of this table must use this constant,
		 * not one named after patches.
		 */
		public static final String APP_TABLE_APP_ALL_SIZE = "patch_size"; // 应用总大小
		public static final String APP_TABLE_APP_STATE = "appstate"; // 应用下载状态
		public static final String APP_TABLE_APP_ISUPGRADEAPP = "appisupgrade"; // 是否是升级应用
		/**
		 * Downloaded bytes and the percentage in progressnum are two separate columns, so writers
		 * must update both together.
		 */
		public static final String APP_TABLE_APP_HAVEDOWNLOADSIZE = "downloadedsize"; // 已经下载的大小
		public static final String APP_TABLE_APP_PROGRESS_NUM = "progressnum"; // 已经下载的百分比例
		public static final String APP_TABLE_VERSIONNAME = "appversionname";
		public static final String APP_TABLE_VERCODE = "appvercode";
		public static final String APP_TABLE_SIGNATURE = "appsignature";
		public static final String APP_SIGNATURE_TYPE = "signature_type";
		public static final String APP_MARKETNAME = "marketname";
		public static final String MARKETAPP_ID = "marketapp_id";
		public static final String APP_DOWNLOAD_SUCCESS_TIME = "download_success_time";
		/**
		 * "head_length" and "reported_begin" appear only in this table. Nothing in
		 * MarketAppColumns corresponds to them.
		 */
		public static final String REQUEST_HEAD_LENGTH = "head_length";
		public static final String REPORTED_BEGIN = "reported_begin";
	}
	
	/**
	 * 市场应用md5分级
	 */
	public interface MarketAppMD5Columns {
		/**
		 * This table has no id column. Its four columns are keyed by package name.
		 */
		public static final String TABLE_NAME = "marketappmd5list";
		public static final String APP_TABLE_PACKAGENAME = "package_name";
		public static final String APP_TABLE_MD5 = "md5";
		public static final String APP_TABLE_SIGNATURE = "appsignature";
		public static final String APP_TABLE_APP_SIZE = "appsize";
	}

	/**
	 * 市场应用上报列表
	 */
	public interface MarketReportAppColumns {
		/**
		 * The table name is mixed case. SQLite matches ASCII table names case-insensitively, so
		 * "marketreportsapplist" would refer to the same table.
		 */
		public static final String TABLE_NAME = "marketReportsapplist";
		public static final String APP_TABLE_APPID = "appid"; // 应用id															
		public static final String APP_TABLE_APPNAME = "name"; // 应用名称
		public static final String APP_TABLE_PACKAGENAME = "package_name";
		public static final String APP_TABLE_MARKETNAME = "market_name";
		
		/**
		 * "Tab1" and "Tab2" are capitalised. SQLite column names are case-insensitive for ASCII,
		 * so lower-case spellings in raw SQL still resolve to these columns.
		 */
		public static final String APP_TABLE_TAB1 = "Tab1"; // 报告点
		public static final String APP_TABLE_TAB2 = "Tab2"; // 报告点
		/**
		 * The column is "unions" (plural), not the constant's name.
		 */
		public static final String APP_TABLE_UNION = "unions";// 推广渠道
		public static final String APP_TABLE_ACTION = "action"; // 应用状态
		
		public static final String APP_TABLE_TOPIC = "topic";
		public static final String APP_TABLE_APPVER = "appver";
		public static final String APP_TABLE_TYPE = "type";
		public static final String APP_TABLE_SIGNS = "signs";
		public static final String APP_TABLE_MD5 = "md5";  // MD5
		/**
		 * Despite the constant's name, the column is called "updatebean".
		 */
		public static final String APP_TABLE_UPDATE = "updatebean";  // 升级更新版本
		public static final String APP_DOWNLOAD_TIME = "downloadtime"; // 应用上报下载时间戳

		public static final String APP_DOWNLOAD_POSITION = "position";
		public static final String APP_DOWNLOAD_SUBCATALOG = "subcatalog";
		public static final String APP_DOWNLOAD_AREA = "area";
		public static final String APP_DOWNLOAD_CONTENT1 = "content1";
		public static final String APP_DOWNLOAD_CONTENT2 = "content2";
		public static final String APP_DOWNLOAD_APPPAGE = "apppage";
		public static final String APP_DOWNLOAD_SITE = "site";
	}
	
	/**
	 * 推送消息信息
	 */
	public interface MarketPushRecordColumns {
		public static final String TABLE_NAME = "marketpushrecordlist";
		/**
		 * Every push record column carries the "pushrecord_" prefix, and
		 * AllPushRepordColumns_array lists all sixteen of them.
		 */
		public static final String PUSHRECORD_TABLE_ID = "pushrecord_id";
		public static final String PUSHRECORD_TABLE_TYPE = "pushrecord_type";
		public static final String PUSHRECORD_TABLE_TITLE = "pushrecord_title";
		public static final String PUSHRECORD_TABLE_MESSAGE = "pushrecord_message";
		public static final String PUSHRECORD_TABLE_TIMESTAMP = "pushrecord_timestamp";
		public static final String PUSHRECORD_TABLE_NUMBER = "pushrecord_number";
		public static final String PUSHRECORD_TABLE_MAXVERSION = "pushrecord_maxversion";
		public static final String PUSHRECORD_TABLE_MINVERSION = "pushrecord_minversion";
		public static final String PUSHRECORD_TABLE_NOTICE = "pushrecord_notice";
		public static final String PUSHRECORD_TABLE_VISIBLE = "pushrecord_visible";
		public static final String PUSHRECORD_TABLE_ICONURL = "pushrecord_iconurl";
		public static final String PUSHRECORD_TABLE_SHOWTIME = "pushrecord_showtime";
		/**
		 * ISREADTIMESTAMP maps to "pushrecord_isreadtime", which differs from the constant's
		 * spelling.
		 */
		public static final String PUSHRECORD_TABLE_ISREADTIMESTAMP = "pushrecord_isreadtime";
		public static final String PUSHRECORD_TABLE_DISPLAYUSAGE = "pushrecord_displayusage";
		public static final String PUSHRECORD_TABLE_ENDSHOWTIME = "pushrecord_endshowtime";
		public static final String PUSHRECORD_TABLE_PUSHTIME = "pushrecord_pushtime";
	}

	/**
	 * app行为列表
	 */
	public interface AppActionColumns {
		/**
		 * AppActionColumns has no "_id" or id column and no CREATE statement here.
		 */
		public static final String TABLE_NAME = "app_action";
		public static final String PACKAGE = "package";
		public static final String NAME = "name";
		public static final String VERSION_CODE = "version_code";
		public static final String ACTION = "action";
		public static final String ACTIVE_TIME = "active_time";
		public static final String ACTIVE_DAY = "active_day";
		public static final String IS_SJK_ACTION = "is_sjk_action";
	}
	
	/**
	 * app忽略 分级
	 */
	public interface AppIgnoredColumns {
		/**
		 * This table holds only appid and package_name, with no "_id" column.
		 */
		public static final String TABLE_NAME = "app_ignored_table";
		public static final String APP_TABLE_APPID = "appid";
		public static final String APP_TABLE_PACKAGENAME = "package_name";
	}
	
	/**
	 * 应用使用统计 分级
	 */
	public interface AppRunStatColumns {
		public static final String TABLE_NAME = "app_run_table";
		/**
		 * "_id" is the key column name Android's CursorAdapter requires. Tables that keep it can
		 * back a list adapter directly.
		 */
		public static final String KEY_ID = "_id";
		public static final String KEY_PACKAGE_NAME = "package_name";
		public static final String KEY_RUN_TIMES = "run_times"; 
		public static final String KEY_TOTAL_TIME = "total_time";
		public static final String KEY_FIRST_TIME = "first_time";
		public static final String KEY_UPDATE_TIME = "update_time";
	}
	
	/**
	 * 应用每日使用统计
	 */
	public interface AppRunStatDayColumns {
		/**
		 * The daily table repeats run_times, total_time and package_name from app_run_table, and
		 * adds a date plus per-app flags.
		 */
		public static final String TABLE_NAME = "app_run_day";
		public static final String KEY_ID = "_id";
		public static final String KEY_RUN_DATE = "run_date";
		public static final String KEY_RUN_ONE_TIME = "run_one_time"; 
		public static final String KEY_BEGIN_TIME = "begin_time";
		public static final String KEY_RUN_TIMES = "run_times";
		public static final String KEY_TOTAL_TIME = "total_time";
		public static final String KEY_PACKAGE_NAME = "package_name";
		public static final String KEY_APP_NAME = "app_name";
		public static final String KEY_VER_CODE = "ver_code";
		public static final String KEY_SYSTEM_APP = "system_app";
		public static final String KEY_STAR_APP = "star_app";
	}
	
	/**
	 * 短信拦截功能使用统计
	 */
	public interface SmsFunStatDbParams {
		public static final String TABLE_NAME = "sms_fun_use";
		public static final String KEY_ID = "_id";
		public static final String KEY_FUN_TYPE = "fun_type";
		public static final String KEY_FUN_USENUM = "fun_usenum";
		public static final String KEY_FUN_TIME = "fun_time";
		/**
		 * CREATE TABLE IF NOT EXISTS does nothing when the table is already present, so running it
		 * again keeps existing rows. For the same reason it never adds columns to an existing
		 * table.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " 
				+ TABLE_NAME 
				+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_FUN_TYPE + " INTEGER,"
				+ KEY_FUN_USENUM + " INTEGER,"
				+ KEY_FUN_TIME + " INTEGER"
				+ ")";
	}
	
	/**
	 * 需要保存到手机本地的游戏信息
	 */
	public interface GameBoxColumns {
		public static final String TABLE_NAME = "game_box_table";
		public static final String KEY_ID = "_id";
		public static final String KEY_PACKAGE_NAME = "package_name";
		public static final String KEY_TYPE = "type"; 
		public static final String KEY_MEMORY_SIZE = "memory_size";
		public static final String KEY_APP_NAME = "app_name";
		/**
		 * The column order here matches AllGameBoxColumns: id, package, type, memory size, app
		 * name.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " 
				+ TABLE_NAME
				+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_PACKAGE_NAME + " VARCHAR,"
				+ KEY_TYPE + " INTEGER,"
				+ KEY_MEMORY_SIZE + " INTEGER,"
				+ KEY_APP_NAME + " VARCHAR"
				+ ")";
	}
	
	/**
	 * 文件传输列表
	 */
	public interface MediaInfoColumns {
		/**
		 * MediaInfoColumns has no CREATE statement and no column array in this file.
		 */
		public static final String TABLE_NAME = "media_transfer_info";
		public static final String KEY_ID = "_id";
		
		public static final String KEY_MEDIA_NAME = "media_name";
		public static final String KEY_MEDIA_PATH = "media_path";
		public static final String KEY_MEDIA_CREATE_TIME = "media_create_time"; 
		public static final String KEY_MEDIA_SIZE = "media_size";
		public static final String KEY_MEDIA_DURATION = "media_duration";
		public static final String KEY_MEDIA_THUMBNAIL = "media_thumbnail";
		public static final String KEY_MEDIA_CATEGORY = "media_category";
		public static final String KEY_MEDIA_NEW_MARK = "media_new_mark";
	}
	
	/**
	 * 应用运行数据统计 分级
	 */
	public interface AppRunDataParam {
		/**
		 * KEY_DATE maps to "run_date", the same column name AppRunStatDayColumns uses, but in
		 * another table.
		 */
		public static final String TABLE_NAME = "app_run_data";
		public static final String KEY_ID = "_id";
		public static final String KEY_DATE = "run_date";
		public static final String KEY_RUN_COUNT = "run_count";
		public static final String KEY_DURATION = "run_duration"; 
		/**
		 * This column is "package", not "package_name" as in the other statistics tables.
		 */
		public static final String KEY_PACKAGE= "package";
		public static final String KEY_APP_NAME = "app_name";
		public static final String KEY_SYSTEM_APP = "system_app";
		public static final String KEY_STAR_APP = "star_app";
	}
	
	/**
	 * 网络转场广告报告时间
	 */
	public interface TimeLineAdColumns {
		public static final String TABLE_NAME = "timeline_ad";
		public static final String KEY_ID = "_id";
		public static final String APP_ID = "app_id";
		public static final String START_INDEX = "start_index";
		public static final String KEY_PACKAGE_NAME = "package_name";
		public static final String PUSH_TIME = "push_time";
		public static final String REPORT_TIME = "report_time";
		/**
		 * push_time and report_time are declared VARCHAR, which gives them TEXT affinity. Numbers
		 * written to them are stored as text, and comparisons are textual unless cast. For
		 * example, "9" sorts after "10".
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME 
				+ "("
				+ KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ APP_ID + " INTEGER,"
				+ START_INDEX + " INTEGER,"
				+ KEY_PACKAGE_NAME + " VARCHAR,"
				+ PUSH_TIME + " VARCHAR,"
				+ REPORT_TIME + " VARCHAR"
				+ ")";
	}
	
	/**
	 * 屏幕解锁数据统计
	 */
	public interface ScreenUnlockDataParam {
		public static final String TABLE_NAME = "screen_unlock_data";
		/**
		 * Both screen-unlock tables share these column constants, and the detail table uses only
		 * four of them.
		 */
		public static final String TABLE_NAME_DETAIL = "screen_unlock_data_detail";
		public static final String KEY_ID = "_id";
		public static final String KEY_UNLOCK_COUNT = "unlock_count";
		public static final String KEY_UNLOCK_DURATION = "unlock_duration";
		public static final String KEY_SJK_RUN_DURATION = "sjk_run_duration";
		public static final String KEY_UNLOCK_HOUR = "unlock_hour";
		public static final String KEY_IS_REPORT = "is_report";
		public static final String KEY_UNLOCK_DATE = "unlock_date";
		/**
		 * Unlike the other arrays, this one is not final, so any caller can replace it. It leaves
		 * out unlock_hour because the main table has no such column, and listing it in a query
		 * would fail.
		 */
		public static String[] allScreenUnlockDataColumns = { 
				KEY_ID,
				KEY_UNLOCK_COUNT,
				KEY_UNLOCK_DURATION,
				KEY_SJK_RUN_DURATION,
				KEY_IS_REPORT,
				KEY_UNLOCK_DATE};
		/**
		 * This array matches the columns that SQL_CREATE_TABLE_DETAIL creates.
		 */
		public static String[] allScreenUnlockDataDetailColumns = { 
				KEY_ID,
				KEY_UNLOCK_COUNT,
				KEY_UNLOCK_DATE,
				KEY_UNLOCK_HOUR
		};
		/**
		 * The BLOB columns have no type affinity, so SQLite stores each value exactly as bound. An
		 * integer stays an integer and a string stays a string.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME 
				+ "("
				+ KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_UNLOCK_COUNT + " BLOB,"
				+ KEY_UNLOCK_DURATION + " BLOB,"
				+ KEY_SJK_RUN_DURATION + " BLOB,"
				+ KEY_UNLOCK_DATE + " BLOB,"
				+ KEY_IS_REPORT + " BLOB"
				+ ")";
		/**
		 * The detail table adds unlock_hour but has no duration or is_report columns.
		 */
		public static final String SQL_CREATE_TABLE_DETAIL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME_DETAIL 
				+ "("
				+ KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_UNLOCK_COUNT + " BLOB,"
				+ KEY_UNLOCK_DATE + " BLOB,"
				+ KEY_UNLOCK_HOUR + " BLOB"
				+ ")";
	}

}
