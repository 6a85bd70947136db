package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.ExamResultBean;

/**
 * 类名称：ExamListener  
 * 类描述：体检监听器，会在体检过程中返回体检中的信息
 */
public interface ExamListener {

	
	/**
	 * 
	 * 描述：当体检开始时调用
	 */
	public void onExamStart();
	
	/**
	 * 
	 * 描述：当体检进度发生时调用
	 * @param info
	 */
	public void onExamProgress(ExamInfo info);
	
	/**
	 * 
	 * 描述：当体检被停止时调用
	 */
	public void onExamStop(ExamResultBean result);
	
	
	/**
	 * 
	 * 描述：当体检正常完成时调用
	 */
	public void onExamFinish(ExamResultBean result);

	/**
	 * 
	 * 描述：当体检出错时调用
	 * @param result
	 */
	void onError(ExamResultBean result);
	
}
