package com.norlelio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native KMQ library (libkmq) that the KMQ client and server wrappers load:
 * a plain TCP message queue between two ends on this machine. A client opens one connection per
 * service ("cmd_service", "file_service", ...) to host:port (port: system property "kmq.port",
 * default 3888) and sends commands (the server's callback answers) and files (the server writes
 * them to the path the client names, reporting progress through OnFileCallback). Progress goes to
 * the notify descriptor (a FIFO), as the library's notify socket, in the form the app's readers
 * parse: the sending end writes "path,totalBytes,sentBytes", the receiving end
 * "event,path,totalBytes,doneBytes" (event: file_data_begin, file_data, file_data_end or
 * file_data_cancel).
 */
public class KmqLink {
	static final int ERR = 0x80000001;

	public static int port() {
		return Integer.getInteger("kmq.port", 3888);
	}

	/** The notify descriptor: a FIFO opened read-write, and a stream that writes progress into it. */
	static final class Notify {
		FileDescriptor fd = FileDescriptor.err;
		OutputStream out;

		Notify() {
			try {
				File f = File.createTempFile("kmq", ".fifo");
				f.delete();
				if (new ProcessBuilder("mkfifo", f.getPath()).start().waitFor() == 0) {
					fd = new RandomAccessFile(f, "rw").getFD();
					out = new FileOutputStream(f);
					f.deleteOnExit();
				}
			} catch (Exception e) {
				out = null;
			}
		}

		void line(String s) {
			if (out == null)
				return;
			try {
				out.write((s + "\n").getBytes("UTF-8"));
				out.flush();
			} catch (IOException ignored) {
			}
		}
	}

	static void writeStr(DataOutputStream o, String s) throws IOException {
		byte[] b = (s == null ? "" : s).getBytes("UTF-8");
		o.writeInt(b.length);
		o.write(b);
	}

	static String readStr(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, "UTF-8");
	}

	/** Client end: one connection per started service. */
	public static class Client {
		final Map<String, Socket> services = new ConcurrentHashMap<String, Socket>();
		volatile IkmqCallback callback;
		Notify notify;
		Socket current;

		static Socket open(String host, String service) throws IOException {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port()), 5000);
			s.setSoTimeout(30000);
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			writeStr(o, service);
			o.flush();
			if (new DataInputStream(s.getInputStream()).readInt() != 0) {
				s.close();
				throw new IOException("no service " + service);
			}
			return s;
		}

		public int startService(String host, String service) {
			try {
				stopService(service);
				current = open(host, service);
				services.put(service, current);
				return 0;
			} catch (IOException e) {
				return ERR;
			}
		}

		public int stopService(String service) {
			Socket s = services.remove(service);
			if (s == null)
				return ERR;
			try {
				new DataOutputStream(s.getOutputStream()).writeByte('Q');
				s.close();
			} catch (IOException ignored) {
			}
			return 0;
		}

		public int setCallback(IkmqCallback cb) {
			callback = cb;
			return 0;
		}

		public synchronized String sendCmd(String cmd) {
			try {
				DataOutputStream o = new DataOutputStream(current.getOutputStream());
				o.writeByte('C');
				writeStr(o, cmd);
				o.flush();
				return readStr(new DataInputStream(current.getInputStream()));
			} catch (Exception e) {
				return "__error__:0xa";
			}
		}

		/** Sends a file; the server answers "0" or an "__error__:0x.." code. */
		public synchronized String putFile(String localPath, String remotePath) {
			File f = new File(localPath);
			if (!f.isFile())
				return "__error__:0x1";
			try {
				DataOutputStream o = new DataOutputStream(current.getOutputStream());
				FileInputStream in = new FileInputStream(f);
				long total = f.length(), sent = 0;
				o.writeByte('F');
				writeStr(o, remotePath);
				o.writeLong(total);
				byte[] buf = new byte[32 * 1024];
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						IkmqCallback cb = callback;
						if (cb != null && cb.OnFileCallback(remotePath, "file_data", localPath, (int) sent, 1) != 0) {
							o.writeInt(-1);
							break;
						}
						o.writeInt(n);
						o.write(buf, 0, n);
						sent += n;
						notifier().line(remotePath + "," + total + "," + sent);
					}
					if (sent == total)
						o.writeInt(0);
				} finally {
					in.close();
				}
				o.flush();
				return readStr(new DataInputStream(current.getInputStream()));
			} catch (IOException e) {
				return "__error__:0x4";
			}
		}

		/** "0" when the host's service is free, "1" when it is receiving, "__error__..." if unreachable. */
		public String getServiceState(String host, String service) {
			try {
				Socket s = open(host, service);
				try {
					DataOutputStream o = new DataOutputStream(s.getOutputStream());
					o.writeByte('S');
					o.flush();
					return readStr(new DataInputStream(s.getInputStream()));
				} finally {
					s.close();
				}
			} catch (IOException e) {
				return "__error__:0x8000001";
			}
		}

		public synchronized Notify notifier() {
			if (notify == null)
				notify = new Notify();
			return notify;
		}
	}

	/** Server end: accepts clients and hands their commands and files to the named callbacks. */
	public static class Server {
		final Map<String, IkmqCallback> callbacks = new ConcurrentHashMap<String, IkmqCallback>();
		final Map<String, Boolean> busy = new ConcurrentHashMap<String, Boolean>();
		final int listenPort;
		ServerSocket socket;
		Notify notify;

		public Server(int listenPort) {
			this.listenPort = listenPort;
		}

		public synchronized int init() {
			if (socket != null)
				return 0;
			try {
				socket = new ServerSocket();
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), listenPort));
			} catch (IOException e) {
				socket = null;
				return ERR;
			}
			Thread t = new Thread("kmq-accept-" + listenPort) {
				public void run() {
					accept();
				}
			};
			t.setDaemon(true);
			t.start();
			return 0;
		}

		public synchronized int unInit() {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
			return 0;
		}

		public int addCallback(String service, IkmqCallback cb) {
			callbacks.put(service, cb);
			return 0;
		}

		public int deleteCallback(IkmqCallback cb) {
			callbacks.values().remove(cb);
			return 0;
		}

		public synchronized Notify notifier() {
			if (notify == null)
				notify = new Notify();
			return notify;
		}

		void accept() {
			ServerSocket ss = socket;
			while (ss != null && !ss.isClosed()) {
				try {
					final Socket s = ss.accept();
					Thread t = new Thread("kmq-session") {
						public void run() {
							serve(s);
						}
					};
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}

		void serve(Socket s) {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream o = new DataOutputStream(s.getOutputStream());
				String service = readStr(in);
				IkmqCallback cb = callbacks.get(service);
				o.writeInt(cb == null ? ERR : 0);
				o.flush();
				while (cb != null) {
					int op = in.read();
					if (op == 'C') {
						writeStr(o, cb.OnCmdCallback(readStr(in)));
					} else if (op == 'S') {
						writeStr(o, Boolean.TRUE.equals(busy.get(service)) ? "1" : "0");
					} else if (op == 'F') {
						busy.put(service, true);
						try {
							writeStr(o, receive(in, cb));
						} finally {
							busy.remove(service);
						}
					} else {
						break;
					}
					o.flush();
				}
			} catch (IOException ignored) {
			} finally {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}

		String receive(DataInputStream in, IkmqCallback cb) throws IOException {
			String path = readStr(in);
			long total = in.readLong(), got = 0;
			File f = new File(path);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			cb.OnFileCallback(path, "file_data_begin", String.valueOf(total), 0, 0);
			notifier().line("file_data_begin," + path + "," + total + ",0");
			boolean cancelled = false;
			try {
				byte[] buf = new byte[32 * 1024];
				int n;
				while ((n = in.readInt()) != 0) {
					if (n < 0) {
						cancelled = true;
						break;
					}
					while (n > 0) {
						int r = in.read(buf, 0, Math.min(n, buf.length));
						if (r < 0)
							throw new IOException("closed");
						out.write(buf, 0, r);
						n -= r;
						got += r;
					}
					cb.OnFileCallback(path, "file_data", String.valueOf(total), (int) got, 0);
					notifier().line("file_data," + path + "," + total + "," + got);
				}
			} finally {
				out.close();
			}
			if (cancelled || got != total) {
				f.delete();
				cb.OnFileCallback(path, "file_data_cancel", String.valueOf(total), (int) got, 0);
				notifier().line("file_data_cancel," + path + "," + total + "," + got);
				return "__error__:0xb";
			}
			cb.OnFileCallback(path, "file_data_end", String.valueOf(total), (int) got, 0);
			notifier().line("file_data_end," + path + "," + total + "," + got);
			return "0";
		}
	}
}
