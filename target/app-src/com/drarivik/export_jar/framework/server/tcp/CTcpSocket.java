package com.drarivik.export_jar.framework.server.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class CTcpSocket 
{
	private Socket m_iSocket;
	
	//-------------------------------------------------
	public CTcpSocket()
	{
		m_iSocket = null;
	}

	//-------------------------------------------------
	public static final int recv(Socket socket, byte[] buffer, int length)
	{
		int iReceived
			= (-1);
		
		if(
			(null != socket)
			&& (null != buffer)
			&& (0 < length)
			)
		{
			iReceived 
				= 0;
			
			try 
			{
				InputStream iInputStream
					= socket.getInputStream();
				
				int iLength
					= length;
				
				while(0 != iLength)
				{
					int iRead
						= iInputStream.read(
							buffer
							, iReceived
							, iLength
							);
					
					if(-1 != iRead)
					{
						iReceived
							+= iRead;
						
						iLength
							-= iRead;
					}
					else //End of stream
					{
						break;
					}
				}
			} 
			catch (Exception e) 
			{
			}
		}
		
		return iReceived;
	}
	public static final int send(Socket socket, byte[] buffer, int length) throws IOException
	{
		int iStatus
			= 0;

		if(
			(null != socket)
			&& (null != buffer)
			&& (0 < length)
			)
		{
			OutputStream iOutputStream 
				= socket.getOutputStream();
    		iOutputStream.write(buffer, 0, length);
    		iOutputStream.flush();	
		}
		else
		{
			iStatus
				= (-1);
		}
		
		return iStatus;
	}
	//-------------------------------------------------
	public void initialize(Socket iSocket)
	{
		if(null != iSocket)
		{
			m_iSocket
				= iSocket;
		}
	}
	//-------------------------------------------------
	public final int recv(byte[] buffer, int length) 
	{
		int iReceived
			= (-1);
		
		if(
			(null != m_iSocket)
			&& (null != buffer)
			&& (0 < length)
			)
		{
			iReceived 
				= 0;
			
			try 
			{
				InputStream iInputStream
					= m_iSocket.getInputStream();
				
				int iLength
					= length;
				
				while(0 != iLength)
				{
					int iRead
						= iInputStream.read(
							buffer
							, iReceived
							, iLength
							);
					
					if(-1 != iRead)
					{
						iReceived
							+= iRead;
						
						iLength
							-= iRead;
					}
					else //End of stream
					{
						break;
					}
				}
			} 
			catch (Exception e) 
			{
			}
		}
		
		return iReceived;
	}
	public final int send(byte[] buffer, int length) throws IOException
	{
		int iStatus
			= 0;

		if(
			(null != m_iSocket)
			&& (null != buffer)
			&& (0 < length)
			)
		{
			OutputStream iOutputStream 
				= m_iSocket.getOutputStream();
    		iOutputStream.write(buffer, 0, length);
    		iOutputStream.flush();	
		}
		else
		{
			iStatus
				= (-1);
		}
		
		return iStatus;
	}
	//-------------------------------------------------
	public void uninitialize() throws IOException
	{
		if(
			(null != m_iSocket)
			&& (!m_iSocket.isClosed())	
		)
		{
			m_iSocket.close();
			
			m_iSocket 
				= null;
		}
	}
}
