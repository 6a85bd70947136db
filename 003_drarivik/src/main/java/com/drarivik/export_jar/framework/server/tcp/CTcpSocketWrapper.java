/*
 * Frames messages for a TCP peer as a 32-byte header built by SocketPack followed by a body. The
 * static send overloads write to a given socket, and the instance methods go through a CTcpSocket
 * bound to the socket passed to the public constructor. The JSON variants turn the object into
 * UTF-8 and send the header and the body in two separate writes, so no other writes to the same
 * socket may fall between them.
 */
package com.drarivik.export_jar.framework.server.tcp;

import com.drarivik.export_jar.util2.SocketPack;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public class CTcpSocketWrapper 
{
	/**
	 * This field is created with the wrapper and is final, so it is never null; the public
	 * constructor binds it to the socket.
	 */
	private final CTcpSocket m_iTcpSocket
		= new CTcpSocket();

	
	//-------------------------------------------------
	private CTcpSocketWrapper()
	{
	}

	//-------------------------------------------------
	public CTcpSocketWrapper(Socket iTcpSocket)
	{
		super();
		
		m_iTcpSocket.initialize(iTcpSocket);
	}

	//-------------------------------------------------
	public static final int send(Socket socket, int type, JSONObject jsonObject) throws IOException
	{
		int iStatus
			= (-1);

		if(
			(null != socket)
			&& (null != jsonObject)
			)
		{			
			String content
				= jsonObject.toString();
			
			if(null != content)
			{
				// The header length is the UTF-8 byte count, not the character count: {"é":1} is 7
				// characters but 8 bytes.
				byte[] buffer 
					= content.getBytes("utf-8");
				
				if(null != buffer)
				{
					//Head
					SocketPack head
						= new SocketPack();
					
					head.setType(type);	
					head.setLength(buffer.length);			
		
					// Both writes assume getHeader() holds at least 32 bytes. Their status results
					// are not checked, and a write failure shows only as an IOException, so a 0
					// here means both writes returned normally.
					CTcpSocket.send(socket, head.getHeader(), 32);
                    
                    //Body
                    CTcpSocket.send(socket, buffer, buffer.length);
					
                    iStatus 
                    	= 0;
				}
			}
		}
		
		return iStatus;
	}
	
	public static final int send(Socket socket, SocketPack head) throws IOException
	{
		int iStatus
			= (-1);

		if(
			(null != socket)
			&& (null != head)
			&& (null != head.getHeader())
			)
		{			
            iStatus 
            	= CTcpSocket.send(socket, head.getHeader(), 32);
		}
		
		return iStatus;
	}
	
	/**
	 * Unlike the JSON overload, this one sends the header as given, so the caller must already
	 * have set its type, and its length to match length.
	 */
	public static final int send(Socket socket, SocketPack head, byte[] buffer, int length) throws IOException
	{
		int iStatus
			= (-1);

		if(
			(null != socket)
			&& (null != head)
			&& (null != head.getHeader())
			&& (null != buffer)
			&& (0 < length)
			)
		{				
			CTcpSocket.send(socket, head.getHeader(), 32); 	
                    
			CTcpSocket.send(socket, buffer, length);
					
            iStatus 
            	= 0;
		}
		
		return iStatus;
	}
	
	public static final int send(Socket socket, byte[] buffer, int length) throws IOException
	{
		int iStatus
			= (-1);

		if(
			(null != socket)
			&& (null != buffer)
			&& (0 < length)
			)
		{							
            iStatus 
            	= CTcpSocket.send(socket, buffer, length);
		}
		
		return iStatus;
	}

	//-------------------------------------------------
	public final int recv(byte[] buffer, int length) 
	{
		int iReceived
			= (-1);
		
		if(
			(null != m_iTcpSocket)
			&& (null != buffer)
			&& (0 < length)
			)
		{
			iReceived
				= m_iTcpSocket.recv(buffer, length);
		}
		
		return iReceived;
	}

	//-------------------------------------------------
	public final int send(SocketPack head, JSONObject jsonObject) throws IOException
	{
		// The caller's header is sent untouched, so its length field must already equal the UTF-8
		// size of jsonObject.toString().
		int iStatus
			= (-1);

		if(
			(null != head)
			&& (null != head.getHeader())
			&& (null != jsonObject)
			)
		{			
			String content
				= jsonObject.toString();
			
			if(null != content)
			{
				byte[] buffer 
					= content.getBytes("utf-8");
				
				if(null != buffer)
				{
					//Head			
					m_iTcpSocket.send(head.getHeader(), 32);		
		
                    
                    //Body
                    m_iTcpSocket.send(buffer, buffer.length);
					
                    iStatus 
                    	= 0;
				}
			}
		}
		
		return iStatus;
	}
	
	public final int send(byte[] buffer, int length) throws IOException
	{
		int iStatus
			= (-1);

		if(
			(null != m_iTcpSocket)
			&& (null != buffer)
			&& (0 < length)
			)
		{						
            iStatus 
            	= m_iTcpSocket.send(buffer, length);
		}
		
		return iStatus;
	}
	
	//-------------------------------------------------
	public void uninitialize() throws IOException
	{
		if(
			(null != m_iTcpSocket)
		)
		{
			m_iTcpSocket.uninitialize();
		}
	}
}
