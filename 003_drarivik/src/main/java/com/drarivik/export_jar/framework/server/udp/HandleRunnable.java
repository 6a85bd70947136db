/*
 * Base task for handling one received UDP datagram on an executor thread. It keeps the packet and
 * the sockets it came with, and run passes the packet's data to the subclass's HandleData between
 * two log lines.
 */
package com.drarivik.export_jar.framework.server.udp;

import com.drarivik.export_jar.util2.AppLog.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;

public abstract class HandleRunnable implements Runnable 
{	
	protected final String TAG 
		= "HandleRunnable";
	
	protected DatagramSocket tempSocket;
	protected DatagramPacket temppacket;
	protected MulticastSocket multicastSocket;
	
	//-----------------------------------------------------
	//构造函数
	public HandleRunnable(DatagramPacket packet, DatagramSocket socket, MulticastSocket socket2) 
	{
		this.temppacket 
			= packet;
		
		this.tempSocket 
			= socket;
		
		this.multicastSocket 
			= socket2;
	}
	
	//-----------------------------------------------------
	public abstract void HandleData(byte[] Message);
	
	//-----------------------------------------------------
	@Override
	public void run() 
	{
		Logger.info
		(
			TAG
			, "executor start handle the acceptsocket!"
			);

		// getData returns the packet's whole backing array, so its length is the buffer size; the
		// length of the received datagram is temppacket.getLength().
		byte[] data 
			= temppacket.getData();

		if (
			(null != data) 
			&& (0 < data.length)
		) 
		{
			HandleData(data);
		}

		Logger.info
		(
			TAG
			, "executor have handled acceptsocket!"
			);
	}
}
