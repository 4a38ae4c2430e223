/*
 * Turns each JSON message posted by ApplicaitonSocketConnectUtil into actions on this handler's
 * thread. A heartbeat reply cancels the pending timeout. On the first reply it also dismisses the
 * sync dialog and starts the heartbeat loop. An application-list reply is rebroadcast as
 * all_application with its cmd_cotent string. Heart and Timeout share this handler's queue: each
 * beat schedules a timeout and the next beat, and each reply removes the pending timeouts.
 */
package com.welvevan.smart.player.client.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络应用端(9597)返回数据的处理：心跳2102/2103，应用列表2101
 */
public class ApplicationSocketProcesser extends Handler {

    private static final String TAG = "ApplicationSocketProcesser";
    private ApplicaitonSocketConnectUtil target;
    private Heart mHeart = new Heart();
    private Timeout mTimeout = new Timeout();
    /** 是否已收到本次连接的第一个心跳反馈 */
    private boolean connected = false;
    private Context mContext;

    public ApplicationSocketProcesser(Context mContext) {
        this.mContext = mContext;
    }

    public void setTarget(ApplicaitonSocketConnectUtil target) {
        this.target = target;
    }

    public interface SocketProcesserCallBack {
        void showDisConnectDialog();
        void dismissSyncDialog();
    }
    private SocketProcesserCallBack mCallBack;
    public void registerCallBack(SocketProcesserCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only JSONObject payloads are expected; dispatchCmds in the connection class sends
        // nothing else.
        JSONObject cmdObj = (JSONObject) msg.obj;
        resolveCmd(cmdObj);
    }

    private void resolveCmd(JSONObject cmdObj) {
        // optInt gives 0 for a missing or non-numeric cmd_type instead of throwing.
        int cmd = cmdObj.optInt("cmd_type");
        lodg("[resolveCmd].....cmd===>" + cmd);
        switch (cmd) {
            case Commands.CMD_APLICATION_HEART_RESONSE:
                // removeCallbacks drops every pending Timeout, including ones posted by earlier
                // beats.
                removeCallbacks(mTimeout);
                // 第一个反馈：关闭同步对话框，开始心跳
                if (!connected) {
                    connected = true;
                    if (mCallBack != null) mCallBack.dismissSyncDialog();
                    // The loop starts one second after the first reply and then repeats every
                    // second through Heart itself.
                    postDelayed(mHeart, 1000l);
                }
                break;
            case Commands.CMD_APLICATION_RESPONSE:
                // 应用列表"name1,name2,"，广播给界面
                mContext.sendBroadcast(new Intent("all_application").putExtra("object",
                        cmdObj.optString("cmd_cotent")));
                break;
        }
    }

    /**
     * 每秒发送2102，7秒内没有2103即超时
     */
    private class Heart implements Runnable {
        @Override
        public void run() {
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("cmd_type", Commands.CMD_APLICATION_HEART);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            // Uses the connection set through register; setTarget must have run before the first
            // beat.
            target.sendSocket(mContext, jsonObject);
            // For example, a beat at second 3 posts a timeout for second 10, which fires unless a
            // reply arrives in between.
            postDelayed(mTimeout, 7000l);
            postDelayed(mHeart, 1000l);
        }
    }

    public void remove(){
        removeCallbacks(mHeart);
        removeCallbacks(mTimeout);
        mHeart = null;
        mTimeout = null;
    }

    private class Timeout implements Runnable {
        @Override
        public void run() {
            lodg("[Timeout......]");
            // The connection is dropped first, then both loops are unscheduled before the UI is
            // told through the callback.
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
