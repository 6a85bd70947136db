package com.drarivik.ShouJiKongService.core.media;

final class TransferTask {

    int length = 0;

    int sequence = 0;

    String dirPath = null;

    String filePath = null;

}
