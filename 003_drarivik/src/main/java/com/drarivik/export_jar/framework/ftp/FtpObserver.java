/*
 * Keeps an image index in step with an Apache FtpServer. After each successful CWD it records the
 * session's working directory. Relative STOR and DELE arguments are resolved against that
 * directory, and image files are added to or removed from the shared BitmapDecoder by their
 * relative path.
 */
package com.drarivik.export_jar.framework.ftp;

import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.media.BitmapDecoder;
import com.drarivik.export_jar.media.MediaUtil;

import java.io.IOException;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletContext;
import org.apache.ftpserver.ftplet.FtpletResult;

class FtpObserver extends DefaultFtplet {

    final CFtp owner;
    private String m_sCWD = "\\";

    FtpObserver(CFtp owner) {
        this.owner = owner;
    }

    /**
     * Runs after the server has replied, so the reply code shows whether the command took effect;
     * every branch returns the default result, which leaves the session's flow unchanged.
     */
    @Override
    public FtpletResult afterCommand(FtpSession session,
            FtpRequest request, FtpReply reply) throws FtpException, IOException {
        String m_sCommand = request.getCommand();
        String m_sArg = request.getArgument();
        int m_iCode = reply.getCode();
        String m_sMsg = reply.getMessage();

        if (m_sCommand.compareToIgnoreCase("CWD") == 0) {
            if (m_iCode == 250) {
                // Only a 250 reply means the directory changed. The new absolute path is cached
                // under the "CWD" attribute, which resolve reads later.
                session.setAttribute("CWD", session.getFileSystemView().getWorkingDirectory().getAbsolutePath());
            }
        } else if (m_sCommand.compareToIgnoreCase("STOR") == 0) {
            String path = m_sArg;
            // A path without a leading slash is relative to the client's current directory, so it
            // is joined to the cached one.
            if (!path.startsWith("/")) {
                path = resolve(session, path);
            }
            // 226 is the transfer-complete reply, so a failed upload leaves the decoder untouched.
            if (m_iCode == 226) {
                Logger.error("CFtp", "Store file " + path);
                String mimeType = MediaUtil.getMimeType(path);
                if (mimeType != null && mimeType.startsWith("image")) {
                    // The decoder gets the path only when getRelativePath yields one, so files it
                    // cannot map are skipped.
                    path = MediaUtil.getRelativePath(path);
                    if (path != null){
                        BitmapDecoder.getInstance().addFile(path);
                    }
                }
            }
        } else if (m_sCommand.compareToIgnoreCase("DELE") == 0) {
            String path = m_sArg;
            if (!path.startsWith("/")) {
                path = resolve(session, path);
            }
            // 250 confirms the removal, so only then is the file dropped from the decoder.
            if (m_iCode == 250) {
                Logger.debug("CFtp", "Delete file " + path);
                String mimeType = MediaUtil.getMimeType(path);
                if (mimeType != null && mimeType.startsWith("image")) {
                    path = MediaUtil.getRelativePath(path);
                    if (path != null) {
                        BitmapDecoder.getInstance().removeFile(path);
                        }
                    }
                }
        } else if (m_sCommand.compareToIgnoreCase("RNFR") == 0) {// 文件更改操作1
        } else if (m_sCommand.compareToIgnoreCase("RNTO") == 0) {// 文件更改操作1
        } else if (m_sCommand.compareToIgnoreCase("MFMT") == 0) {// 修改 修改时间操作
        } else if (m_sCommand.compareToIgnoreCase("RETR") == 0) {// 文件下载
        }

        return super.afterCommand(session, request, reply);
    }

    /**
     * For example, CWD "/DCIM" and name "a.jpg" give "/DCIM/a.jpg", while CWD "/" gives "/a.jpg"
     * without a doubled slash; with no CWD attribute yet, the root "/" is used.
     */
    private static String resolve(FtpSession session, String name) {
        Object cwd = session.getAttribute("CWD");
        String dir = cwd != null ? cwd.toString() : "/";
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    @Override
    public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
        return super.beforeCommand(session, request);
    }

    @Override
    public void destroy() {
        Logger.debug("CFtp", "ftp destory");
    }

    @Override
    public void init(FtpletContext ftpletContext) {
        Logger.debug("CFtp", "ftp init");
    }

    @Override
    public FtpletResult onConnect(FtpSession session) throws FtpException, IOException {
        return super.onConnect(session);
    }

    @Override
    public FtpletResult onDisconnect(FtpSession session) throws FtpException, IOException {
        return super.onDisconnect(session);
    }
}
