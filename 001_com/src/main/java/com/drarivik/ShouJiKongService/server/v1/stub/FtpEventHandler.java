/*
 * Hooks into the FTP server's command processing to log each command and keep the phone's image
 * index in step with FTP uploads and deletes. After a successful STOR or DELE on a file with an
 * image MIME type, the path is made absolute against the session's working directory. MediaUtil
 * then normalises that path, and it is passed to ImageManager2 as added or deleted. All other
 * commands are logged and passed on unchanged to DefaultFtplet.
 */
package com.drarivik.ShouJiKongService.server.v1.stub;

import android.util.Log;

import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletContext;
import org.apache.ftpserver.ftplet.FtpletResult;

final class FtpEventHandler extends DefaultFtplet {
	
	final CFtp ftp;
	/**
	 * Set from each successful CWD reply; it starts as a single backslash.
	 */
	private String currentDir = "\\";
	FtpEventHandler(CFtp st) {
		ftp = st;
	}
	
	
	@Override
	public FtpletResult beforeCommand(FtpSession session, FtpRequest request)
			throws FtpException, IOException {
		
		Log.e("CFtp",  "[beforeCommand] request[cmd:" + request.getCommand()
				+ ", arg:" + request.getArgument() +"]");
		return super.beforeCommand(session, request);
	}
	
	@Override
	public FtpletResult afterCommand(FtpSession session, FtpRequest request,
			FtpReply reply) throws FtpException, IOException {
		String command = request.getCommand();
		String argument = request.getArgument();
		int replyCode = reply.getCode();
		
		Log.e("CFtp", "[afterCommand] request[cmd:"+command+", arg:"+argument+"] reply[code:"+ replyCode
				+ ", msg:"+reply.getMessage()+"]");
		
		// Commands compare case-insensitively, so "stor" and "STOR" take the same branch; RNFR,
		// RNTO, RETR and MFMT are matched but do nothing.
		if(command.compareToIgnoreCase("CWD") == 0) {
			if(replyCode == 250) {
				currentDir = argument;
			}
		} else if(command.compareToIgnoreCase("STOR") == 0) {
			// Relative names are resolved against the session's working directory, which STOR
			// itself does not change, before the reply code is checked.
			if(!argument.startsWith("/"))
				argument = resolvePath(session, argument);
			
			// 226 is the transfer-complete reply, so failed or aborted uploads leave the image
			// index untouched.
			if(replyCode == 226) {
				Logger.debug("CFtp", "Store file " + argument);
				String mimeType = MediaUtil.getMimeType(argument);
				if(mimeType != null && mimeType.startsWith("image")) {
					String image = MediaUtil.normalizeSdcardPath(argument);
					if(image != null)
						ImageManager2.getInstance().onImageFileAdded(image);
				}
			}
		} else if(command.compareToIgnoreCase("DELE") == 0) {
			if(!argument.startsWith("/"))
				argument = resolvePath(session, argument);
			
			// 250 means the delete succeeded; a non-image file, or a path MediaUtil cannot
			// normalise, is skipped.
			if(replyCode == 250) {
				Logger.error("CFtp", "Delete file " + argument);
				String mimeType = MediaUtil.getMimeType(argument);
				if(mimeType != null && mimeType.startsWith("image")) {
					String image = MediaUtil.normalizeSdcardPath(argument);
					if(image != null)
						ImageManager2.getInstance().onImageFileDeleted(image);
				}
			}
		} else if(command.compareToIgnoreCase("RNFR") == 0) {
			
		} else if(command.compareToIgnoreCase("RNTO") == 0) {
			
		} else if(command.compareToIgnoreCase("RETR") == 0) {
			
		} else if(command.compareToIgnoreCase("MFMT") == 0) {
			
		}
		
		return super.afterCommand(session, request, reply);
	}
	
	private static String resolvePath(FtpSession session, String name) throws FtpException {
		String dir = session.getFileSystemView().getWorkingDirectory().getAbsolutePath();
		// Joins with exactly one slash: working directory "/DCIM" and name "a.jpg" give
		// "/DCIM/a.jpg", while "/" gives "/a.jpg".
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}
	
	@Override
	public void init(FtpletContext ftpletContext) throws FtpException {
		Logger.error("CFtp",  "ftp init");
		
	}

	@Override
	public void destroy() {
		Logger.error("CFtp",  "ftp destory");
	}

	@Override
	public FtpletResult onConnect(FtpSession session) throws FtpException,
			IOException {
		return super.onConnect(session);
	}

	@Override
	public FtpletResult onDisconnect(FtpSession session) throws FtpException,
			IOException {
		return super.onDisconnect(session);
	}

	
}
