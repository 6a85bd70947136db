/*
 * Defines the integer result codes for the network layer and the server calls it makes. 0 means
 * success everywhere, and -1 to -18 are local network failures. Each server feature owns a block
 * of one thousand values counting down from its base, such as -10000 for Kingsoft login or -27000
 * for the Stripe upgrade. Within a block a code is the base minus a small offset, and offsets 1 to
 * 4 keep the same meaning across blocks: user missing, bad parameters, server error and a failed
 * check header. Several names share one value, so a bare number cannot always be mapped back to a
 * single constant.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

/**
 * Holds only static int constants and no methods; each is a compile-time constant, so Java inlines
 * it into callers and a changed value reaches them only when they are recompiled.
 */
public class NetResultsDef {
	
	/**
	 * Zero is also the value of every *_OK constant below, so a comparison against NET_OK accepts
	 * success from any group.
	 */
	public static final int NET_OK = 0;
	
	//-1 ~ -999会被网络重试所使用，请勿随意添加
	//网络返回值预留-1 ~ -999
	public static final int NET_RESULTS_DEFAULT = -1; // 默认值
	/**
	 * Local codes run from -1 down to -18, inside the reserved -1 to -999 window, so they cannot
	 * clash with a feature block, whose values all lie at -10000 or below.
	 */
	public static final int NET_RESULTS_TIMEOUT = -2; // 网络超时
	public static final int NET_RESULTS_INTERNET_INVALID = -3; // 网络无效
	public static final int NET_RESULTS_UNKNOW_HOSTNAME = -4; // HOST无法解析
	/**
	 * The five retry codes -5 to -9 are told apart only by cause: no response, connection timeout,
	 * socket timeout, socket exception and MD5 mismatch.
	 */
	public static final int NET_RESULTS_RETRY_NORESP = -5; // 重试时设定
	public static final int NET_RESULTS_RETRY_CONNECTION_TIMEOUT = -6; // 重试时设定
	public static final int NET_RESULTS_RETRY_SOCKET_TIMEOUT = -7; // 重试时设定
	public static final int NET_RESULTS_RETRY_SOCKET_EXCEPTION = -8; // 重试时设定
	public static final int NET_RESULTS_RETRY_MD5NOTMATCH = -9; // 重试时设定
	public static final int NET_RESULTS_PARSEDATA_FAIL = -10; // 解析数据失败
	public static final int NET_RESULTS_CANCEL_PIC = -11; // 加载图片 线程被停止
	public static final int NET_RESULTS_RUNTIME_EXCEPTION = -12; // 运行时异常
	public static final int NET_RESULTS_ERROR_UNHANDLE = -13; // 有异常情况未处理
	public static final int NET_RESULTS_PARAM_ERR = -14; // 参数错误
	public static final int NET_RESULTS_CANCEL = -15; // 停止请求
	public static final int NET_RESULTS_KINGSOFT_UPLOADFAIL = -16; // 图片上传失败
	/**
	 * -17 and -18 share one comment but are distinct values, one named for a null response and one
	 * for null response bytes, so the two cases stay separable.
	 */
	public static final int NET_RESULTS_RESPONSE_ISNULL = -17; // 返回为空
	public static final int NET_RESULTS_RESPONSEBYTES_NULL = -18; // 返回为空


	/**
	 * Kingsoft login block: each failure is -10000 minus its offset, e.g. a password error is
	 * -10000 - 5 = -10005.
	 */
	public static final int KINGSOFT_LOGIN_RESULTS_BASE = -10000; // 基数
	public static final int KINGSOFT_LOGIN_RESULTS_OK = 0; // 请求成功
	public static final int KINGSOFT_LOGIN_RESULTS_USER_NOT_EXIT = -10001; // 用户不存在
	public static final int KINGSOFT_LOGIN_RESULTS_PARAM_ERR = -10002; // 请求的参数错误
	public static final int KINGSOFT_LOGIN_RESULTS_SERVER_ERR = -10003; // 服务器处理错误
	public static final int KINGSOFT_LOGIN_RESULTS_VERIFY_ERR = -10004; // http校验头验证失败
	public static final int KINGSOFT_LOGIN_RESULTS_PWD_ERR = -10005; // 密码错误

	
	// GOOGLE 登录
	public static final int GOOGLE_LOGIN_RESULTS_OK = 0; // 请求成功
	/**
	 * Google, Facebook and Twitter login use identical values, -11001 to -11004 and -11011 to
	 * -11013, all under the shared THIRDPART_LOGIN_RESULTS_BASE of -11000; offsets 11 to 13 cover
	 * cancel, network and token failures, and a bare value never names the provider.
	 */
	public static final int GOOGLE_LOGIN_RESULTS_AUTH_FAIL = -11001; // 验证签名失败
	public static final int GOOGLE_LOGIN_RESULTS_PARAM_ERR = -11002; // 请求的参数错误
	public static final int GOOGLE_LOGIN_RESULTS_SERVER_ERR = -11003; // 服务器处理错误
	public static final int GOOGLE_LOGIN_RESULTS_VERIFY_ERR = -11004; // http校验头验证失败
	public static final int GOOGLE_LOGIN_FAILCODE_CANCEL = -11011; // CANCEL 用户取消了google登录流程
	public static final int GOOGLE_LOGIN_FAILCODE_NET_INVALID = -11012; // NET_INVALI 网络错误
	public static final int GOOGLE_LOGIN_FAILCODE_GET_TOKEN_ERR = -11013; // GOOGLE 获取TOKEN失败
	
	// FACEBOOK 登录
	public static final int FACEBOOK_LOGIN_RESULTS_OK = 0; // 请求成功
	/**
	 * Because these equal the Google values, one switch on the raw code cannot list both sets as
	 * case labels, since Java rejects duplicate case constants.
	 */
	public static final int FACEBOOK_LOGIN_RESULTS_AUTH_FAIL = -11001; // 验证签名失败
	public static final int FACEBOOK_LOGIN_RESULTS_PARAM_ERR = -11002; // 请求的参数错误
	public static final int FACEBOOK_LOGIN_RESULTS_SERVER_ERR = -11003; // 服务器处理错误
	public static final int FACEBOOK_LOGIN_RESULTS_VERIFY_ERR = -11004; // http校验头验证失败
	public static final int FACEBOOK_LOGIN_FAILCODE_CANCEL = -11011;  // 用户取消了facebook登录流程
	public static final int FACEBOOK_LOGIN_FAILCODE_NET_INVALID = -11012; // FACEBOOK SDK 网络错误
	public static final int FACEBOOK_LOGIN_FAILCODE_GET_TOKEN_ERR = -11013; // FACEBOOK 获取TOKEN失败
	
	// TWITTER 登录
	public static final int TWITTER_LOGIN_RESULTS_OK = 0; // 请求成功
	public static final int TWITTER_LOGIN_RESULTS_AUTH_FAIL = -11001; // 验证签名失败
	public static final int TWITTER_LOGIN_RESULTS_PARAM_ERR = -11002; // 请求的参数错误
	public static final int TWITTER_LOGIN_RESULTS_SERVER_ERR = -11003; // 服务器处理错误
	public static final int TWITTER_LOGIN_RESULTS_VERIFY_ERR = -11004; // http校验头验证失败
	public static final int TWITTER_LOGIN_FAILCODE_CANCEL = -11011;  // 用户取消了twitter登录流程
	public static final int TWITTER_LOGIN_FAILCODE_NET_INVALID = -11012; // twitter SDK 网络错误
	public static final int TWITTER_LOGIN_FAILCODE_GET_TOKEN_ERR = -11013; // twitter 获取TOKEN失败
	
	// 第三方登录，相同的返回错误码
	public static final int THIRDPART_LOGIN_RESULTS_BASE = -11000;

	/**
	 * Registration block at -12000; here offset 1 means the user already exists, the reverse of
	 * offset 1 in the login and version blocks.
	 */
	public static final int REG_RESULTS_BASE = -12000; // 基数
	public static final int REG_RESULTS_OK = 0; // 请求成功
	public static final int REG_RESULTS_USER_EXIT = -12001; // 用户已存在
	public static final int REG_RESULTS_PARAM_ERR = -12002; // 请求的参数错误
	public static final int REG_RESULTS_SERVER_ERR = -12003; // 服务器处理错误
	public static final int REG_RESULTS_VERIFY_ERR = -12004; // http校验头验证失败
	/**
	 * The only positive constant in the class, so it lies outside every negative block and outside
	 * the reserved -1 to -999 network window.
	 */
	public static final int REG_RESULTS_LOGIN_ERROR = 5; // 登录不成功

	// 版本升级
	public static final int VER_CHECK_RESULTS_BASE = -13000; // 基数
	/**
	 * Version check at -13000 adds offsets 5 (token failure) and 6 (token expired), which recur in
	 * most later blocks.
	 */
	public static final int VER_CHECK_RESULTS_OK = 0; // 请求成功
	public static final int VER_CHECK_RESULTS_USER_NOT_EXIT = -13001; // 用户不存在
	public static final int VER_CHECK_RESULTS_PARAM_ERR = -13002; // 请求的参数错误
	public static final int VER_CHECK_RESULTS_SERVER_ERR = -13003; // 服务器处理错误
	public static final int VER_CHECK_RESULTS_VERIFY_ERR = -13004; // http校验头验证失败
	public static final int VER_CHECK_RESULTS_TOKEN_ERR = -13005; // TOKEN FAIL
	public static final int VER_CHECK_RESULTS_TOKEN_EXPIRED = -13006; // TOKEN 过期

	// 云备份-手机-恢复使用     
	public static final int BACKUP_RESTORE_RESULTS_BASE = -14000; // 基数
	/**
	 * Backup block at -14000; offset 7 is specific to it, e.g. -14000 - 7 = -14007 for a bad
	 * backup id.
	 */
	public static final int BACKUP_RESULTS_OK = 0; // 获取成功
	public static final int BACKUP_RESULTS_USER_NOT_EXIT = -14001; // 用户不存在
	public static final int BACKUP_RESULTS_PARAM_ERR = -14002; // 请求的参数错误
	public static final int BACKUP_RESULTS_SERVER_ERR = -14003; // 服务器处理错误
	public static final int BACKUP_RESULTS_VERIFY_ERR = -14004; // http校验头验证失败
	public static final int BACKUP_RESULTS_TOKEN_ERR = -14005; // TOKEN
																// FAIL
	public static final int BACKUP_RESULTS_TOKEN_EXPIRED = -14006; // TOKEN
																	// 过期
	public static final int BACKUP_RESULTS_INVLI_BACKUPID = -14007; // BACKUPID
																	// 错误

	// 云备份-手机-恢复使用 2
	public static final int RESTORE_RESULTS_OK = 0; // 获取成功
	/**
	 * The RESTORE_ names repeat the seven BACKUP_ values one for one under the same -14000 base,
	 * so -14003 reads the same whether it came from a backup or a restore.
	 */
	public static final int RESTORE_RESULTS_USER_NOT_EXIT = -14001; // 用户不存在
	public static final int RESTORE_RESULTS_PARAM_ERR = -14002; // 请求的参数错误
	public static final int RESTORE_RESULTS_SERVER_ERR = -14003; // 服务器处理错误
	public static final int RESTORE_RESULTS_VERIFY_ERR = -14004; // http校验头验证失败
	public static final int RESTORE_RESULTS_TOKEN_ERR = -14005; // TOKEN FAIL
	public static final int RESTORE_RESULTS_TOKEN_EXPIRED = -14006; // TOKEN 过期
	public static final int RESTORE_RESULTS_INVLI_BACKUPID = -14007; // BACKUPID 错误

	// 密码找回
	public static final int PWD_FIND_RESTORE_RESULTS_BASE = -15000; // 基数
	/**
	 * Password recovery at -15000 adds offset 5 for a mail server failure, and its offset 2 also
	 * covers a bad mail address.
	 */
	public static final int PWD_FIND_RESULTS_OK = 0; // 获取成功
	public static final int PWD_FIND_RESULTS_USER_NOT_EXIT = -15001; // 用户不存在
	public static final int PWD_FIND_RESULTS_PARAM_ERR = -15002; // 请求的参数错误, 邮件发送地址错误
	public static final int PWD_FIND_RESULTS_SERVER_ERR = -15003; // 服务器处理错误
	public static final int PWD_FIND_RESULTS_VERIFY_ERR = -15004; // http校验头验证失败
	public static final int PWD_FIND_RESULTS_MAILSERVER_ERR = -15005; // 邮件服务器错误



	// 新云备份-手机-恢复使用     
	public static final int NEW_BACKUP_RESTORE_RESULTS_BASE = -16000; // 基数
	/**
	 * New cloud backup block at -16000; offsets 7 and 8 split list failures into parse and
	 * parameter errors, and offset 9 (-16009) reports that backup space is over its limit.
	 */
	public static final int NEW_BACKUP_RESTORE_RESULTS_OK = 0; // 获取成功
	public static final int NEW_BACKUP_RESTORE_RESULTS_USER_NOT_EXIT = -16001; // 用户不存在
	public static final int NEW_BACKUP_RESTORE_RESULTS_PARAM_ERR = -16002; // 请求的参数错误
	public static final int NEW_BACKUP_RESTORE_RESULTS_SERVER_ERR = -16003; // 服务器处理错误
	public static final int NEW_BACKUP_RESTORE_RESULTS_VERIFY_ERR = -16004; // http校验头验证失败
	public static final int NEW_BACKUP_RESTORE_RESULTS_TOKEN_ERR = -16005; // TOKEN  FAIL
	public static final int NEW_BACKUP_RESTORE_RESULTS_TOKEN_EXPIRED = -16006; // TOKEN 过期
	public static final int NEW_BACKUP_RESTORE_RESULTS_INVLI_LISTPARSE_ERR = -16007; // 列表解析错误
	public static final int NEW_BACKUP_RESTORE_RESULTS_INVLI_LISTPARRAM_ERR = -16008; // 列表参数错误
	public static final int NEW_BACKUP_RESTORE_RESULTS_SPACE_OVER = -16009; // 云备份空间超出上限
	

	

	
	// 退出登录
	public static final int LOG_OUT_RESULTS_OK = 0; // 退出成功
	/**
	 * The logout block sits at -30000, the lowest base in the class.
	 */
	public static final int LOG_OUT_RESULTS_BASE = -30000;
	/**
	 * These values fall under -30000 and stay apart from the QUICK_LOGIN codes below, so a bare
	 * value tells logout from quick login.
	 */
	public static final int LOG_OUT_RESULTS_USER_NOT_EXIT = -30001; // 用户不存在
	public static final int LOG_OUT_RESULTS_PARAM_ERR = -30002; // 请求的参数错误
	public static final int LOG_OUT_RESULTS_SERVER_ERR = -30003; // 服务器处理错误
	public static final int LOG_OUT_RESULTS_VERIFY_ERR = -30004; // http校验头验证失败
	/**
	 * Offset 5 in logout and quick login means the token is absent from the map, unlike the token
	 * failure that offset 5 means in the Stripe and email blocks.
	 */
	public static final int LOG_OUT_RESULTS_TOKEN_NOT_EXIT = -30005; // map中，toKen不存在
	
	// 一键登录
	public static final int QUICK_LOGIN_RESULTS_BASE = -29000;
	/**
	 * Quick login at -29000 mirrors the logout offsets 1 to 5 exactly, one thousand higher, e.g.
	 * -29000 - 3 = -29003 against -30003.
	 */
	public static final int QUICK_LOGIN_RESULTS_OK = 0; // 登录成功
	public static final int QUICK_LOGIN_RESULTS_USER_NOT_EXIT = -29001; // 用户不存在
	public static final int QUICK_LOGIN_RESULTS_PARAM_ERR = -29002; // 请求的参数错误
	public static final int QUICK_LOGIN_RESULTS_SERVER_ERR = -29003; // 服务器处理错误
	public static final int QUICK_LOGIN_RESULTS_VERIFY_ERR = -29004; // http校验头验证失败
	public static final int QUICK_LOGIN_RESULTS_TOKEN_NOT_EXIT = -29005; // map中，toKen不存在

	
	// STRIPE查询
	public static final int STRIPE_QUERY_RESULT_BASE = -28000;
	/**
	 * Stripe query block at -28000; offset 7 (-28007) means the user has no subscription.
	 */
	public static final int STRIPE_QUERY_RESULT_OK = 0; // 查询成功
	public static final int STRIPE_QUERY_RESULT_USER_NOT_EXSIT = -28001; // 用户不存在
	public static final int STRIPE_QUERY_RESULT_PARAM_ERR = -28002; // 请求的参数错误
	public static final int STRIPE_QUERY_RESULT_SERVER_ERR = -28003; // 服务器处理错误
	public static final int STRIPE_QUERY_RESULT_VERIFY_ERR = -28004; // http校验头验证失败
	public static final int STRIPE_QUERY_RESULT_TOKEN_ERR = -28005; // 认证失败
	public static final int STRIPE_QUERY_RESULT_TOKEN_EXPIRE = -28006; // token过期
	public static final int STRIPE_QUERY_RESULT_NO_SUBS = -28007; // 没有订阅
	
	
	// STRIPE更新
	public static final int STRIPE_UPGRADE_RESULT_BASE = -27000;
	/**
	 * Stripe upgrade at -27000 has the longest run, offsets 1 to 11; offsets 7 to 10 match the
	 * unsubscribe and subscribe blocks, and only offset 11 (-27011) reports a downgrade or a
	 * current free plan.
	 */
	public static final int STRIPE_UPGRADE_RESULT_OK = 0; // 更新成功
	public static final int STRIPE_UPGRADE_RESULT_USER_NOT_EXSIT = -27001; // 用户不存在
	public static final int STRIPE_UPGRADE_RESULT_PARAM_ERR = -27002; // 请求的参数错误
	public static final int STRIPE_UPGRADE_RESULT_SERVER_ERR = -27003; // 服务器处理错误
	public static final int STRIPE_UPGRADE_RESULT_VERIFY_ERR = -27004; // http校验头验证失败
	public static final int STRIPE_UPGRADE_RESULT_TOKEN_ERR = -27005; // 认证失败
	public static final int STRIPE_UPGRADE_RESULT_TOKEN_EXPIRE = -27006; // token过期
	public static final int STRIPE_UPGRADE_RESULT_PROID_ERR = -27007; // 产品ID不存在
	public static final int STRIPE_UPGRADE_RESULT_ALREADY_OWNED = -27008; // 已经拥有这个产品的权利
	public static final int STRIPE_UPGRADE_RESULT_STRIPE_CONN_ERR = -27009; // 对接stripe错误
	public static final int STRIPE_UPGRADE_RESULT_STRIPE_REPONSE_ERR = -27010; // stripe response失败
	public static final int STRIPE_UPGRADE_RESULT_STRIPE_DOWNGRADE = -27011; // 拟降级或者当前已是free subscription
	
	
	// STRIPE退订
	public static final int STRIPE_UNSUB_RESULT_BASE = -26000;
	/**
	 * Unsubscribe at -26000 keeps offsets 1 to 10 in the same order as upgrade, so mapping between
	 * the two blocks is a shift of 1000: -27009 + 1000 = -26009.
	 */
	public static final int STRIPE_UNSUB_RESULT_OK = 0; // 退订成功
	public static final int STRIPE_UNSUB_RESULT_USER_NOT_EXSIT = -26001; // 用户不存在
	public static final int STRIPE_UNSUB_RESULT_PARAM_ERR = -26002; // 请求的参数错误
	public static final int STRIPE_UNSUB_RESULT_SERVER_ERR = -26003; // 服务器处理错误
	public static final int STRIPE_UNSUB_RESULT_VERIFY_ERR = -26004; // http校验头验证失败
	public static final int STRIPE_UNSUB_RESULT_TOKEN_ERR = -26005; // 认证失败
	public static final int STRIPE_UNSUB_RESULT_TOKEN_EXPIRE = -26006; // token过期
	public static final int STRIPE_UNSUB_RESULT_PROID_ERR = -26007; // 产品ID不存在
	public static final int STRIPE_UNSUB_RESULT_ALREADY_OWNED = -26008; // 已经拥有这个产品的权利
	public static final int STRIPE_UNSUB_RESULT_STRIPE_CONN_ERR = -26009; // 对接stripe错误
	public static final int STRIPE_UNSUB_RESULT_STRIPE_REPONSE_ERR = -26010; // stripe response失败

	
	// STRIPE流程，错误code
	public static final int STRIPE_RESULT_BASE = -25000;
	/**
	 * General Stripe flow block at -25000, with the same ten offsets as unsubscribe.
	 */
	public static final int STRIPE_RESULT_OK = 0; // 订阅成功
	public static final int STRIPE_RESULT_USER_NOT_EXSIT = -25001; // 用户不存在
	public static final int STRIPE_RESULT_PARAM_ERR = -25002; // 请求的参数错误
	public static final int STRIPE_RESULT_SERVER_ERR = -25003; // 服务器处理错误
	public static final int STRIPE_RESULT_VERIFY_ERR = -25004; // http校验头验证失败
	public static final int STRIPE_RESULT_TOKEN_ERR = -25005; // 认证失败
	public static final int STRIPE_RESULT_TOKEN_EXPIRE = -25006; // token过期
	public static final int STRIPE_RESULT_PROID_ERR = -25007; // 产品ID不存在
	public static final int STRIPE_RESULT_ALREADY_OWNED = -25008; // 已经拥有这个产品的权利
	public static final int STRIPE_RESULT_STRIPE_CONN_ERR = -25009; // 对接stripe错误
	public static final int STRIPE_RESULT_STRIPE_REPONSE_ERR = -25010; // stripe response失败

	
	// 网络异常底层异常编码
	public static final int NET_RESULTS_EXCEPTION_BASE = -24000;

	
	// 检查邮箱基础编码
	public static final int CHECK_EMAIL_BASE = -23000;
	/**
	 * The email check, confirm and apply blocks and the nickname and password reset blocks define
	 * no _OK constant; the only success value in the class is 0. Offset 7 here means the email is
	 * not validated.
	 */
	public static final int CHECK_EMAIL_USER_NOT_EXIT = -23001; // 用户不存在
	public static final int CHECK_EMAIL_PARAM_ERR = -23002; // 请求的参数错误
	public static final int CHECK_EMAIL_SERVER_ERR = -23003; // 服务器处理错误
	public static final int CHECK_EMAIL_VERIFY_ERR = -23004; // http校验头验证失败
	public static final int CHECK_EMAIL_TOKEN_ERR = -23005; // 认证失败
	public static final int CHECK_EMAIL_TOKEN_EXPIRED = -23006; // Token过期
	public static final int CHECK_EMAIL_NOT_VALIDATE = -23007; // 邮箱未验证
	

	
	// 确认邮箱基础编码
	public static final int CONFIRM_EMAIL_BASE = -22000;
	/**
	 * Email confirmation at -22000 runs to offset 10, with the verification code states at offsets
	 * 7 to 9: wrong, already verified, expired.
	 */
	public static final int CONFIRM_EMAIL_USER_NOT_EXIT = -22001; // 用户不存在
	public static final int CONFIRM_EMAIL_PARAM_ERR = -22002; // 请求的参数错误
	public static final int CONFIRM_EMAIL_SERVER_ERR = -22003; // 服务器处理错误
	public static final int CONFIRM_EMAIL_VERIFY_ERR = -22004; // http校验头验证失败
	public static final int CONFIRM_EMAIL_TOKEN_ERR = -22005; // 认证失败
	public static final int CONFIRM_EMAIL_TOKEN_EXPIRED = -22006; // Token过期
	public static final int CONFIRM_EMAIL_VERIFICATION_CODE_ERROR = -22007; // verification_code错误
	public static final int CONFIRM_EMAIL_VERIFIED = -22008; // 已验证
	public static final int CONFIRM_EMAIL_VERIFICATION_CODE_EXPIRED = -22009; // verification_code过期
	public static final int CONFIRM_NOT_VALIDATE = -22010; // 验证失败
	

	// 申请邮箱基础编码
	public static final int APPLY_EMAIL_BASE = -21000;
	/**
	 * Email apply at -21000 ends at offset 7 for a failed mail send.
	 */
	public static final int APPLY_EMAIL_USER_NOT_EXIT = -21001; // 用户不存在
	public static final int APPLY_EMAIL_PARAM_ERR = -21002; // 请求的参数错误
	public static final int APPLY_EMAIL_SERVER_ERR = -21003; // 服务器处理错误
	public static final int APPLY_EMAIL_VERIFY_ERR = -21004; // http校验头验证失败
	public static final int APPLY_EMAIL_TOKEN_ERR = -21005; // 认证失败
	public static final int APPLY_EMAIL_TOKEN_EXPIRED = -21006; // Token过期
	public static final int APPLY_EMAIL_MAIL_SERVER_ERROR = -21007; // 邮件发送失败
	


	// 重设昵称基础编码
	public static final int RESET_NICKNAME_BASE = -19000;
	/**
	 * Declared before -20000 though numerically above it; declaration order here does not follow
	 * value order, so a new block's base has to be checked against every base in the class. Offset
	 * 7 means an over-long parameter.
	 */
	public static final int RESET_NICKNAME_USER_NOT_EXIT = -19001; // 用户不存在
	public static final int RESET_NICKNAME_PARAM_ERR = -19002; // 请求的参数错误
	public static final int RESET_NICKNAME_SERVER_ERR = -19003; // 服务器处理错误
	public static final int RESET_NICKNAME_VERIFY_ERR = -19004; // http校验头验证失败
	public static final int RESET_NICKNAME_TOKEN_ERR = -19005; // 认证失败
	public static final int RESET_NICKNAME_TOKEN_EXPIRED = -19006; // Token过期
	public static final int RESET_NICKNAME_TOO_LONG = -19007; // 参数过长
	
	// 重设密码基础编码
	public static final int RESET_PASSWORD_BASE = -20000;
	public static final int RESET_PASSWORD_USER_NOT_EXIT = -20001; // 用户不存在
	public static final int RESET_PASSWORD_PARAM_ERR = -20002; // 请求的参数错误
	public static final int RESET_PASSWORD_SERVER_ERR = -20003; // 服务器处理错误
	public static final int RESET_PASSWORD_VERIFY_ERR = -20004; // http校验头验证失败
	public static final int RESET_PASSWORD_TOKEN_ERR = -20005; // 认证失败
	public static final int RESET_PASSWORD_TOKEN_EXPIRED = -20006; // Token过期
	/**
	 * Offsets 7 and 8 separate a wrong old password from a new password in a bad format.
	 */
	public static final int RESET_PASSWORD_OLD_PASSWORD_WRONG = -20007; // 老密码错误，校验失败
	public static final int RESET_PASSWORD_NEW_PASSWORD_WRONG = -20008; // 重设密码格式 错误，校验失败
	

}
