package com.drarivik.ShouJiKongService.core.media;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.common.utils.LogUtils;
import com.drarivik.common.utils.SocketUtils;

public class FileTransfer {

    private static final String TAG = FileTransfer.class.getSimpleName();

    private static FileTransfer INSTANCE = new FileTransfer();

    public static FileTransfer getInstance() {
        return INSTANCE;
    }

    private File sourceFile = null;
    private File destFile = null;
    private File destParent = null;

    /**
     * 处理连接
     * @param acceptedSocket
     */
    public final boolean handleConnection(Socket acceptedSocket) {

        boolean ret = false;

        try {
            TransferTask task = new TransferTask();
            SocketPack pack = new SocketPack();
            final int HEADER_SIZE = SocketPack.getHeaderSize();
            InputStream inStream = acceptedSocket.getInputStream();
            byte[] buffer = new byte[8192];

            while (true) {
                int readLength = 0;
                readLength = SocketUtils.readFromSocket(acceptedSocket, pack.getBuffer(), 32);

                pack.parseHeader();
                if (-1 == readLength) {

                    sendResponse(acceptedSocket, 0);

                    continue;
                } else if (32 != readLength) {
                    break;
                } else {

                    pack.parseHeader();
                    final int bufferSize = pack.getWord4();

                    if (-1 == bufferSize) break;

                    byte[] buffer2 = new byte[bufferSize];
                    SocketUtils.readFromSocket(acceptedSocket, buffer2, bufferSize);

                    pack.setRecvData(buffer2);

                    int cmdWord = pack.getWord2();

                    if (0x5001 == cmdWord) //demo status
                    {

                        byte[] data = new byte[SocketPack.maxDataSize];
                        pack.copyBodyTo(data);
                        //only one demo status command com from client
                        String info = com.drarivik.ShouJiKongService.server.v1.SocketUtils.readUnicode(data, pack.getWord4());

                        int pos1 = info.indexOf(';');
                        int pos2 = info.lastIndexOf(';');

                        String length = info.substring(0, pos1);
                        String sequence = info.substring(pos1 + 1, pos2);
                        String fileName = info.substring(pos2 + 1);

                        fileName = fileName.replace('\\', '/');

                        int dirPos = fileName.lastIndexOf('/');
                        String dirName = fileName.substring(0, dirPos + 1);

                        task.length = Integer.valueOf(length);
                        task.sequence = Integer.valueOf(sequence);
                        final String storageRoot = Environment.getExternalStorageDirectory().getPath();
                        task.dirPath = storageRoot + dirName;
                        task.filePath = storageRoot + fileName;

                        if (!isWithinDirectory(storageRoot, task.dirPath)
                                || !isWithinDirectory(storageRoot, task.filePath)) {
                            throw new IOException("File path outside storage: " + fileName);
                        }

                        ensureDirectory(task.dirPath);

                        //如果原路径文件存在，则替换
                        File imageFile = new File(task.filePath);
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        else{
                            imageFile.delete();
                            imageFile.createNewFile();
                        }

                    } else if (0x5003 == cmdWord) // end command
                    {
                        break;
                    }

                    // begin write file
                    int toReadLength = 0;
                    readLength = 0;

                    File file = new File(task.filePath);
                    RandomAccessFile raFile = new RandomAccessFile(file, "rw");
                    try {
                    toReadLength = task.length;
                    while (toReadLength > 0) {
                        if (toReadLength > 8192) {
                            readLength = inStream.read(buffer, 0, 8192);
                        } else {
                            readLength = inStream.read(buffer, 0, toReadLength);
                        }
                        if (-1 == readLength) {
                            // 读取失败应该直接退出才对...
                            readLength = 0;
                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                            }
                            throw new IOException("Stream ended before file was complete");

                        } else {
                            toReadLength -= readLength;
                            raFile.write(buffer, 0, readLength);
                            raFile.skipBytes(readLength);
                        }
                    }
                    } finally {
                        raFile.close();
                    }
                    pack.clear();
                    //end len scope

                    //send response to client
                    sendResponse(acceptedSocket, 1);
                }
            }

            buffer = null;
            System.gc();

            if (null != inStream) {
                inStream.close();
            }

            inStream = null;
            ret = true;


        } catch (Exception ex) {
            LogUtils.Logger.logException(TAG, ex);
        }

        return ret;
    }

    /**
     * 删除文件夹下的文件夹及其文件(包括隐藏)
     * @param directory
     * @return
     */
    public static boolean deleteRecursively(final String directory) {
        boolean ret = false;
        try {
            if (null != directory && directory.length() > 0) {
                LogUtils.Logger.debug(TAG, "[Delete] path => " + directory);
                final File file = new File(directory);
                if (file.exists()) { // 如果检验文件存在
                    if (file.isDirectory()) { // 如果是目录
                        File[] files = file.listFiles(); // 获取文件和目录列表
                        if (null != files) {
                            for (File item : files) {
                                if (null != item) {
                                    if (item.isDirectory()) { // 如果是目录则递归删除
                                        deleteRecursively(item.getPath());
                                    } else {
                                        item.delete();
                                    }
                                }
                            }
                            // 循环删除检查是否删除干净
                            if (null == (files = file.listFiles()) || files.length == 0) {
                                file.delete();
                                ret = true;
                                LogUtils.Logger.debug(TAG, "[Delete] delete directory successfully");
                            } else {
                                LogUtils.Logger.warn(TAG, "[Delete] Failed to delete files in directory");
                            }
                        }
                    } else { // 如果不是目录则直接删除
                        LogUtils.Logger.debug(TAG, "[Delete] File deleted");
                        ret = file.delete();
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return ret;
    }

    /**
     * 移动文件
     * @param sourceFilePath
     * @param destFilePath
     * @return
     */
    public final boolean moveFile(String sourceFilePath, String destFilePath) {

        boolean isSuccess = false;

        sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists()
                || !sourceFile.canWrite()) {
            // 不存在或者不能修改,直接返回
            return isSuccess;
        }
        destFile = new File(destFilePath);
        destParent = destFile.getParentFile();
        if (!destFile.exists() && (destParent.exists() || destParent.mkdirs())) {
            isSuccess = sourceFile.renameTo(destFile);
        }
        return isSuccess;
    }

    public static boolean deleteIfEmpty(String sourceDirectory) {
        boolean ret = true;
        //delete directory if empty after delete files.
        File dirFile = new File(sourceDirectory);
        File[] files = dirFile.listFiles();
        if (files == null || files.length == 0) {
            files = null;
            dirFile.delete();
            ret = false;
        }
        return ret;
    }

    /**
     * 向客户端发送平台执行信息
     * @param socket 客户端连接
     * @throws IOException 
     */
    private static void sendResponse(Socket socket, int opResult) throws IOException {

        byte[] sndBuffer = new byte[64];
        int offset = 0;

        final String text = "is_ok";

        final int bytesSize = com.drarivik.ShouJiKongService.server.v1.SocketUtils.writeUnicodeFixed(sndBuffer, offset, 32, text);
        offset += bytesSize;

        offset += com.drarivik.ShouJiKongService.server.v1.SocketUtils.writeIntLittleEndian(sndBuffer, offset, 0);
        final int resultSize = com.drarivik.ShouJiKongService.server.v1.SocketUtils.writeIntLittleEndian(sndBuffer, offset, opResult);
        offset += resultSize;

        final int content_length = offset;

        int cmdNumber = 0x5001;

        offset = 0;
        offset += bytesSize;

        // the int right after the text is overwritten with the size of the result field
        com.drarivik.ShouJiKongService.server.v1.SocketUtils.writeIntLittleEndian(sndBuffer, offset, resultSize);

        SocketPack pack = new SocketPack();
        pack.setWord2(cmdNumber);
        pack.setWord4(content_length);

        byte[] headerbuffer = pack.buildBuffer();
        final int HEADER_SIZE = SocketPack.getHeaderSize();
        SocketUtils.writeToSocket(socket, headerbuffer, HEADER_SIZE);
        SocketUtils.writeToSocket(socket, sndBuffer, content_length);
    }

    private static boolean isWithinDirectory(String baseDir, String path) throws IOException {
        final String base = new File(baseDir).getCanonicalPath();
        final String target = new File(path).getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private synchronized boolean ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? true : dir.mkdirs();
    }

}
