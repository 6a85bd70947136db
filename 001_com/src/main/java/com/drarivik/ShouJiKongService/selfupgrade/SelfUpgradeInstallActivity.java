/*
 * Shows a blank, untitled activity that hands the downloaded APK to the system package installer
 * and then closes. onCreate cancels the upgrade notification, reads the APK path from
 * PreferenceStore and passes it to startInstallApk. That method first chmods the file and its
 * parent directories, then sends an ACTION_VIEW intent with the package-archive MIME type.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;

import java.io.File;
import java.io.IOException;

/****************************************************************************************
 * @ClassName: SelfUpgradeInstallActivity
 * @Description: 
 * 下载完成后调起安装界面
 *****************************************************************************************/
public class SelfUpgradeInstallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundDrawable(null);
		setContentView(layout);
		// 取消升级通知
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Only a notification that was posted with id 133256 is removed.
			notificationManager.cancel(133256);
		}

		String strApkPath = PreferenceStore.getApkPath();
		Logger.debug("SelfUpgrade", "SelfUpgradeInstallActivity->onCreate:::apkPath=" + strApkPath);

		startInstallApk(this,strApkPath);

		// Finishing right after the intent is sent keeps this activity off screen, while the
		// installer runs in its own new task.
		finish();
	}



    /**
     * 函数名称: startInstallApk
     * 功能说明: 安装下载好的APK.
     * 参数说明: context:调用该方法的Activity
     * 返回值  : boolean true:已尝试启动安装 false:启动安装时出错.
     */
    public static boolean startInstallApk(Context context, final String aimApkPath){
    	boolean installSuccess = false;  

    	elevatedPrivileges(aimApkPath);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// A plain path such as /sdcard/x/y.apk parses with a null scheme and becomes a file Uri; a
		// string that already has a scheme is used as is.
		Uri uri = Uri.parse(aimApkPath);
		if (uri.getScheme() == null) {
			uri = Uri.fromFile(new File(aimApkPath));
		}
		intent.setDataAndType(uri,"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// A null result means no installer handles the intent, so the method returns false
			// without throwing; true only means the start was attempted.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
				installSuccess = true;
			}
		} 
		catch (Exception e)  {
			installSuccess = false;
			Logger.logThrowable("SelfUpgrade", e);
		}
		return installSuccess;

    }
    


    private static void execAndWait(String command) throws IOException, InterruptedException
    {
    	Process process = Runtime.getRuntime().exec(command);
    	try {
    		// Waiting lets each chmod finish before the next one starts; destroy in finally
    		// releases the process even if the wait is interrupted.
    		process.waitFor();
    	} finally {
    		process.destroy();
    	}
    }

    /**
     * 函数名称: elevatedPrivileges
     * 功能说明: 提升安装文件及其上级目录的权限.
     * 参数说明: aimApkPath:安装文件路径
     * 返回值  : void.
     */
    private static void elevatedPrivileges(String aimApkPath)
    {
    	try 
    	{
    		File file = new File(aimApkPath);
    		// For /a/b/c/app.apk this is /a/b; the commands set /a/b, /a and /a/b/c to 755 and the
    		// file to 644. With a shallower path a parent is null, and the resulting exception is
    		// only logged.
    		File tmpFile = file.getParentFile().getParentFile();

    		String command="chmod 755 " + tmpFile.getAbsolutePath() + "";
    		execAndWait(command);
    		command="chmod 755 " + tmpFile.getParentFile().getAbsolutePath() + "";
    		execAndWait(command);
    		command="chmod 755 " + file.getParentFile().getAbsolutePath() + "";
    		execAndWait(command);
    		command="chmod 644 " + file.getAbsolutePath() + "";
    		execAndWait(command);
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
    }
}
