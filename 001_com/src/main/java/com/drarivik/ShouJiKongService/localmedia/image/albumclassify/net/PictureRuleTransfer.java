/*
 * Fetches updated picture classification rules for a set of app packages from the server.
 * getUpdateRuleList turns the package names into a JSON array string, and getCheckRuleListPostData
 * adds the engine version, device id, timestamp and last-check marker plus a CRC32 check value.
 * The form is posted with the reply kept as a stream. A 200 reply with a body goes to
 * PictureMatchRuleAnalysiser together with the same StringBuilder; any other outcome yields an
 * empty list.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import android.content.Context;

import com.drarivik.ShouJiKongService.localmedia.image.albumclassify.PackageRule;
import com.drarivik.ShouJiKongService.localmedia.image.albumclassify.PictureMatchRuleAnalysiser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class PictureRuleTransfer {
	private static final String TAG = "PictureBackupTransfer";
	
	private static final String PICTURE_RULE_LIST_URL = NetUtils.SERVER_ADDR + "/rule/list";
	
	public static final int PICTURE_RULE_ENGINE_VERSION = 3; // 当前版本图片分类引擎版本
	
	private Context mContext;
	private NetUtils mNetUtils;
	
	public PictureRuleTransfer(Context context) {
		mContext = context;
		mNetUtils = new NetUtils();
	}
	
	/**
	 * 生成规则列表请求参数
	 * 
	 * @param packageNames：选中应用包名
	 * @param strBuilder：上次检查标记，为空时使用 "0"
	 */
	private List<BasicNameValuePair> getCheckRuleListPostData(String packageNames, StringBuilder strBuilder) {
		// 获取图片规则列表
		String arg4Sign = strBuilder.length() > 0 ? strBuilder.toString() : "0";
		// The line above reads strBuilder's length, so the builder must be non-null; an empty
		// builder sends and signs "0" as last_check.
		String max_version = String.valueOf(PICTURE_RULE_ENGINE_VERSION);
		String uuid = NetDataUtils.getUUID(mContext);
		// The timestamp is taken once and used both in the checksum and in the tstamp field, so
		// the two always agree.
		String tstamp = Long.toString(System.currentTimeMillis());
		String internal_auth_key_v1 = "YOUR_AUTH_KEY";
        // 校验头
        long checksum = NetDataUtils.CaculateCRC32((packageNames + 
        		max_version + arg4Sign + uuid +
                internal_auth_key_v1 + tstamp).getBytes());
		// vc is the CRC32 of list, max_version, last_check, uuid, the auth key and tstamp
		// concatenated in that order; changing the order or any sent value changes vc.
		List<BasicNameValuePair> inparams = new ArrayList<BasicNameValuePair>();
        inparams.add(new BasicNameValuePair("list", packageNames));
        inparams.add(new BasicNameValuePair("max_version", max_version));
        inparams.add(new BasicNameValuePair("last_check", arg4Sign));
        inparams.add(new BasicNameValuePair("uuid", uuid));
        inparams.add(new BasicNameValuePair("cnl", "1"));
        inparams.add(new BasicNameValuePair("tstamp",tstamp));
        inparams.add(new BasicNameValuePair("vc", Long.toString(checksum)));
        return inparams;
	}
	
	/**
	 * Serializes the names as a JSON array in list order, e.g. ["a.b","c.d"]; this string is both
	 * sent as list and signed.
	 */
	private String getPackageNamesStr(List<String> packageNames) {
        JSONArray jsonArr = new JSONArray();
        for (String packageName : packageNames) {
			jsonArr.put(packageName);
		}
		return jsonArr.toString();
	}
	
	/**
	 * 获取更新后的规则列表
	 * @param packageNames: 应用packageName
	 * @param strBuilder：上次检查标记，随请求发送并交给规则解析
	 */
	public List<PackageRule> getUpdateRuleList(List<String> packageNames, StringBuilder strBuilder) {
		List<PackageRule> ruleList = new ArrayList<PackageRule>();
		// Null or empty input returns an empty list at once, with no request sent and strBuilder
		// left untouched.
		if (packageNames == null || packageNames.size() == 0) {
			return ruleList;
		}
		List<BasicNameValuePair> inparams = getCheckRuleListPostData(getPackageNamesStr(packageNames), strBuilder);
		// The INPUTSTREAM type matches the getContent read below.
		ResponseData responseData = new ResponseData(ResponseData.INPUTSTREAM);
		if (
				mNetUtils.postDatas(PICTURE_RULE_LIST_URL, inparams, responseData) == 200
				) {
			InputStream content = responseData.getContent();
			if (content != null) {
				// Only a 200 status with non-null content reaches the parser, which also receives
				// strBuilder; any other status returns the empty list created above.
				ruleList = PictureMatchRuleAnalysiser.getUpdatePackageRuleList(content, strBuilder);
			}
		}
		return ruleList;
	}
	
}
