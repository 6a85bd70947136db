/*
 * Static helpers for the local file system: recursive delete and copy, size and count of directory
 * trees, checks that a path is an existing file or directory, text edits on paths around
 * separators and extensions, and trimming of an oversized log file. Directory trees are walked
 * with an explicit stack when deleting and by recursion when copying, sizing and counting.
 * pathAppend builds on pathAddBackslash, and pathAddExtension builds on addExtension. The copy
 * helpers report 1 for success and 0 for failure instead of throwing.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PathUtil {

	/**
	 * 
	 * @param dir
	 *            目录路径
	 * @return true : 删除成功, false : 删除失败
	 */
	public static boolean deleteDir(final File dir) {
		// Stays true for a null or missing dir, so those cases count as success.
		boolean bRet = true;

		if (null != dir && dir.exists()) {
			Stack<File> filters = new Stack<File>();
			filters.push(dir);

			try {
				// 删除失败时停止, 否则删不掉的文件会使目录被反复入栈
				while (!filters.isEmpty() && bRet) {
					// A directory that still has children is pushed back beneath them, so it is
					// popped again only after they are gone. Example: for dir holding a and b, the
					// stack becomes [dir, dir, a, b]; b and a are deleted, then dir is listed as
					// empty and deleted.
					File item = filters.pop();

					if (null != item) {
						if (item.isFile()) {
							// 说明是文件
							if (!item.delete()) {
								bRet = false;
							}

						} else {
							// 说明是文件夹
							File[] files = item.listFiles();
							// listFiles returns null on an I/O error, and that case is treated
							// like an empty directory, so a delete is attempted.
							if (null == files || files.length == 0) {
								// 没文件了，可以删除文件夹了
								if (!item.delete()) {
									bRet = false;
								}

							} else {
								// 有文件，将其入栈后，子文件入栈
								filters.push(item);
								for (File file : files) {
									filters.push(file);
								}
							}
						}
					}
				}

			} catch (Exception e) {
				// Any exception ends the walk and reports failure; entries already deleted stay
				// deleted.
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * 
	 * @param oldPath
	 *            要复制的文件路径
	 * @param newPath
	 *            复制完毕后，文件所在目的地文件夹
	 * @return 返回copy子文件的结果
	 */
	public static int copyDir(String oldPath, String newPath) {
		// Starts at 1, so an empty or unlistable source directory counts as a successful copy.
		int Result = 1;

		File theCopiedDir = new File(newPath);
		// The destination is created with any missing parents; if it can't be made, nothing is
		// copied and 1 is still returned.
		if (theCopiedDir.exists() || theCopiedDir.mkdirs()) {
			try {
				File[] files = new File(oldPath).listFiles();
				if (files != null) {
					for (File file : files) {
						String aFilePath = file.toString();
						// Entries whose path ends in ".000000" are skipped, whether they are files
						// or directories.
						if (!aFilePath.endsWith(".000000")) {
							if (file.isFile()) {
								String srcPath = aFilePath;
								String dictPath = newPath + "/"
										+ file.getName().toString();

								// The first failing file stops the whole copy and its result, 0,
								// is returned; files copied before it stay at the destination.
								Result = copyFile(srcPath, dictPath);
								if (Result != 1) {
									return Result;
								}
							} else {
								String srcPath = aFilePath;
								// The subdirectory name is the text after the last "/", so
								// "/a/b/sub" is copied to newPath + "/sub".
								String dictPath = newPath
										+ "/"
										+ aFilePath.substring(
												aFilePath.lastIndexOf("/") + 1,
												aFilePath.length());
								Result = copyDir(srcPath, dictPath);
								if (Result != 1) {
									return Result;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception anywhere in the walk, nested calls included, gives 0.
				return 0;
			}
		}
		return Result;
	}

	/**
	 * Copies bytes through a 1 KB buffer, overwriting dictPath if it exists; it returns 1 on
	 * success and 0 on any exception, a missing source included.
	 */
	public static int copyFile(String srcPath, String dictPath) {
		int Result = 0;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcPath);
			fos = new FileOutputStream(dictPath);
			int count = 0;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, which ends the loop.
			while ((count = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();

			Result = 1;
		} catch (Exception e) {
			Result = 0;
		} finally {
			// Close errors are swallowed so they can't change the result already set.
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}

		return Result;
	}

	/**
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 获取文件的最后一次修改时间
	 */
	public static long getLastModifyTime(String filePath) {
		// File.lastModified returns 0 when the file doesn't exist or on an I/O error.
		File SDFile = new File(filePath);
		return SDFile.lastModified();
	}

	/**
	 * 
	 * @param filePath
	 * @return 文件大小，如果是文件夹，返回文件夹下所有文件总大小
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);

		if (file.isDirectory()) {
			// 文件夹，求文件夹下所有文件总大小
			return getDirSize(file);
		} else {
			// A missing path gives length 0.
			return file.length();
		}
	}

	/**
	 * 
	 * @param dir
	 * @return 目录下所有文件的总大小
	 */
	public static long getDirSize(File dir) {
		// Only file lengths are added; directory entries add nothing themselves, and an unlistable
		// subdirectory adds 0.
		long Result = 0;

		File[] files = dir.listFiles();

		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// 如果是子文件夹
					Result += getDirSize(file);

				} else {
					// 文件
					Result += file.length();
				}
			}
		}

		return Result;
	}

	/**
	 * 
	 * @param filePath 文件路径
	 * @return 返回文件个数
	 */
	public static int getFileCount(String filePath) {
		// A path that is not a directory counts as 1, even when nothing exists there.
		File file = new File(filePath);

		if (file.isDirectory()) {
			// 是文件夹，统计文件夹中的总文件个数
			return getDirFileCount(file);
		} else {
			// 是文件
			return 1;
		}
	}

	/**
	 * 获取给定目录中包含的所有文件个数
	 */
	public static int getDirFileCount(File dir) {
		// Counts only non-directory entries, so an empty directory tree gives 0.
		int Result = 0;

		File[] files = dir.listFiles();

		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// 如果是子文件夹
					Result += getDirFileCount(file);

				} else {
					// 文件
					Result += 1;
				}
			}
		}

		return Result;
	}

	/**
	 * 验证该文件是否存在且为文件
	 * 
	 * @param filePath
	 * @return 有效的文件:返回File, 无效文件:返回null
	 */
	public static File checkFile(String filePath) {
		File file = null;
		// A null or empty path gives null without touching the disk.
		if (!TextUtils.isEmpty(filePath)) {
			file = new File(filePath);
			if (!file.exists() || !file.isFile()) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * 验证该目录是否存在且为目录
	 * 
	 * @param dirPath
	 * @return 有效的目录:返回File, 无效目录:返回null
	 */
	public static File checkDir(String dirPath) {
		File file = null;
		if (!TextUtils.isEmpty(dirPath)) {
			file = new File(dirPath);
			if (!file.exists() || !file.isDirectory()) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * 验证给定path末尾是否是斜线, 如果不是, 则加上
	 * 
	 * @param filePath
	 * @return
	 */
	public static String pathAddBackslash(String filePath) {
		// A null or empty path becomes just the separator, so "" gives "/" and "a/b" gives "a/b/".
		if (Miscellaneous.isEmpty(filePath)) {
			filePath = File.separator;
		} else if (filePath.charAt(filePath.length() - 1) != File.separatorChar) {
			filePath += File.separatorChar;
		}

		return filePath;
	}

	/**
	 * 验证给定path末尾是否是斜线, 如果是, 则去掉
	 * 
	 * @param filePath
	 * @return
	 */
	public static String pathRemoveBackslash(String filePath) {
		// The length check keeps a lone "/" as it is; only one trailing separator is removed, so
		// "a/b/" gives "a/b" and "a//" gives "a/".
		if (!Miscellaneous.isEmpty(filePath) && filePath.length() != 1
				&& filePath.charAt(filePath.length() - 1) == File.separatorChar) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}

		return filePath;
	}

	/**
	 * 从文件路径中提取文件名
	 * 
	 * @param filePath
	 * @return
	 */
	public static String pathFindFileName(String filePath) {
		if (!Miscellaneous.isEmpty(filePath)) {
			// With no separator, lastIndexOf gives -1 and the whole string is kept; "a/b.jpg"
			// gives "b.jpg" and "a/" gives "".
			filePath = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
		} else {
			filePath = "";
		}

		return filePath;
	}

	/**
	 * 从文件路径中去掉文件名
	 * 
	 * @param filePath
	 * @return
	 */
	public static String pathRemoveFileSpec(String filePath) {
		if (!Miscellaneous.isEmpty(filePath)) {
			int slashOffset = filePath.lastIndexOf(File.separator);
			// The test slashOffset > 0 keeps a leading root separator: "/x/y.jpg" gives "/x",
			// while "/a" and "a" are returned unchanged.
			if (slashOffset > 0) {
				filePath = filePath.substring(0, slashOffset);
			}
		} else {
			filePath = "";
		}

		return filePath;
	}

	/**
	 * 路径下加入文件名
	 * 
	 * @param filePath
	 *            路径
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static String pathAppend(String filePath, String fileName) {
		// An empty fileName leaves filePath untouched, with no separator added.
		if (!Miscellaneous.isEmpty(fileName)) {
			filePath = pathAddBackslash(filePath);
			filePath += fileName;
		}

		return filePath;
	}

	/**
	 * 路径下去掉文件名的扩展
	 * 
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	public static String pathRemoveExtension(String filePath) {
		if (!Miscellaneous.isEmpty(filePath)) {
			int dotOffset = filePath.lastIndexOf(".");
			int slashOffset = filePath.lastIndexOf(File.separator);
			// The dot must come after the first character of the file name, so a name starting
			// with a dot, such as ".nomedia", is kept whole. Example: "a/b.jpg" becomes "a/b".
			if (dotOffset > slashOffset + 1) {
				filePath = filePath.substring(0, dotOffset);
			}
		} else {
			filePath = "";
		}

		return filePath;
	}

	/**
	 * 文件路径加上文件扩展名
	 * 
	 * @param filePath
	 * @param extension
	 * @return
	 */
	public static String pathAddExtension(String filePath, String extension) {
		if (!Miscellaneous.isEmpty(filePath) && !Miscellaneous.isEmpty(extension)) {
			int dotOffset = filePath.lastIndexOf(".");
			// A name that already has an extension is returned unchanged: "a/b.jpg" with "png"
			// stays "a/b.jpg", while "a.d/b" with "png" becomes "a.d/b.png".
			if (dotOffset >= 0) {
				int slashOffset = filePath.lastIndexOf(File.separator);
				if (slashOffset >= dotOffset) {
					// "." 只出现在目录部分, 文件名本身没有扩展名
					filePath = addExtension(filePath, extension);
				}
			} else {
				filePath = addExtension(filePath, extension);
			}
		}

		return filePath;
	}

	private static String addExtension(String filePath, String extension) {
		// The leading dot is optional, so both "png" and ".png" turn "b" into "b.png".
		if (extension.length() > 0 && extension.charAt(0) == '.') {
			filePath += extension;
		} else {
			filePath += ("." + extension);
		}

		return filePath;
	}

	/**
	 * 500 * 1024 = 512000; it is compared with the file length in bytes before trimming and with
	 * the kept text length in chars after.
	 */
	private final static int MAX_CRASH_FILE_SIZE = 500 * 1024;

	/**
	 * 日志文件超过限制大小时, 只保留文件末尾的部分内容
	 * 
	 * @param filepath
	 */
	public static void arrangeLog(String filepath) {
		File f = new File(filepath);
		// Missing files and files under the limit are left as they are.
		if (!f.exists() || f.length() < MAX_CRASH_FILE_SIZE) {
			return;
		}
		List<LogStruct> logs = new ArrayList<LogStruct>();
		FileInputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader reader = null;
		try {
			input = new FileInputStream(filepath);
			inputReader = new InputStreamReader(input);
			reader = new BufferedReader(inputReader);
			String line = "";
			while ((line = reader.readLine()) != null) {
				LogStruct log = new LogStruct();
				int errorOffset = line.indexOf("Error");
				if (errorOffset >= 0) {
					log.key = line.substring(errorOffset);
				}
				// readLine strips line endings, so "\n" is added back; lines that ended in "\r\n"
				// are written back with "\n" only.
				log.context = line + "\n";
				logs.add(log);
			}
		} catch (Exception e) {
			// A read failure returns before any write, so the file is left unchanged.
			return;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inputReader != null) {
					inputReader.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}

		String catchStringTmp = "";
		// Lines are taken from the end until the kept text first exceeds the limit, and that last
		// line is kept too. Example: with 1000-char lines, 512 lines give exactly 512000 and the
		// loop goes on; the 513th gives 513000 and stops it, so 513 lines remain.
		while (true) {
			int size = logs.size();
			if (size == 0) {
				break;
			}
			LogStruct curr = logs.get(size - 1);
			// remove(Object) matches through Object.equals, which LogStruct does not override
			// because its equals takes a LogStruct, so the exact last entry is removed.
			logs.remove(curr);

			// 从末尾向前取, 保持原有行顺序
			catchStringTmp = curr.context + catchStringTmp;

			if (catchStringTmp.length() > MAX_CRASH_FILE_SIZE) {
				break;
			}
		}

		FileWriter fileWriter = null;
		try {
			// false opens the file for overwriting, so only the kept tail remains in it.
			fileWriter = new FileWriter(filepath, false);
			BufferedWriter writer = new BufferedWriter(fileWriter);

			writer.write(catchStringTmp);
			writer.close();
		} catch (Exception e) {
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * One log line: context holds the line with its newline, and key holds the text from the first
	 * "Error" onward, or "" if the line has none.
	 */
	static class LogStruct {
		String    key        = "";
		String    context    = "";
		
		
		/**
		 * Overloads rather than overrides Object.equals and compares keys only; a null obj throws
		 * NullPointerException.
		 */
		public boolean equals(LogStruct obj){
			return obj.key.equals(key);
		}
	}
}
