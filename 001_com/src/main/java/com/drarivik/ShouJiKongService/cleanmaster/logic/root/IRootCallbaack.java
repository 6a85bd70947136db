/*
 * Declares the contract for privileged device operations: checking and deleting files, clearing an
 * app's cache, force-stopping packages, running shell commands with or without captured output,
 * detecting and acquiring root, and installing an APK through the package manager with an install
 * observer.
 */
package com.drarivik.ShouJiKongService.cleanmaster.logic.root;

import android.content.pm.IPackageInstallObserver;

import java.util.ArrayList;

public interface IRootCallbaack {
	public boolean isFileExist(String path); 
	
	public boolean deleteFile(String path); 
	
	public boolean deleteFiles(String path); 
	
	public void deleteApplicationCacheFiles(String packageName); 
	
	/**
	 * 强行停止进程
	 * @param name 包名
	 */
	public boolean forceStopPackage(String name); 
	
	public boolean execCmd(final String command); 
	
	/**
	 * 运行命令
	 * @param cmd 命令
	 * @return 包含结果的字符数组
	 */
	public String[] rootcmdwithres(String cmd); 
	
	public int execsh(String cmd,ArrayList<String> result); 
	
	public boolean IsMobileRoot(); 
	
	public boolean checkRoot(); 
	
	/**
	 * Takes an OnRootListener, whose ROOT_S and ROOT_F constants are the codes it defines for
	 * reporting the outcome.
	 */
	public boolean enterRoot(OnRootListener instenace); 
	
	
	public boolean isGetRoot(); 
	/**
	 * 使用PackageManager的方式安装apk
	 * @param path apk路径
	 * @param packageInstallObserver 监听器
	 */
	public boolean installByPackageManager(String path,IPackageInstallObserver packageInstallObserver);
}
