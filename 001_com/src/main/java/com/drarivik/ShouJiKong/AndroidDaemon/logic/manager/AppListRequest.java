/*
 * Posts a package list and turns the JSON reply into upgrade entries for those packages. A caller
 * sets the package list with setPackages and then calls post, which stores the body for getBody
 * and hands the task to send2 with a sequence number. The reply reaches handleResponse, which
 * passes the stored packages and the reply text to parseAppList. The result is a list of
 * single-entry lists, one for each package that the reply describes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UrlConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListRequest extends HttpTask {
	private String mPostData = null;
	/**
	 * Packages whose names are looked up as keys in the reply. They must be set before the reply
	 * is handled, because parseAppList iterates over them.
	 */
	private ArrayList<AppInfo> mPackages = null;
	
	/**
	 * The body is stored before send2 so that getBody can return it. UpgradeManager later uses seq
	 * to match the reply to its queued task.
	 */
	public void post(ResponseListener listener, int seq, String data) {
		mPostData = data;
		send2(listener, false, seq, null);
	}
	
	
	@Override
	public String getUrl() {
		return notifyStart();
	}

	@Override
	public String getBody() {
		return mPostData;
	}

	@Override
	public int getResponseType() {
		return 1;
	}

	@Override
	public int getMethod() {
		return 1;
	}
	
	@Override
	public int getConnectTimeout() {
		return 30000;
	}

	@Override
	public int getReadTimeout() {
		return 30000;
	}
	
	/**
	 * The URL is the configured CDN API path with a fixed file name appended. It is rebuilt on
	 * every getUrl call.
	 */
	private String notifyStart() {
		String notify = UrlConfig.cdnApiPath
				+ "apkListNewPatchWithSjzs.json";
		return notify;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public Object handleResponse(Response response, boolean cached) {
		Object output = null;
		if (cached) {
			final String jsonData = response.getStringData();
			if (jsonData == null) {
				Logger.debug("HttpManager", "data is error!:",
						response.getStringData());
				output = null;
			} else {
				ArrayList<ArrayList<AppScanResult>> result = parseAppList(jsonData, mPackages);
				output = result;
			}
		}
		return output;
	}
	
	public void setPackages(ArrayList<AppInfo> packages) {
		mPackages = packages;
	}
	
	/**
	 * Each package name is used as a key into the reply's data object. For example, with packages
	 * a, b and c and data holding only a and c, the result has two inner lists, for a and then c,
	 * so outer indices need not match package indices.
	 */
	public ArrayList<ArrayList<AppScanResult>> parseAppList(
			String jsonData, ArrayList<AppInfo> packages) {

		ArrayList<ArrayList<AppScanResult>> aList = new ArrayList<ArrayList<AppScanResult>>();
		JSONObject data = null;
		try {
			JSONObject json = new JSONObject(jsonData);
			// A data object that is missing or JSON null is logged, and the method returns an
			// empty list.
			if (!json.isNull("data")) {
				data = json.getJSONObject("data");
			}
			if (data == null) {
				Logger.error("HttpManager", "not data:" + jsonData);
			} else {
				for (int i = 0; i < packages.size(); i++) {
					ArrayList<AppScanResult> apps = new ArrayList<AppScanResult>();
					String pkname = packages.get(i).getPkname();
					if (data.isNull(pkname)) {
						continue;
					}
					JSONObject item = data.getJSONObject(pkname);
					AppScanResult app = new AppScanResult();
					if (!item.isNull("pkname")) {
						app.setPkname(item.getString("pkname"));
					}
					String apkname = app.getPkname();
					// An entry without pkname, or one whose pkname differs from its key, is
					// dropped.
					if (apkname == null || !pkname.equals(apkname)) {
						continue;
					}
					if (!item.isNull("id")) {
						app.setId(item.getInt("id"));
					}
					if (!item.isNull("name")) {
						app.setName(item.getString("name"));
					}
					if (!item.isNull("lastUpdateTime")) {
						app.setLastUpdateTime(item.getString("lastUpdateTime"));
					}
					if (!item.isNull("version")) {
						app.setVersion(item.getString("version"));
					}
					if (!item.isNull("catalog")) {
						// catalog and minsdkversion are narrowed to short.
						app.setCatalog((short) item.getInt("catalog"));
					}
					if (!item.isNull("size")) {
						app.setSize(item.getInt("size"));
					}
					if (!item.isNull("downloadUrl")) {
						app.setDownloadUrl(item.getString("downloadUrl"));
					}
					if (!item.isNull("logoUrl")) {
						app.setLogoUrl(item.getString("logoUrl"));
					}
					if (!item.isNull("updateInfo")) {
						app.setUpdateInfo(item.getString("updateInfo"));
					}

					if (!item.isNull("minsdkversion")) {
						app.setMinsdkversion((short) item.getInt("minsdkversion"));
					}

					if (!item.isNull("versionCode")) {
						app.setVersionCode(item.getLong("versionCode"));
					}

					if (!item.isNull("signatureSha1")) {
						app.setSignatureSha1(item.getString("signatureSha1"));
					}
					if (!item.isNull("officialSigSha1")) {
						app.setOfficialSigSha1(item.getString("officialSigSha1"));
					}
					if (!item.isNull("downloadRank")) {
						app.setDownloadRank(item.getInt("downloadRank"));
					}
					if (!item.isNull("marketName")) {
						app.setMarketName(item.getString("marketName"));
					}
					if (!item.isNull("patchLoadUrl")) {
						// The patch path is stored with a fixed download prefix in front of it.
						app.setPatchLoadUrl("http://download.example/patch/" + item.getString("patchLoadUrl"));
					}

					if (!item.isNull("patchSize")) {
						app.setPatchSize(item.getInt("patchSize"));
					}

					if (!item.isNull("fromMd5")) {
						app.setFromMD5(item.getString("fromMd5"));
					}
					if (!item.isNull("fromSize")) {
						app.setOldSize(item.getInt("fromSize"));
					}
					if (!item.isNull("maxPatchSize")) {
						app.setMaxPatchSize(item.getInt("maxPatchSize"));
					}
					if (!item.isNull("descreption")) {
						app.setShortDescription(item.getString("descreption"));
					}
					if (!item.isNull("subCatalog")) {
						app.setSubCatalog(item.getInt("subCatalog"));
					}
					
					
					//保存maxPatchSize
					AppConfig.setMaxPatchSize(app.getMaxPatchSize());
					

					if (!item.isNull("marketAppId")) {
						app.setmMarketAppId(item.getInt("marketAppId"));
					}

					// AppConfig's max patch size is written for every accepted entry, so after the
					// loop it holds the value from the last one.
					apps.add(app);
					aList.add(apps);
				}
			}

		} catch (JSONException e) {
			// Any malformed field ends the loop, but entries parsed before it are still returned.
			Logger.error("HttpManager", "JSON exception:" + jsonData);
		}

		return aList;
	}
}
