/*
 * Opens a socket to a fixed host and port on a background thread, writes one message followed by a
 * blank-line terminator, and closes the connection. The result is null in every case.
 */
package com.obnoro.services;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class ConnectTask extends AsyncTask<String, Void, String> {
    String server = "feed.quotes.example";
    int port = 15050;

    @Override
    protected String doInBackground(String... message) {

        Socket socket = null;
        PrintStream printer = null;
        try {
            // A failed connect is only logged. printer then stays null and the early return below
            // ends the task.
            socket = new Socket(server, port);
            printer = new PrintStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Nothing can be sent when the connection failed
        if (printer == null) {
            return null;
        }

        // execute must be given at least one string, or this index throws
        // ArrayIndexOutOfBoundsException.
        printer.print(message[0]);
        // CRLF twice marks the end of the message, the same terminator NetClient uses.
        printer.print("\r\n\r\n");

        try {
            printer.close();
            socket.close();
        } catch (IOException e) {
            System.out.println(e);
        }

        return null;
    }
}
