/*
 * A TCP client for one host and port that connects on first use, sends messages ending in CRLF
 * CRLF, and reads a reply up to that terminator. connectWithServer creates the socket and the two
 * streams only while socket is null, and disConnectWithServer clears it so a later open or send
 * connects again. Replies are returned without the terminator, and only the first message is kept.
 */
package com.obnoro.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class NetClient {
	public final static int BUFFER_SIZE = 8192;

	/**
	 * Delimits messages in both directions: it is appended on send and searched for on receive.
	 */
	private static final String TERM = "\r\n\r\n";
	private Socket socket = null;
	private PrintWriter out = null;
	private BufferedReader in = null;
	private String host = null;
	private int port = 0;
	/**
	 * Read timeout in milliseconds. A read that waits longer than 30000 ms throws
	 * SocketTimeoutException.
	 */
	int TIME_OUT = 30000;
	boolean isOpen = false;

	public NetClient(String address, int port) {
		super();
		this.host = address;
		this.port = port;
	}

	private void connectWithServer() throws UnknownHostException, IOException {
		if (socket == null) {
			socket = new Socket(host, port);
			socket.setSoTimeout(TIME_OUT);
			out = new PrintWriter(socket.getOutputStream());
			in = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
		}
	}
	
	public void close() {
		disConnectWithServer();
	}

	private void disConnectWithServer() {
		if (socket != null && socket.isConnected()) {
			try {
				in.close();
				out.close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// the next open or send connects again
		socket = null;
		isOpen = false;
	}

	public void open() throws UnknownHostException, IOException {

		connectWithServer();
		
	}

	public void sendDataWithString(String message)
			throws UnknownHostException, IOException {

		// Only this path sets isOpen. open connects without setting it, but the null check in
		// connectWithServer stops a second socket from being made.
		if (!isOpen) {
			connectWithServer();
			isOpen = true;
		}

		// A null message still causes a connect but sends nothing.
		if (message != null) {
			message += TERM;
			out.write(message);
			out.flush();
		}
	}

	/**
	 * The in stream exists only after open or a send has connected.
	 */
	public String receiveDataFromServer() throws IOException {
		char[] chars = new char[BUFFER_SIZE];
		String response = "";

		int readCount;
		do {
			readCount = in.read(chars);
			if (readCount == -1) {
				break;
			} else {
				// Only the readCount characters filled by this read are appended, since the rest
				// of the buffer may hold stale data.
				response += new String(chars).substring(0, readCount);
			}

			// Reading stops once the text gathered so far ends with TERM or the stream ends, so a
			// reply that never sends TERM keeps reading until timeout.
			if (response.endsWith(TERM)) {
				break;
			}
		} while (true);

		// Example: a reply of "A\r\n\r\nB\r\n\r\n" splits into A and B, and A is returned. A reply
		// that is exactly TERM splits into a zero-length array, so it is returned unchanged.
		String[] msgArr = response.split(TERM);
		if (msgArr.length > 0) {
			response = msgArr[0];
		}

		return response;
	}

}
