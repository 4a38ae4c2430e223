/*
 * Handles JSON replies from the song server's socket and keeps the link alive with a heartbeat, as
 * the movie handler does. Each heartbeat arms a seven-second Timeout that any heartbeat reply
 * cancels. The first reply of this handler asks the callback to dismiss the sync dialog, starts
 * the heartbeat loop and reloads the point and download lists through ListTask. Captcha replies
 * pass to the callback as 0, 1 or 2. setTarget must come before the first reply, since Heart and
 * Timeout both call target.
 */
package com.welvevan.smart.player.client.socket;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvevan.smart.player.client.been.DownloadList;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.been.PointList;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.util.SocketUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点歌服务器(9596)返回数据的处理：心跳1700/1701，验证码1900/1901/1902
 */
public class SongSocketProcesser extends Handler {

    private static final String TAG = "SongSocketProcesser";
    private SongSocketConnectUtil target;
    private Heart mHeart = new Heart();
    private Timeout mTimeout = new Timeout();
    /** 是否已收到本次连接的第一个心跳反馈 */
    private boolean connected = false;
    private Context mContext;

    public SongSocketProcesser(Context mContext) {
        this.mContext = mContext;
    }

    public void setTarget(SongSocketConnectUtil target) {
        this.target = target;
    }

    public interface SocketProcesserCallBack {
        void showDisConnectDialog();
        void dismissSyncDialog();
        void captchaValidation(int captchaValid);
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
        // A missing cmd_type reads as 0 and no case matches, so the message is dropped.
        int cmd = cmdObj.optInt("cmd_type");
        lodg("[resolveCmd].....cmd===>" + cmd);
        switch (cmd) {
            case Commands.CMD_HEART_RESONSE:
                // Cancels every pending Timeout, so the link counts as alive until seven seconds
                // after the next heartbeat goes out.
                removeCallbacks(mTimeout);
                // 第一个反馈：关闭同步对话框，开始心跳，重新加载点播列表和下载列表
                if (!connected) {
                    connected = true;
                    if (mCallBack != null) mCallBack.dismissSyncDialog();
                    postDelayed(mHeart, 1000l);
                    // Both shared lists are emptied before ListTask runs, so the reload starts
                    // from nothing rather than from the previous connection's entries.
                    PointList.getPointList().clear();
                    DownloadList.getDowmloadList().clear();
                    new ListTask().execute();
                }
                break;
            case Commands.CMD_CODE:
                // Maps the three captcha replies to the integers the callback receives: 0 for
                // CMD_CODE, 1 for CMD_CODE_SUCCESS and 2 for CMD_CODE_ERROR.
                if (mCallBack != null) mCallBack.captchaValidation(0);
                break;
            case Commands.CMD_CODE_SUCCESS:
                if (mCallBack != null) mCallBack.captchaValidation(1);
                break;
            case Commands.CMD_CODE_ERROR:
                if (mCallBack != null) mCallBack.captchaValidation(2);
                break;
        }
    }

    /**
     * 每秒发送1700，7秒内没有1701即超时
     */
    private class Heart implements Runnable {
        @Override
        public void run() {
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("cmd_type", Commands.CMD_HEART);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            target.sendSocket(mContext, jsonObject);
            // Each run queues another Timeout and the next run, so a new Timeout is pending about
            // once a second until a reply clears them.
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
            // Closes the link, then removes the heartbeat and any further timeouts before
            // requesting the dialog.
            target.disconnect();
            removeCallbacks(mHeart);
            removeCallbacks(mTimeout);
            if (mCallBack != null)
                mCallBack.showDisConnectDialog();
        }
    }

    /**
     * 后台从服务器加载点播列表和下载列表，完成后广播刷新界面
     */
    class ListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the point list request comes before the download list
            // request, and both return before onPostExecute runs.
            SocketUtil.getInstance().getPointInfo(mContext);
            SocketUtil.getInstance().getDownloadInfo(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Intent mIntent = new Intent();
            // onPostExecute runs on the main thread, so the screen_fresh broadcast goes out only
            // after both requests have returned.
            mIntent.setAction("screen_fresh");
            mContext.sendBroadcast(mIntent);
        }
    }

    private void lodg(String msg) {
        Log.d(TAG, msg);
    }
}
