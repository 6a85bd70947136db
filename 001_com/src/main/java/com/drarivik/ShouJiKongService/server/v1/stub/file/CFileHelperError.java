package com.drarivik.ShouJiKongService.server.v1.stub.file;

public enum CFileHelperError
{

    /**
     * 完成
     */
    OKAY,

    /**
     * 未知错误
     */
    UNKNOW,
    /**
     * 错误的参数
     */
    BAD_ARGUMENT,

    /**
     * 空间不足
     */
    FILE_NO_SPACE,

    /**
     * 文件不存在
     */
    FILE_NOT_EXIST,

    /**
     * 文件是目录
     */
    FILE_IS_DIRECTORY,

    /**
     * 文件不可读
     */
    FILE_CAN_NOT_READ,

    /**
     * 文件不可写
     */
    FILE_CAN_NOT_WRITE,

}
