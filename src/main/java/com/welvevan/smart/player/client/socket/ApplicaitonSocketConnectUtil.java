/*
 * Keeps one process-wide TCP connection to the application service. getSocketConnectUtil creates
 * it on first use, or again after the socket was dropped. The constructor connects and starts a
 * reader thread, and sendSocket writes one JSON object per line. The reader thread parses each
 * incoming line and posts it to the Handler passed to register. register should therefore run
 * before the server sends anything. disconnect, a failed send or the end of the reader loop each
 * close the socket, and the next getSocketConnectUtil call then builds a new connection.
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
 * 与点歌服务器地址上网络应用端(9597端口)的连接，结构同SongSocketConnectUtil
 */
public class ApplicaitonSocketConnectUtil {
    private static ApplicaitonSocketConnectUtil connect;
    private static final int SERVER_PORT = 9597;
    private static final String TAG = "ApplicaitonSocketConnectUtil";

    private Socket socket = null;
    private boolean dead = false;
    private BufferedReader in;
    private PrintWriter streamWriter;

    private Handler handler;

    private ApplicaitonSocketConnectUtil(String serverIP, int port) throws Exception {
        socket = new Socket();
        SocketAddress socAddress = new InetSocketAddress(serverIP, port);
        // 5000 is the connect timeout in milliseconds; a failure throws out of the constructor,
        // and getSocketConnectUtil then returns null.
        socket.connect(socAddress, 5000);
        dead = false;
        in = getBufferedReader();
        // The writer autoflushes, so each println goes out at once.
        streamWriter = getPrintWriter();
        new Thread() {
            public void run() {
                receiveSocket();
            }
        }.start();
    }

    /** mHander必须是ApplicationSocketProcesser */
    public void register(Handler mHander) {
        ((ApplicationSocketProcesser) mHander).setTarget(this);
        // setTarget gives the processor this connection to send heartbeats through; passing any
        // other Handler type throws ClassCastException.
        this.handler = mHander;
    }

    public static synchronized ApplicaitonSocketConnectUtil getSocketConnectUtil(
            Context mContext) {
        String SERVER_IP= SongServiceIp.getSongServerIp(mContext);
        try {
            // When the reader loop ends it sets socket to null, so such an instance is replaced
            // here rather than reused.
            if (connect == null || connect.socket == null) {
                connect = new ApplicaitonSocketConnectUtil(SERVER_IP, SERVER_PORT);
            }
        }catch (Exception e){
            // On any failure the cached instance is cleared and null is returned, so callers must
            // check the result.
            connect = null;
            lodg("[SocketConnectUtil].....e===>" + e.toString());
        }
        return connect;
    }

    private BufferedReader getBufferedReader() throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    private PrintWriter getPrintWriter() throws IOException {
        return new PrintWriter(socket.getOutputStream(), true);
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
            // Closing the socket makes the reader thread's blocked readLine throw, which ends its
            // loop.
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            // 清掉connect，下次getSocketConnectUtil重新连接
            connect = null;
        } catch (IOException e) {
            lodg("[disconnect]..............e=====>" + e.toString());
            e.printStackTrace();
        }
    }

    public synchronized boolean sendSocket(Context mContext,
                                           JSONObject jsonObject) {
        if (socket != null && !socket.isClosed()) {
            try {
                String cmd = String.valueOf(jsonObject);
                // println adds the line break that separates messages, the same framing the reader
                // uses.
                streamWriter.println(cmd);
                // After each send the static factory is called; if the cached connection is still
                // live this changes nothing, otherwise a new instance is built for later callers.
                checkSocket(mContext);
            } catch (Exception e) {
                try {
                    // A failed send closes the socket, which ends the reader loop and leads the
                    // next getSocketConnectUtil call to reconnect.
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
        ApplicaitonSocketConnectUtil.getSocketConnectUtil(mContext);
    }

    /** 每行按一个JSON对象解析 */
    private void receiveSocket() {
        String str = null;
        try {
            in = getBufferedReader();
            // The loop stops when dead is set, at end of stream, or on any exception, including a
            // line that is not valid JSON.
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
                    // A null socket marks this instance for replacement in getSocketConnectUtil
                    // and makes sendSocket return false.
                    socket = null;
                    lodg("[receiveSocket]......socket===>" + socket);
                }
            } catch (Exception e1) {
                lodg("[receiveSocket]......e1===>" + e1);
            }
        }
    }

    private void dispatchCmds(JSONObject cmd) {
        // obtainMessage binds the message to the registered handler, so sendToTarget delivers the
        // JSON on that handler's thread.
        Message msg = handler.obtainMessage();
        msg.obj = cmd;
        msg.sendToTarget();
    }

    private static void lodg(String msg) {
        Log.d(TAG, msg);
    }
}
