package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base for all models. Subclasses must set mModelType, and the input type stays Input_Unknown
 * until setInputType is called.
 */
public abstract class IDBModel {
	public enum ModelType {
		Model_AppCache, Model_DownloadApk, 
		Model_PushServiceID, Model_UpgradeApk,
		Model_AppReport, Model_PushRecord, Model_AppMD5, Model_AppAction,
		Model_AppRunStat, Model_SmsFunUse, Model_GameBox, Model_MediaTransfer,Model_TimeLineAd,
		Model_ScreenUnlockData;
	}

	public enum InputType {
		Input_Unknown, // 模型数据还没有从外部输入
		Input_From_Resource, // 模型数据从资源文件中加载
		Input_From_File, // 模型数据从磁盘文件中加载
		Input_From_Database // 模型数据从数据库中加载
	}

	public abstract void ReadDataFromStream(DataInputStream is)
			throws IOException;

	public abstract void WriteDataToStream(DataOutputStream os)
			throws IOException;

	public abstract void reset();

	public ModelType getModelType() {
		return mModelType;
	}

	protected ModelType mModelType;
	private InputType mInputType = InputType.Input_Unknown;

	public void setInputType(InputType type) {
		mInputType = type;
	}

	public InputType getInputType() {
		return mInputType;
	}
}
