/*
 * Shows a grid of third-party application names that arrive from a remote device, and sends open
 * and remote-control commands back over a socket. Each onResume registers a receiver for
 * "all_application" broadcasts, shows a progress dialog and starts SocketTask, which retries until
 * a client is obtained; initProcesser then attaches a processor whose callbacks drive the rest of
 * the flow. dismissSyncDialog starts ApplicationTask to request the list, and showDisConnectDialog
 * restarts the connection. onPause cancels both tasks, disconnects, nulls socketClient and
 * processer and unregisters the receiver, so sends made while paused only toast. Back navigation
 * returns to Home1 when the "object" extra is 1, otherwise to Home.
 */
package com.welvevan.smart.player.client.deep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.adpter.ApplicationAdapter;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.socket.ApplicaitonSocketConnectUtil;
import com.welvevan.smart.player.client.socket.ApplicationSocketProcesser;
import com.welvevan.smart.player.client.view.ScaleAnimEffect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功  能:第三方应用
 */
public class ApplicationsScreen extends Activity implements
        AdapterView.OnItemClickListener, ApplicationSocketProcesser.SocketProcesserCallBack {

    /**
     * 日志标签
     */
    private static final String TAG = "ApplicationsScreen";
    //动画工具类
    private ScaleAnimEffect animEffect = new ScaleAnimEffect();
    //动态注册broadcast
    private ApplicationBroadcast broadcast = new ApplicationBroadcast();
    //socket工具类
    private ApplicaitonSocketConnectUtil socketClient;
    //socket消息处理的processor
    private ApplicationSocketProcesser processer;
    //获取所有的三方apk
    private ApplicationTask applicationTask;
    //process对话框
    private ProgressDialog syncDialog;
    //GridView显示apk列表
    private GridView applicationListView;
    //GridView适配器,所有应用列表
    private ApplicationAdapter adapter;
    //获取socket连接
    private SocketTask socketTask;
    
    //类型,1时返回Home1,否则返回Home
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Reuses onNewIntent so the launch intent's "object" extra sets state the same way a later
        // intent does; a missing extra gives 0, which leads back to Home.
        onNewIntent(getIntent());
        setContentView(R.layout.applications);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        state = intent.getIntExtra("object", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before connecting so the list broadcast is not missed; it is
        // paired with unregisterReceiver in onPause, and each resume starts a fresh connection
        // attempt.
        IntentFilter filter = new IntentFilter();
        filter.addAction("all_application");
        registerReceiver(broadcast, filter);
        showSyncDialog();
        socketTask = new SocketTask();
        socketTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) keeps onPostExecute from running for these tasks, so a finished connect
        // attempt cannot attach a processor after the activity is paused.
        if (applicationTask != null) {
            applicationTask.cancel(true);
        }
        if (socketTask != null) {
            socketTask.cancel(true);
        }
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
        if (processer != null) {
            processer.remove();
            processer = null;
        }
        // Must match the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadcast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed by returning true, so only BACK has an effect and no key reaches
        // the default handling.
        lodg("[onKeyDown].....keyCode===>" + keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            onBackClick(null);
            break;

        default:
            break;
        }
        return true;
    }

    private void initView() {
        applicationListView = (GridView) findViewById(R.id.application_list);
        applicationListView.setOnItemClickListener(this);
    }

    public void onRemoteControlClick(View view) {
        showOnFocusAnimation(view);
    }

    /**
     * The view argument is unused, which lets onKeyDown pass null; the home screen is started
     * before finish so that screen replaces this one.
     */
    public void onBackClick(View view) {
        Intent mIntent = new Intent();
        if (state == 1) {
            mIntent.setClass(this, Home1.class);
        } else {
            mIntent.setClass(this, Home.class);
        }
        startActivity(mIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The clicked item's toString is sent as the application name under "cmd_cotent" with
        // CMD_APLICATION_OPEN; without a connection only the toast appears.
        String appName = parent.getAdapter().getItem(position).toString();
        if (socketClient != null) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("cmd_type", Commands.CMD_APLICATION_OPEN);
            mMap.put("cmd_cotent", appName);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            socketClient.sendSocket(this, jsonObject);
        } else {
            toastDialog();
        }
    }

    /**
     * 说明:获取socket连接
     */
    class SocketTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs initSocket on the worker thread, so socketClient is assigned off the main
            // thread.
            return initSocket();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On 1 the processor is set up on the main thread; otherwise a new task is started at
            // once, so attempts repeat until a client is returned or onPause cancels the current
            // task.
            if (result == 1) {
                initProcesser();
            } else {
                if (socketClient != null) {
                    socketClient.disconnect();
                    socketClient = null;
                }
                socketTask = new SocketTask();
                socketTask.execute();
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            // A client obtained after onPause is dropped, unless onResume has started a newer
            // attempt, which gets the same client.
            if (socketTask == this && socketClient != null) {
                socketClient.disconnect();
                socketClient = null;
            }
        }

    }

    /**
     * 说明:socket连接失败的回调
     */
    @Override
    public void showDisConnectDialog() {
        // The old dialog is dismissed and nulled first because showSyncDialog only builds a dialog
        // when the field is null; the stale client is then dropped before reconnecting.
        if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }
        if (socketClient != null) {
            socketClient.disconnect();
            socketClient = null;
        }
        showSyncDialog();
        socketTask = new SocketTask();
        socketTask.execute();
    }

    /**
     * 说明:根据回调解dismiss对话框
     */
    @Override
    public void dismissSyncDialog() {
        // Requests the application list and closes the connecting dialog; the list itself arrives
        // later through the "all_application" broadcast.
        applicationTask = new ApplicationTask();
        applicationTask.execute();
        if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }
    }

    /**
     * 显示动画
     * 
     * @param view
     */
    private void showOnFocusAnimation(final View view) {
        // Configures the press effect with these values; the command is sent only when the
        // animation ends, so each press waits for it.
        animEffect.setAttributs(1.0f, 0.8f, 1.0f, 0.8f, 50);
        final Animation animation = animEffect.createAnimation();
        // With fill-after off, the view returns to its normal size once the animation finishes.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An id that matches no case leaves type at 0, and 0 is still sent as the command
                // type.
                int type = 0;
                switch (view.getId()) {
                case R.id.up:
                    type = Commands.CMD_APLICATION_UP;
                    break;
                case R.id.down:
                    type = Commands.CMD_APLICATION_DOWN;
                    break;
                case R.id.left:
                    type = Commands.CMD_APLICATION_LIFT;
                    break;
                case R.id.right:
                    type = Commands.CMD_APLICATION_RIGHT;
                    break;
                case R.id.ok:
                    type = Commands.CMD_APLICATION_OK;
                    break;
                case R.id.remote_control_mune:
                    type = Commands.CMD_APLICATION_MUNE;
                    break;
                case R.id.remote_control_back:
                    type = Commands.CMD_APLICATION_BACK;
                    break;
                case R.id.remote_mute:
                    type = Commands.CMD_APLICATION_MUTE;
                    break;
                case R.id.remote_volumn_add:
                    type = Commands.CMD_APLICATION_VOLUMN_ADD;
                    break;
                case R.id.remote_volumn_red:
                    type = Commands.CMD_APLICATION_VOLUMN_RED;
                    break;
                }
                if (socketClient != null) {
                    Map<String, Object> mMap = new HashMap<String, Object>();
                    mMap.put("cmd_type", type);
                    JSONObject jsonObject = JsonBean.getJson(mMap);
                    socketClient.sendSocket(ApplicationsScreen.this, jsonObject);
                } else {
                    toastDialog();
                }
            }
        });
        // Starting through view.post runs the animation from the view's message queue.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
            }
        });
    }

    /**
     * socket初始化
     * 
     * @return
     */
    private int initSocket() {
        // Returns 1 when the factory gives a client and -1 on null or any exception, which
        // SocketTask treats as a reason to retry.
        try {
            socketClient = ApplicaitonSocketConnectUtil
                    .getSocketConnectUtil(this);
            if (socketClient != null) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 说明:processer初始化,启动心跳
     */
    private void initProcesser() {
        // The callback is registered before the processor is attached to the client, so replies
        // can reach this activity; the heartbeat is sent last, once the processor is listening.
        processer = new ApplicationSocketProcesser(this);
        processer.registerCallBack(this);
        socketClient.register(processer);
        sendHeart();
    }

    /**
     * 发送心跳
     */
    private void sendHeart() {
        // A single heartbeat is sent here; without a client the user gets the connection toast
        // instead.
        if (socketClient != null) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("cmd_type", Commands.CMD_APLICATION_HEART);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            socketClient.sendSocket(this, jsonObject);
        } else {
            toastDialog();
        }
    }

    /**
     * socket连接失败提示
     */
    private void toastDialog() {
        // Short toast centered on screen, used every time a command cannot be sent.
        String msg = getString(R.string.msg);
        Toast toast = Toast.makeText(ApplicationsScreen.this, msg,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 说明:显示正在连接对话框
     */
    private void showSyncDialog() {
        // Only one dialog exists at a time; repeated calls while one is shown do nothing.
        if (syncDialog == null) {
            syncDialog = new ProgressDialog(this);
            syncDialog.setIndeterminate(true);
            syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // Acting only on key-up handles a back press once rather than for both down
                    // and up; returning true stops the dialog's default cancel.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        Intent mIntent = new Intent();
                        if (state == 1) {
                            mIntent.setClass(ApplicationsScreen.this,
                                    Home1.class);
                        } else {
                            mIntent.setClass(ApplicationsScreen.this,
                                    Home.class);
                        }
                        // The dialog is dismissed before finish so it is not left attached to a
                        // finishing activity.
                        dialog.dismiss();
                        startActivity(mIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_right);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Touches outside do not close the dialog; the back-key listener above is the only way
            // out while connecting.
            syncDialog
                    .setCanceledOnTouchOutside(false);
            syncDialog.setMessage(getString(R.string.sync_data));
            syncDialog.show();
        }
    }

    /**
     * 说明:获取所有的三方apk
     */
    class ApplicationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // True means only that the request was sent, not that a reply came; false means no
            // client, which shows the toast.
            boolean isSuccess = false;
            if (socketClient != null) {
                Map<String, Object> mMap = new HashMap<String, Object>();
                mMap.put("cmd_type", Commands.CMD_APLICATION_INFO);
                JSONObject jsonObject = JsonBean.getJson(mMap);
                socketClient.sendSocket(ApplicationsScreen.this, jsonObject);
                isSuccess = true;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                toastDialog();
            }
        }
    }

    /**
     * 说明:动态注册广播
     */
    class ApplicationBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("all_application".equals(action)) {
                // The "object" extra is read as a Serializable and turned into text, a
                // comma-separated list ending in one separator.
                String content = intent.getSerializableExtra("object")
                        .toString();
                lodg("[ApplicationBroadcast]......content===>" + content);
                // An empty string leaves the current grid unchanged; for example "A,B," becomes
                // "A,B" and then ["A","B"], and split drops any trailing empty fields.
                if (!content.equals("")) {
                    // 去掉末尾的分隔符后按逗号拆分
                    content = content.substring(0, content.length() - 1);
                    lodg("[ApplicationBroadcast]......content===>" + content);
                    String[] appNames = content
                            .split("\\,");
                    lodg("[ApplicationBroadcast]......appNames===>"
                            + appNames.length);
                    // A new adapter is built for each broadcast, so the latest list replaces the
                    // previous one.
                    adapter = new ApplicationAdapter(ApplicationsScreen.this,
                            appNames);
                    applicationListView.setAdapter(adapter);
                }
            }
        }

    }

    /**
     * 说明:log
     */
    private void lodg(String msg) {
        // All debug output uses the "ApplicationsScreen" tag.
        Log.d(TAG, msg);
    }

}
