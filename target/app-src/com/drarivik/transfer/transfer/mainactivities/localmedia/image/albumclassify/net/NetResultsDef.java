package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

/**
 * 网络模块返回错误码定义
 */
public class NetResultsDef {
    //操作成功
	public static final int NET_OK = 0;
	//默认的值
	public static final int NET_RESULTS_DEFAULT = -1;
	//网络连接超时
	public static final int NET_RESULTS_TIMEOUT = -2;
	//网络访问无连接
	public static final int NET_RESULTS_INTERNET_INVALID = -3;
	//域名解析失败（DNS解析失败）
	public static final int NET_RESULTS_UNKNOW_HOSTNAME = -4;
	//无返回包
	public static final int NET_RESULTS_RETRY_NORESP = -5;
	//连接失败 TimeoutException
	public static final int NET_RESULTS_RETRY_CONNECTION_TIMEOUT = -6;
	//读取超时，SocketTimeoutException
	public static final int NET_RESULTS_RETRY_SOCKET_TIMEOUT = -7;
	//SocketException
	public static final int NET_RESULTS_RETRY_SOCKET_EXCEPTION = -8;
	//MD5码不匹配
	public static final int NET_RESULTS_RETRY_MD5NOTMATCH = -9;
	//解析数据失败
	public static final int NET_RESULTS_PARSEDATA_FAIL = -10;
	//请求取消
	public static final int NET_RESULTS_CANCEL_PIC = -11;
	//RuntimeException
	public static final int NET_RESULTS_RUNTIME_EXCEPTION = -12;
	//未处理的服务器返回码
	public static final int NET_RESULTS_ERROR_UNHANDLE = -13;
	//参数错误
	public static final int NET_RESULTS_PARAM_ERR = -14;
    //取消错误
	public static final int NET_RESULTS_CANCEL = -15;
	//云上传数据失败
	public static final int NET_RESULTS_KINGSOFT_UPLOADFAIL = -16;
	//返回数据为空
	public static final int NET_RESULTS_RESPONSE_ISNULL = -17;
	//返回的byte数组为空
	public static final int NET_RESULTS_RESPONSEBYTES_NULL = -18;
}
