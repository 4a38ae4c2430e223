/*
 * Turns JSON commands from the socket into heartbeat handling and UI callbacks, on the thread that
 * created the handler. A CMD_SMART_HEART command dismisses the sync dialog and starts Heart. Every
 * second, Heart sends a CMD_SMART_RESPONSE through the target connection and arms a 7-second
 * Timeout. Each CMD_SMART_RESPONSE received removes all pending Timeouts; if none arrives in time,
 * Timeout disconnects, stops the heartbeat and shows the disconnect dialog. setTarget, which the
 * connection's register calls, must come before the first heartbeat.
 */
package com.welvevan.smart.player.client.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketProcesser extends Handler {

    private static final String TAG = "SocketProcesser";
    private SocketConnectUtil target;
    private Heart mHeart = new Heart();
    private Timeout mTimeout = new Timeout();
    /** 传递过来的状态 */
    private int state;
    private Context mContext;

    private static SocketProcesser instance;
    /**
     * Uses the no-argument Handler constructor, so it must be built on a thread with a Looper, and
     * messages are handled on that thread.
     */
    public SocketProcesser( Context mContext,int state) {
        this.state = state;
        this.mContext = mContext;
    }

    /**
     * 提供两个参数，主要用于区分点歌系统与中控系统发送的命令
     * @param mContext
     * @param state    为点歌系统状态state=1
     *                 为中控系统其他
     * @return
     */
    public static SocketProcesser getSocketProcesser(Context mContext,int state){
        // A new processor is made on every call and replaces the static instance, so each caller
        // gets its own handler.
        instance = new SocketProcesser(mContext,state);
        return instance;
    }
    public void setTarget(SocketConnectUtil target) {
        this.target=target;
    }

    public interface SocketProcesserCallBack {
        void showDisConnectDialog();
        void dismissSyncDialog();
        void lightControl(String cmd);
    }
    private SocketProcesserCallBack mCallBack;
    public void registerCallBack(SocketProcesserCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        JSONObject cmdObj = (JSONObject) msg.obj;
        resolveCmd(cmdObj);
    }

    private void resolveCmd(JSONObject cmdObj) {
        // cmd_type must be present and hold an integer; a missing key or a non-integer value
        // throws from the cast. Unknown types fall through the switch and are ignored.
        int cmd=(int)(toMap(cmdObj).get("cmd_type"));
        lodg("[resolveCmd].....cmd===>" + cmd);
        switch (cmd) {
            case Commands.CMD_SMART_HEART:
                if (mCallBack != null) mCallBack.dismissSyncDialog();
                // Each heart command posts one more Heart; since Heart reposts itself, that loop
                // runs until removeCallbacks(mHeart) clears it.
                postDelayed(mHeart, 1000l);
                break;
            case Commands.CMD_SMART_RESPONSE:
                processHeartResonse();
                break;
            case Commands.CMD_LIGHT_CONTROL:
                if (mCallBack != null) mCallBack.lightControl(cmdObj.optString("cmd_cotent"));
                break;
        }
    }

    /**
     * 解析命令
     * @param jsonObject
     * @return
     */
    private Map<String,Object> toMap(JSONObject jsonObject) {
        Map<String, Object> result = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        Object o = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                o = jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put(key, o);
        }
        return result;
    }
    /**
     * 检测心跳包，1.如果存在，继续发送；2.如果不存在，即超时7秒，提醒重连
     */
    private void processHeartResonse() {
        lodg("[processHeartResonse].....");
        // removeCallbacks drops every pending post of mTimeout, so one reply cancels the timeouts
        // armed by all earlier sends. Example: sends at 0 s and 1 s and a reply at 1.5 s remove
        // both; with no reply, the one armed at 0 s fires at 7 s.
        removeCallbacks(mTimeout);
    }
    private class Heart implements Runnable {
        @Override
        public void run() {
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("cmd_type", Commands.CMD_SMART_RESPONSE);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            target.sendSocket(mContext, jsonObject,state);
            postDelayed(mTimeout, 7000l);
            postDelayed(mHeart, 1000l);
        }
    }
    public void remove(){
        removeCallbacks(mHeart);
        removeCallbacks(mTimeout);
        // After remove, the runnables are gone for good, whereas clearHeart keeps them so a later
        // heart command can restart the loop.
        mHeart = null;
        mTimeout = null;
    }
    public void clearHeart(){
        removeCallbacks(mHeart);
        removeCallbacks(mTimeout);
    }

    private class Timeout implements Runnable {
        @Override
        public void run() {
            lodg("[Timeout......]");
            // disconnect closes the socket, which also ends the connection's reader thread.
            target.disconnect();
            removeCallbacks(mHeart);
            removeCallbacks(mTimeout);
            if (mCallBack != null)
                mCallBack.showDisConnectDialog();
        }
    }
    private void lodg(String msg) {
        Log.d(TAG, msg);

    }
}
