package com.support.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one request line to a socket server and reads the one line it answers with.
 */
public class ClientSocket {

	public static final int PORT = 8086;

	/**
	 * Connect and read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Sends the request to the host (or to the system property {@code server.host}, when set) on
	 * {@link #PORT} and returns the reply line.
	 *
	 * @return the reply line, or null when the server closes without one or the exchange fails
	 */
	public static String process(String request, String host) {
		// The socket is created unconnected so that connect can take a timeout; the finally block
		// closes it on every path.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(System.getProperty("server.host", host), PORT), TIMEOUT);
			// This read timeout bounds readLine; when it expires, the IOException turns into a
			// null return.
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			// The newline ends the single request line.
			out.write((request + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Gives null when the server closes without sending a line.
			return in.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
