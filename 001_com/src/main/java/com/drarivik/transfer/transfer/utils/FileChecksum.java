/*
 * Produces a hex Adler-32 string for telling files apart cheaply, not for verifying their full
 * content. computeChecksum opens the file to learn its length. It then either passes the path to
 * streamChecksum for a full read or passes the open file to sampleChecksum, which hashes only a
 * head slice and a tail slice. A file that cannot be opened yields the notFound marker, and read
 * errors in the full-read path yield an empty string.
 */
package com.drarivik.transfer.transfer.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

/**
 * 文件校验和生成算法<br/>
 * 本算法并非最优(主要基于采样)，只为保留一定的差异性
 */
public class FileChecksum {
    //不超过此尺寸的文件整体计算，否则采样
    public static int sizeLimit = 6*1024;
    /**
     * Returned in place of a checksum when the file cannot be opened, so callers can compare
     * results against it.
     */
    public static String notFound = "notfound";
    
    /**
     * 计算文件的校验和
     *
     * @param path 文件路径
     * @exception IOException
     * @return String 文件校验和
     */
    public static String computeChecksum(String path) throws IOException{
        RandomAccessFile img = null;
        Adler32 checksum = new Adler32();
        try {
            img = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException e) {
            //文件找不到
            return notFound;
        }
        if(null!=img){
            try{
                long sizeBytes = img.length();
                // The boundary is inclusive: a 6144-byte file is read in full and a 6145-byte file
                // is sampled.
                if(sizeBytes<=sizeLimit){
                    // The full-read path reopens the file by name through its own stream, and img
                    // stays open until the finally block closes it.
                    return streamChecksum(path);
                }else{
                    return sampleChecksum(img,checksum,sizeBytes);
                }
            }catch(FileNotFoundException e){
                //文件找不到
                return notFound;
            }finally {
                // The reset and close below run on every exit, including the early returns above.
                synchronized (checksum) {
                    if (checksum != null) {
                        checksum.reset();
                    }
                }

                if (img != null) {
                    img.close();
                }
            }
        }
        return "";
    }

    /**
     * 用采样的方式生成文件的校验和
     *
     * @param img 已打开的文件
     * @param checksum 校验和
     * @param sizeBytes 文件长度
     * @exception IOException
     * @return String 十六进制的校验和
     */
    private static String sampleChecksum(RandomAccessFile img,Adler32 checksum, long sizeBytes)throws IOException{
        // The first entry selects the head slice. The second is ceil(size/5120), which is above 1
        // for any file that reaches this method, because such files are larger than 6144 bytes.
        // For example, 10000 bytes gives {1, 2}.
        int[] segs = new int[]{1, (int)(sizeBytes/5120) + (((sizeBytes%5120)>0)?1:0)};  //采样索引
        for(int s : segs){
            int numByteToRead = 0;
            if(s>1){                        //分段一：取开始处，分段二：取结尾处
                // The tail slice starts 1024 bytes before the end. For a 10000-byte file that is
                // offset 8976, while the head slice covers offsets 0 to 5119 from the initial file
                // position.
                img.seek(sizeBytes-(5120/5));
            }
            
            if(s>1){
                numByteToRead = 1024;
            }else{
                numByteToRead = 1024*5;
            }
            byte[] bytes = new byte[numByteToRead];
            // The i<1 guard feeds each slice's buffer into the checksum at most once.
            for(int i=0;img.read(bytes, 0, numByteToRead)>0&&i<1;i++){
                checksum.update(bytes);
            }
            
          
        }
        return Long.toHexString(checksum.getValue());
    }

    /**
     * 用stream的方式计算校验和
     *
     * @param path 文件路径
     * @return String 十六进制的校验和，出错时为空串
     */
    private static String streamChecksum(String path){
        CheckedInputStream cis = null;
        try {
              // Compute Adler32 checksum
             cis = new CheckedInputStream(
              new FileInputStream(path), new Adler32());
              byte[] buf = new byte[128];
              // Reading to the end of the stream is what updates the checksum; the buffer contents
              // are not used otherwise.
              while(cis.read(buf) >= 0) {
              }
              return Long.toHexString(cis.getChecksum().getValue());
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } 
        return "";
    }
}
