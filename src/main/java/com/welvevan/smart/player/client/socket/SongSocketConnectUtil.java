/*
 * Keeps one shared TCP client connection to the song server that sends and receives
 * newline-delimited JSON. Its static instance is separate from SocketConnectUtil's, and the
 * factory without an IP always takes the song server's IP. The constructor connects with a 5000 ms
 * timeout and starts a reader thread that parses each line and posts it to the Handler given to
 * register. sendSocket writes one line and then calls the factory again, so a dropped link is
 * reopened. disconnect also clears the static instance, so the next factory call connects afresh.
 */
package com.welvevan.smart.player.client.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvevan.smart.player.client.been.SongServiceIp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONObject;

/**
 * Same client as SocketConnectUtil but on port 9596 for the song server, with its own static
 * instance. It logs under the same tag.
 */
public class SongSocketConnectUtil {
    private static SongSocketConnectUtil connect;
    private static final int SERVER_PORT = 9596;
    private static final String TAG = "SocketConnectUtil";

    private Socket socket = null;
    /**
     * Set by disconnect and tested by the reader loop before each readLine, so no further line is
     * dispatched once it is true.
     */
    private boolean dead = false;
    private BufferedReader in;
    private PrintWriter streamWriter;

    private Handler handler;

    private SongSocketConnectUtil(String serverIP, int port) throws Exception {
        socket = new Socket();
        SocketAddress socAddress = new InetSocketAddress(serverIP, port);
        socket.connect(socAddress, 5000);
        dead = false;
        in = getBufferedReader();
        streamWriter = getPrintWriter();
        // readLine blocks, so reading runs on its own thread; register should follow creation at
        // once, since dispatchCmds uses handler for the first line.
        new Thread() {
            public void run() {
                receiveSocket();
            }
        }.start();
    }

    /**
     * The Handler is cast to SongSocketProcesser to hand it this connection; any other Handler
     * type throws ClassCastException.
     */
    public void register(Handler mHander) {
        ((SongSocketProcesser) mHander).setTarget(this);
        this.handler = mHander;
    }

    /**
     * Returns the live instance if there is one, without using ip; connect failures reach the
     * caller.
     */
    public static synchronized SongSocketConnectUtil getSocketConnectUtil(
            Context mContext, String ip) throws Exception {
            if (connect == null || connect.socket == null) {
                connect = new SongSocketConnectUtil(ip, SERVER_PORT);
            }
            return connect;
    }

    public static synchronized SongSocketConnectUtil getSocketConnectUtil(
            Context mContext) {
        String SERVER_IP= SongServiceIp.getSongServerIp(mContext);
        try {
            if (connect == null || connect.socket == null) {
                connect = new SongSocketConnectUtil(SERVER_IP, SERVER_PORT);
            }
        }catch (Exception e){
            connect = null;
            lodg("[SocketConnectUtil].....e===>" + e.toString());
        }
        return connect;
    }

    public BufferedReader getBufferedReader() throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    public PrintWriter getPrintWriter() throws IOException {
        return new PrintWriter(socket.getOutputStream(), true);
    }

    public boolean isClosed() {
        return (socket == null || socket.isClosed());
    }

    /**
     * Connects to localhost on the given port through the main constructor, so the reader thread
     * starts too.
     */
    private SongSocketConnectUtil(int port) throws Exception {
        this("localhost", port);
    }

    public void disconnect() {
        try {
            dead = true;
            if (in != null) {
                lodg("[disconnect] close in");
                in = null;
            }
            if (streamWriter != null) {
                streamWriter.close();
                streamWriter = null;
            }
            handler = null;
            // Closing the socket makes a readLine blocked in the reader thread throw, so that
            // thread also runs its cleanup.
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            // Clearing the static field makes the next getSocketConnectUtil call connect again
            // without waiting for the reader thread to null the socket.
            connect = null;
        } catch (IOException e) {
            lodg("[disconnect]..............e=====>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Synchronized per instance, so concurrent sends write whole lines one after another.
     */
    public synchronized boolean sendSocket(Context mContext,
                                           JSONObject jsonObject) {
        // With a closed socket nothing is sent, and false is returned.
        if (socket != null && !socket.isClosed()) {
            try {
                String cmd = String.valueOf(jsonObject);
                streamWriter.println(cmd);
                // If the reader has ended, this opens a new shared connection for later sends,
                // while this call still returns true for the line just written.
                checkSocket(mContext);
            } catch (Exception e) {
                try {
                    // Closing here lets the reader thread end and null the socket, so a later
                    // factory call reconnects.
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                lodg("send socket accur error,e=" + e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }

    private void checkSocket(Context mContext) throws Exception {
        SongSocketConnectUtil.getSocketConnectUtil(mContext);
    }

    private void receiveSocket() {
        // Each line must be one whole JSON object. A line that fails to parse ends the loop and
        // closes the socket.
        String str = null;
        try {
            in = getBufferedReader();
            while (!dead && (str = in.readLine()) != null) {
                JSONObject jsonObject = new JSONObject(str);
                dispatchCmds(jsonObject);
            }
        } catch (Exception e) {
            lodg("[receiveSocket]....e===>" + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                // Setting this instance's socket to null is what lets the next getSocketConnectUtil
                // call reconnect.
                if (socket != null) {
                    socket.close();
                    socket = null;
                    lodg("[receiveSocket]......socket===>" + socket);
                }
            } catch (Exception e1) {
                lodg("[receiveSocket]......e1===>" + e1);
            }
        }
    }

    private void dispatchCmds(JSONObject cmd) {
        // Posts the parsed object to the registered Handler's thread as msg.obj.
        Message msg = handler.obtainMessage();
        msg.obj = cmd;
        msg.sendToTarget();
    }

    private static void lodg(String msg) {
        Log.d(TAG, msg);
    }
}
