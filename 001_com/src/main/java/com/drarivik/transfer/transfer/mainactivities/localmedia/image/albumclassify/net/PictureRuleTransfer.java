/*
 * Asks the rule server which picture-matching rules apply to a list of package names.
 * getUpdateRuleList turns the names into a JSON array string and builds checksummed form fields
 * with getCheckRuleListPostData. It posts those fields through NetUtils. On HTTP 200 with a body,
 * it hands the stream and the caller's StringBuilder to PictureMatchRuleAnalysiser. The
 * StringBuilder carries the last checked version into the request and is passed on to the parse
 * step.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

import android.content.Context;

import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.PackageRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.PictureMatchRuleAnalysiser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 传输相册备份规则。
 */
public class PictureRuleTransfer {

    private static final String TAG = "PictureBackupTransfer";

    //规则列表查询链接
    private static final String PICTURE_RULE_LIST_URL = NetUtils.SERVER_ADDR + "/rule/list";

    //图片匹配规则引擎版本
    public static final int PICTURE_RULE_ENGINE_VERSION = 3;

    private Context mContext;
    private NetUtils mNetUtils;

    public PictureRuleTransfer(Context context) {
        mContext = context;
        mNetUtils = new NetUtils();
    }

    /**
     * An empty builder sends last_check as "0"; otherwise the builder's text is sent unchanged. vc
     * is the CRC32 of the field values plus the channel code, concatenated in a fixed order. The
     * channel code is not posted itself, but changing any field, or the order of concatenation,
     * changes vc.
     */
    private List<BasicNameValuePair> getCheckRuleListPostData(String packageNames,StringBuilder builder) {

        String currentVersion = "0";
        if (builder.length()>0) {
        	currentVersion = builder.toString();
		}
        String maxVersion = String.valueOf(PictureRuleTransfer.PICTURE_RULE_ENGINE_VERSION);
        String uuid = NetDataUtils.getUUID(mContext);
        String cnl = ChannelInfo.CNL1_ID;
        // The timestamp is read once, so the posted tstamp and the checksummed value are
        // identical.
        String timeStamp = Long.toString(System.currentTimeMillis());
        String vc = packageNames + maxVersion + currentVersion + uuid + cnl + ChannelInfo.CNL1_CODE + timeStamp;
        byte[] postVCData = vc.getBytes();
        long postVC = NetDataUtils.CaculateCRC32(postVCData);

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("list", packageNames));
        postData.add(new BasicNameValuePair("max_version", maxVersion));
        postData.add(new BasicNameValuePair("last_check", currentVersion));
        postData.add(new BasicNameValuePair("uuid", uuid));
        postData.add(new BasicNameValuePair("cnl", cnl));
        postData.add(new BasicNameValuePair("tstamp", timeStamp));
        postData.add(new BasicNameValuePair("vc", Long.toString(postVC)));

        return postData;
    }

    /**
     * Builds a JSON array string, for example ["com.tencent.mm"] becomes the text
     * ["com.tencent.mm"] with quoted entries, which is both posted as list and checksummed.
     */
    private String getPackageNamesStr(List<String> packageList) {
        JSONArray packageArray = new JSONArray();
        for (String pkgName : packageList) {
            packageArray.put(pkgName);
        }
        return packageArray.toString();
    }


    /**
     * 获取更新列表
     * @param list  待查询的列表( package,  腾讯微信, com.tencent.mm)
     * @param builder 要返回的Version
     * @return  更新的规则列表
     */
    public List<PackageRule> getUpdateRuleList(List<String> list,StringBuilder builder) {
        List<PackageRule> packageRuleList = new ArrayList<PackageRule>();
        // Null or empty input returns an empty list without any network call.
        if (list==null || list.size()==0) {
        	return packageRuleList;
		}
        String packageNamesStr = getPackageNamesStr(list);

        List<BasicNameValuePair> postData = getCheckRuleListPostData(packageNamesStr,builder);

        ResponseData responseData = new ResponseData(ResponseData.INPUTSTREAM);
        int statusCode = mNetUtils.postDatas(PICTURE_RULE_LIST_URL, postData, responseData);


        // Any other status, or a null stream, also yields the empty list and leaves builder as the
        // caller passed it.
        if (statusCode ==HttpStatus.SC_OK) {
            InputStream contents = responseData.getContent();
            if (contents != null) {
                packageRuleList = PictureMatchRuleAnalysiser.getUpdatePackageRuleList(contents,builder);
            }
        }
        return packageRuleList;
    }
}
