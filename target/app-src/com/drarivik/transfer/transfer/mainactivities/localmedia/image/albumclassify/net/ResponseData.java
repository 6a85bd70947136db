package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds either a byte array or a stream according to the type, which defaults to BYTEARRAY.
 */
public class ResponseData {
	public static final int BYTEARRAY = 0;//默认
	public static final int INPUTSTREAM = 1;
	//字节数组
	private byte[] mResponseDatas = null;
	//数据流
	private  InputStream mContent;
	private int mResponseDataType= BYTEARRAY;
	
	public ResponseData() {
		this(BYTEARRAY);
	}
	public ResponseData(int type){
		mResponseDataType = type;

	}
	public void setResponseDatas(byte[] datas){
		mResponseDatas = datas;
	}
	public void setContent(InputStream content){
		mContent = content;
	}
	public InputStream getContent(){
		return mContent;
	}
	/**
	 * Closes the stream only; the reference stays, so getContent afterwards returns a closed
	 * stream.
	 */
	public void clear(){
		if (mContent != null) {
			try {
				mContent.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public int getReponseDataType(){
		return mResponseDataType;
	}
}
