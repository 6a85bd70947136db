package com.drarivik.common.db.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 模型库基类
 *
 *
 */
public abstract class IDBModel {

    public enum ModelType {
        Model_AppCache,
        Model_DownloadApk,
        Model_PushServiceID,
        Model_UpgradeApk,
        Model_AppReport,
        Model_PushRecord,
        Model_AppMD5,
        Model_AppAction,
        Model_AppRunStat,
        Model_SmsFunUse,
        Model_PushMessageID
    }

    public enum InputType {
        Input_Unknown, // 未初始化
        Input_From_Resource, // 从resource加载
        Input_From_File, // 数据从本地文件加载
        Input_From_Database
        // 数据从数据库读取
    }

    /**
     * Subclasses set this in their constructor; ModelManager chooses the file path by it.
     */
    protected ModelType modelType;
    /**
     * Stays Input_Unknown until setInputType is called, and ModelManager.save refuses a model in
     * this state.
     */
    private InputType inputType = InputType.Input_Unknown;

    public final ModelType getModelType() {
        return modelType;
    }

    public final void setInputType(InputType type) {
        this.inputType = type;
    }

    public final InputType getInputType() {
        return inputType;
    }

    public abstract void readFrom(DataInputStream dis) throws IOException;

    /**
     * ModelManager.load calls this before readFrom, so it must restore every field that readFrom
     * fills.
     */
    public abstract void reset();

    public abstract void writeTo(DataOutputStream dos) throws IOException;

}
