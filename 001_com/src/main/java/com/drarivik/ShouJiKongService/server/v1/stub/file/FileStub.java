package com.drarivik.ShouJiKongService.server.v1.stub.file;

import android.os.StatFs;

import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileStub {
    public static final boolean prepareReceive(final Socket socket, final SocketPack sp) {
        if ((null != socket) && (null != sp)) {
            boolean okay = false;
            byte[] body = new byte[sp.getWord4()];
            sp.copyBodyTo(body);

            try {
                String jsonString = new String(body, "utf-8");
                JSONObject json = new JSONObject(jsonString);
                File outFile = new File(json.getString("strFilePath"));
                long needSpace = json.getInt("nFileSize");

                // 获取文件信息
                if (null != socket) {
                    File outDir = new File(outFile.getParent());
                    // 创建目录
                    if (!outDir.exists() && !outDir.mkdirs()) {
                        byte[] faikPacket = CFileHelper.packWithText(CFileHelper.FAIK_TAG,
                                "create directory fail");
                        SocketUtils.writeBytes(socket, faikPacket, faikPacket.length);
                    } else {
                        // 计算空间是否足够
                        StatFs fs = new StatFs(outDir.getPath());
                        long free = (long) fs.getBlockSize() * fs.getAvailableBlocks();

                        if (!outDir.canWrite()) /* 无写权限 */
                        {
                            byte[] faikPacket = CFileHelper.packWithText(CFileHelper.FAIK_TAG,
                                    "file can not write");
                            SocketUtils.writeBytes(socket, faikPacket, faikPacket.length);
                        } else if (needSpace >= free) {
                            byte[] faikPacket = CFileHelper.packWithText(CFileHelper.FAIK_TAG,
                                    "no space");
                            SocketUtils.writeBytes(socket, faikPacket, faikPacket.length);
                        } else {
                            okay = true;
                            /* 返回OK */
                            byte[] okPacket = CFileHelper.withEmptyLength(CFileHelper.OKAY_TAG);
                            SocketUtils.writeBytes(socket, okPacket, okPacket.length);
                        }
                    }
                }

                if (okay) {
                    okay = receiveFileData(socket, outFile);
                }

            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static final boolean prepareSend(final Socket socket, final SocketPack sp) {
        if ((null != socket) && (null != sp)) {
            boolean okay = false;
            byte[] body = new byte[sp.getWord4()];
            sp.copyBodyTo(body);

            try {
                String jsonString = new String(body, "utf-8");
                JSONObject json = new JSONObject(jsonString);
                File outFile = new File(json.getString("strFilePath"));

                // 获取文件信息
                if (null != socket) {
                    if (!outFile.exists()) {
                        byte[] faikPacket = CFileHelper.packWithText(CFileHelper.FAIK_TAG,
                                "file not exist");
                        SocketUtils.writeBytes(socket, faikPacket, faikPacket.length);
                    } else if (outFile.isDirectory()) {
                        byte[] faikPacket = CFileHelper.packWithText(CFileHelper.FAIK_TAG,
                                "file is directory");
                        SocketUtils.writeBytes(socket, faikPacket, faikPacket.length);
                    } else {
                        okay = true;
                        /* 返回OK */
                        byte[] okPacket = CFileHelper.withEmptyLength(CFileHelper.OKAY_TAG);
                        SocketUtils.writeBytes(socket, okPacket, okPacket.length);
                    }
                }

                if (okay) {
                    okay = sendFileData(socket, outFile);
                }

            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 查询状态
     */
    public static final boolean queryStat(final Socket socket, final SocketPack sp) {
        if ((null != socket) && (null != sp)) {
            CFileHelperError errorType = CFileHelperError.UNKNOW;
            byte[] packet = new byte[8];

            try {
                SocketUtils.receiveBytes(socket, packet, packet.length);

                if (CFileHelper.matchesTag(CFileHelper.STAT_TAG, packet)) {
                    int nameLength = CFileHelper.readLength(packet);
                    byte[] pathBytes = new byte[nameLength];

                    SocketUtils.receiveBytes(socket, pathBytes, nameLength);

                    String outPath = new String(pathBytes, "ISO-8859-1");
                    // 获取文件信息
                    if (!new File(outPath).exists()) {
                        errorType = CFileHelperError.FILE_NOT_EXIST;
                    } else {
                        errorType = CFileHelperError.OKAY;
                    }

                    byte[] statPacket;

                    if (CFileHelperError.OKAY == errorType) {
                        File outFile = new File(outPath);
                        int time = (int) (outFile.lastModified() / 1000);
                        int length = (int) outFile.length();

                        statPacket = CFileHelper.buildStatPacket(CFileHelper.OKAY_TAG, length, time);
                    } else {
                        statPacket = CFileHelper.buildStatPacket(CFileHelper.OKAY_TAG, 0, 0);
                    }

                    if (null != statPacket) {
                        SocketUtils.writeBytes(socket, statPacket, statPacket.length);
                    }
                }
            } catch (IOException e1) {
                errorType = CFileHelperError.UNKNOW;
            }
        }

        return false;
    }

    /*
     * 接收文件数据
     */
    private static final boolean receiveFileData(final Socket socket, final File outFile)
            throws IOException {
        boolean okay = false;
        if ((null != socket) && (null != outFile)) {
            byte[] headTag = new byte[8];
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(outFile);
            } catch (final IOException e) {
                byte[] faikPacket = CFileHelper.packWithPayload(CFileHelper.FAIK_TAG, e.toString()
                        .getBytes());

                SocketUtils.writeBytes(socket, faikPacket, faikPacket.length);
                return false;
            }

            try {
                byte[] buffer = new byte[1024 * 64];
                while (true) {
                    SocketUtils.receiveBytes(socket, headTag, headTag.length);
                    if (CFileHelper.matchesTag(headTag, CFileHelper.DONE_TAG)) {
                        break; /* 跳出循环 */
                    }
                    if (CFileHelper.matchesTag(headTag, CFileHelper.DATA_TAG)) {
                        int size = CFileHelper.readLength(headTag);
                        SocketUtils.receiveBytes(socket, buffer, size);
                        fos.write(buffer, 0, size);
                    } else {
                        break;
                    }
                }
                fos.flush();
                okay = true;

                // 返回OK
                byte[] okPacket = CFileHelper.withEmptyLength(CFileHelper.OKAY_TAG);

                SocketUtils.writeBytes(socket, okPacket, okPacket.length);
            } catch (final IOException ioe) {
                byte[] faikPacket = CFileHelper.packWithPayload(CFileHelper.FAIK_TAG, ioe
                        .toString().getBytes());

                SocketUtils.writeBytes(socket, faikPacket, faikPacket.length);
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }

        return okay;
    }

    /**
     * 发送文件数据
     */
    private static final boolean sendFileData(final Socket socket, final File outFile)
            throws IOException {
        boolean okay = false;
        if ((null != socket) && (null != outFile)) {
            byte[] packet = new byte[8 + 1024 * 64];
            FileInputStream fis = null;

            System.arraycopy(CFileHelper.DATA_TAG, 0, packet, 0, CFileHelper.DATA_TAG.length);
            try {
                fis = new FileInputStream(outFile);
                int length;
                while (true) {
                    /* 注意，要留出4字节装长度 */
                    length = fis.read(packet, 8, 1024 * 64);
                    if (-1 != length) {
                        CFileHelper.writeInt(length, 4, packet);
                        length += 8;
                        SocketUtils.writeBytes(socket, packet, length);
                    } else {
                        break;
                    }
                }
            } catch (final UnsupportedEncodingException e) {
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            okay = true;
            /* 返回DONE */
            packet = CFileHelper.withEmptyLength(CFileHelper.DONE_TAG);

            SocketUtils.writeBytes(socket, packet, packet.length);
        }

        return okay;
    }

}
