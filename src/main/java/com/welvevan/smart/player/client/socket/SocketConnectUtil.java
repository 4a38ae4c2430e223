/*
 * Keeps one shared TCP client connection on port 9594 that sends and receives newline-delimited
 * JSON. The static factories create it on first use, or after its reader thread has nulled its
 * socket. Otherwise they return the existing instance, whatever IP or state is passed. The
 * constructor connects, then starts a thread that parses each incoming line and posts it as a
 * Message to the Handler given to register. sendSocket writes one JSON line and then calls the
 * factory again, which reconnects if the link has dropped; disconnect sets the dead flag and
 * closes the socket.
 */
package com.welvevan.smart.player.client.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvevan.smart.player.client.been.ControlerServiceIp;
import com.welvevan.smart.player.client.been.SongServiceIp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONObject;

/**
 * Single shared client connection on port 9594. getSocketConnectUtil hands every caller the same
 * instance, and its reader thread sets its socket to null when the stream ends.
 */
public class SocketConnectUtil implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The shared instance returned by both getSocketConnectUtil overloads; a failed connect in the
     * state overload sets it back to null.
     */
    private static SocketConnectUtil connect;
    private static final int SERVER_PORT = 9594;
    private static final String TAG = "SocketConnectUtil";

    private Socket socket = null;
    private boolean dead = false;
    private BufferedReader in;
    private PrintWriter streamWriter;
    private Handler handler;


    private SocketConnectUtil(String serverIP, int port) throws Exception {
        socket = new Socket();
        SocketAddress socAddress = new InetSocketAddress(serverIP, port);
        // Blocks the caller for up to 5000 ms; a timeout or refusal throws out of the constructor,
        // so no reader thread is started.
        socket.connect(socAddress, 5000);
        dead = false;
        in = getBufferedReader();
        streamWriter = getPrintWriter();
        // readLine blocks, so reading runs on its own thread; register should follow creation at
        // once, since dispatchCmds uses handler for the first line received.
        new Thread() {
            public void run() {
                receiveSocket();
            }
        }.start();

    }

    /**
     * The Handler is cast to SocketProcesser so it gets this connection as its send target; any
     * other Handler type throws ClassCastException.
     */
    public void register(Handler mHander) {
        ((SocketProcesser) mHander).setTarget(this);
        this.handler = mHander;
    }

    /**
     * If a live connection exists, it is returned and the given IP is not used; connect failures
     * propagate to the caller, unlike the state overload.
     */
    public static synchronized SocketConnectUtil getSocketConnectUtil(
            Context mContext, String ip) throws Exception {
            if (connect == null || connect.socket == null) {
                connect = new SocketConnectUtil(ip, SERVER_PORT);
            }
            return connect;
    }

    public static synchronized SocketConnectUtil getSocketConnectUtil(
            Context mContext,int state) {
        String SERVER_IP;
        // State 1 picks the song server's IP and any other value the controller's, both on port
        // 9594; because the instance is shared, state only matters when a new connection is made.
        if(state==1){
            SERVER_IP= SongServiceIp.getSongServerIp(mContext);
        }else {
            SERVER_IP=ControlerServiceIp.getControlerServerIp(mContext);
        }
        try {
            if (connect == null || connect.socket == null) {
                connect = new SocketConnectUtil(SERVER_IP, SERVER_PORT);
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
        // Autoflush makes each println send its line at once; PrintWriter reports write errors
        // through checkError rather than by throwing.
        return new PrintWriter(socket.getOutputStream(), true);
    }

    public boolean isClosed() {
        return (socket == null || socket.isClosed());
    }

    private SocketConnectUtil(int port) throws Exception {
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
            // Closing the socket makes a readLine blocked in the reader thread throw, so its
            // finally block then nulls the socket and the factory can reconnect.
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (IOException e) {
            lodg("[disconnect]..............e=====>" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Synchronized per instance, so lines from concurrent senders are written whole, one after
     * another.
     */
    public synchronized boolean sendSocket(Context mContext,
                                           JSONObject jsonObject,int state) {
        // When the socket is closed nothing is sent, and false is returned.
        if (socket != null && !socket.isClosed()) {
            try {
                String cmd = String.valueOf(jsonObject);
                streamWriter.println(cmd);
                // If the reader has nulled this socket, this opens a new shared connection for
                // later sends, using state to pick the server IP.
                checkSocket(mContext,state);
            } catch (Exception e) {
                try {
                    // Closing on error lets the reader thread end and null the socket, so a later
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

    private void checkSocket(Context mContext,int state) throws Exception {
        SocketConnectUtil.getSocketConnectUtil(mContext,state);
    }

    private void receiveSocket() {
        // Each line is parsed as one JSON object. A line that fails to parse ends the loop and
        // closes the socket. End of stream (readLine returns null) does the same.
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
                if (socket != null) {
                    socket.close();
                    // Nulling the socket is what makes the factory's socket == null test create a
                    // new connection next time.
                    socket = null;
                    lodg("[receiveSocket]......socket===>" + socket);
                }
            } catch (Exception e1) {
                lodg("[receiveSocket]......e1===>" + e1);
            }
        }
    }

    private void dispatchCmds(JSONObject cmd) {
        // Posts the parsed object to the registered Handler's thread, where handleMessage receives
        // it as msg.obj.
        Message msg = handler.obtainMessage();
        msg.obj = cmd;
        msg.sendToTarget();
    }

    private static void lodg(String msg) {
        Log.d(TAG, msg);
    }

}
