/*
 * Runs the main control screen of a client that drives a remote system over a socket, and sends
 * light, mode, projector and shutdown commands as JSON maps with a "cmd_type" key. On creation it
 * shows a blocking progress dialog and opens the connection in an AsyncTask. On success it wires a
 * SocketProcesser back to this activity and sends a heartbeat. On failure it shows a reconnect
 * dialog that can restart the same sequence. The three light switches share one three-character
 * state string that both local clicks and remote callbacks rewrite, and every send first checks
 * that the connection field is still set.
 */
package com.welvevan.smart.player.client.deep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.dialodg.ProjectorControlDialodg;
import com.welvevan.smart.player.client.dialodg.SettingDialodg;
import com.welvevan.smart.player.client.socket.SocketConnectUtil;
import com.welvevan.smart.player.client.socket.SocketProcesser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Home extends Activity implements SocketProcesser.SocketProcesserCallBack, ProjectorControlDialodg.CallBack {

    private static final String TAG = "Home";
    /**
     * The three switches map, in order, to the first, second and third characters of lightState.
     */
    private ToggleButton brightSwitch, softSwitch, dynamicSwitch;
    /**
     * Kept non-null only while shown, so a null check tells whether the sync dialog is on screen.
     */
    private ProgressDialog syncDialog;

    private TextView systemCloseTxt, systemSettingTxt, projectorControlTxt;

    /**
     * One '0' or '1' per light, in order bright, soft, dynamic; it must stay exactly three
     * characters because every update slices it with fixed substring indices.
     */
    private String lightState = "000";

    private SocketProcesser processer;
    private SocketConnectUtil socketConnectUtil;
    /**
     * Holds the most recently started connection task; onCancelled compares against it so an older
     * task cannot drop a newer connection.
     */
    private SocketTask socketTask;

    /**
     * Non-null while the disconnect dialog is open, which stops showDisConnectionDialog from
     * stacking a second one; each button that closes that dialog resets it to null.
     */
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar before the layout is set.
        View decroView = getWindow().getDecorView();
        decroView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.home);
        initView();
        // The sync dialog goes up before the task starts, so the user cannot act on the screen
        // until a connection result arrives.
        showSyncDialog();
        socketTask = new SocketTask();
        socketTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: stop a pending connect, drop the connection, then detach the
        // processer; each field is nulled so later sends fall back to the toast.
        super.onDestroy();
        if (socketTask != null)
            socketTask.cancel(true);
        if (socketConnectUtil != null) {
            socketConnectUtil.disconnect();
            socketConnectUtil = null;
        }
        if (processer != null) {
            processer.remove();
            processer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        lodg("[onKeyDown].....keyCode===>" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // Returning true for every key means the system never handles any key itself; only Back
        // has an effect here, and it closes the activity.
        return true;
    }

    private void initView() {

        // The screen metrics are only logged and play no part in the layout.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）
        int height = metric.heightPixels; // 高度（PX）
        float density = metric.density; // 密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi; // 密度DPI（120 / 160 / 240）
        lodg("[initView].....width * height==>" + width + "*" + height);
        lodg("[initView].....density==>" + density);
        lodg("[initView].....densityDpi==>" + densityDpi);

        brightSwitch = (ToggleButton) findViewById(R.id.bright_switch);
        softSwitch = (ToggleButton) findViewById(R.id.soft_switch);
        dynamicSwitch = (ToggleButton) findViewById(R.id.dynamic_switch);

        // 系统关闭按钮drawable设置
        systemCloseTxt = (TextView) findViewById(R.id.system_close);
        // setCompoundDrawables draws the drawable with the bounds it already has, so each icon is
        // first given a square box of system_drawable_width on both sides and then placed above
        // its text.
        Drawable mDrawable = getResources().getDrawable(R.drawable.system_close_selector);
        mDrawable.setBounds(0, 0, (int) (getResources().getDimension(R.dimen.system_drawable_width)),
                (int) (getResources().getDimension(R.dimen.system_drawable_width)));
        systemCloseTxt.setCompoundDrawables(null, mDrawable, null, null);

        // 系统设置按钮drawable设置
        systemSettingTxt = (TextView) findViewById(R.id.system_setting);
        mDrawable = getResources().getDrawable(R.drawable.setting_selector);
        mDrawable.setBounds(0, 0, (int) (getResources().getDimension(R.dimen.system_drawable_width)),
                (int) (getResources().getDimension(R.dimen.system_drawable_width)));
        systemSettingTxt.setCompoundDrawables(null, mDrawable, null, null);

        // 投影仪控制按钮drawable设置
        projectorControlTxt = (TextView) findViewById(R.id.projector_control);
        mDrawable = getResources().getDrawable(R.drawable.projector_control_selector);
        mDrawable.setBounds(0, 0, (int) (getResources().getDimension(R.dimen.system_drawable_width)),
                (int) (getResources().getDimension(R.dimen.system_drawable_width)));
        projectorControlTxt.setCompoundDrawables(null, mDrawable, null, null);

    }

    /**
     * Click handler shared by all home buttons, chosen by view id. Light switches rewrite one
     * character of lightState and send the whole string, mode buttons ask for confirmation first,
     * and the rest open a dialog or another screen.
     */
    public void onHomeClick(View view) {

        Intent mIntent;
        switch (view.getId()) {
            case R.id.bright_switch:// 亮灯按钮
                // isChecked already reflects the new position at this point. Example: lightState
                // "010" with bright turned on becomes "1" + "10" = "110".
                if (brightSwitch.isChecked())
                    lightState = "1" + lightState.substring(1, 3);
                else
                    lightState = "0" + lightState.substring(1, 3);
                sendLightState(lightState);
                break;
            case R.id.soft_switch:// 软灯按钮
                // Only the middle character changes. Example: "100" with soft turned on becomes
                // "1" + "1" + "0" = "110".
                if (softSwitch.isChecked())
                    lightState = lightState.substring(0, 1) + "1" + lightState.substring(2, 3);
                else
                    lightState = lightState.substring(0, 1) + "0" + lightState.substring(2, 3);
                sendLightState(lightState);
                break;
            case R.id.dynamic_switch:// 动态灯按钮
                // Keeps the first two characters and replaces the last. Example: "110" with
                // dynamic off stays "110".
                if (dynamicSwitch.isChecked())
                    lightState = lightState.substring(0, 2) + "1";
                else
                    lightState = lightState.substring(0, 2) + "0";
                sendLightState(lightState);
                break;
            case R.id.system_close:// 系统关闭按钮
                closeSystemDialodg();
                break;
            case R.id.system_setting:// 系统设置按钮
                SettingDialodg settingDialodg = new SettingDialodg(this, R.style.dialog);
                settingDialodg.show();
                break;
            case R.id.projector_control:// 投影仪控制按钮
                ProjectorControlDialodg projectorControlDialodg = new ProjectorControlDialodg(this, R.style.dialog);
                projectorControlDialodg.showDialog();
                break;
            case R.id.song_mode:// 点歌模式按钮
                modeChangeDialodg(0);
                break;
            case R.id.movie_mode:// 影视模式按钮
                modeChangeDialodg(1);
                break;
            case R.id.network_app:// 网络应用模式按钮
                modeChangeDialodg(2);
                break;
            case R.id.kt_control:// kt板控制按钮
                mIntent = new Intent();
                mIntent.setClass(Home.this, KtControlScreen.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.volumn_control:// 功放控制按钮
                mIntent = new Intent();
                mIntent.setClass(Home.this, VolumnControlScreen.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.peripherals_mode:// 外设模式
                mIntent = new Intent();
                mIntent.setClass(this, PeripheralsScreen.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }

    }

    /**
     * Socket callback that routes to the shared disconnect dialog.
     */
    @Override
    public void showDisConnectDialog() {
        showDisConnectionDialog();
    }

    @Override
    public void dismissSyncDialog() {
        // Nulling the field after dismissing lets showSyncDialog build a fresh dialog on the next
        // reconnect.
        if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }
    }

    @Override
    public void lightControl(String state) {
        // The state is stored first, so later local toggles change one character of the remote
        // value.
        lightState = state;
        int brightState = Integer.parseInt(state.substring(0, 1));
        if (brightState == 1)
            brightSwitch.setChecked(true);
        else
            brightSwitch.setChecked(false);

        int softState = Integer.parseInt(state.substring(1, 2));
        if (softState == 1)
            softSwitch.setChecked(true);
        else
            softSwitch.setChecked(false);

        int dynamicState = Integer.parseInt(state.substring(2, 3));
        if (dynamicState == 1)
            dynamicSwitch.setChecked(true);
        else
            dynamicSwitch.setChecked(false);
    }

    /**
     * Runs on the AsyncTask's background thread. Returns 1 when a connection object is obtained,
     * and -1 when the lookup returns null or throws; the exception is only printed.
     */
    private int initSocket() {
        try {
            socketConnectUtil = SocketConnectUtil.getSocketConnectUtil(this, 0);
            if (socketConnectUtil != null)
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Called only after initSocket returned 1, so socketConnectUtil is set here. The processer
     * gets this activity as its callback before it is registered with the connection, and the
     * heartbeat is sent last, once replies can be routed back.
     */
    private void initProcesser() {
        processer = new SocketProcesser(this, 0);
        processer.registerCallBack(this);
        socketConnectUtil.register(processer);
        sendHeart();
    }

    private void sendHeart() {
        if (socketConnectUtil != null) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("cmd_type", Commands.CMD_SMART_HEART);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            socketConnectUtil.sendSocket(this, jsonObject, 0);
        } else {
            toastDialog();
        }
    }

    /**
     * The mode value itself goes in "cmd_type" and no content key is added; closeSystemDialodg and
     * modeChangeDialodg both send through here.
     */
    private void sendMode(int mode) {
        if (socketConnectUtil != null) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("cmd_type", mode);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            socketConnectUtil.sendSocket(this, jsonObject, 0);
        } else {
            toastDialog();
        }
    }

    /**
     * Sends the full three-character string under "cmd_cotent", key spelled as used, not just the
     * switch that changed.
     */
    private void sendLightState(String lightState) {
        if (socketConnectUtil != null) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("cmd_type", Commands.CMD_LIGHT_CONTROL);
            mMap.put("cmd_cotent", lightState);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            socketConnectUtil.sendSocket(this, jsonObject, 0);
        } else {
            toastDialog();
        }
    }

    /**
     * Keeps the blocking connect off the main thread; the result is handled back on the main
     * thread in onPostExecute.
     */
    class SocketTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            return initSocket();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only the value 1 from initSocket counts as success; -1 leads to the disconnect
            // dialog.
            if (result == 1)
                initProcesser();
            else
                showDisConnectionDialog();
        }

        @Override
        protected void onCancelled(Integer result) {
            // A connection obtained after onDestroy is dropped as onDestroy would have dropped it.
            if (socketTask == this && socketConnectUtil != null) {
                socketConnectUtil.disconnect();
                socketConnectUtil = null;
            }
        }
    }

    /**
     * Shows a centred short toast and is the fallback for every send made while there is no
     * connection.
     */
    private void toastDialog() {
        String msg = getString(R.string.msg);
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showSyncDialog() {
        if (syncDialog == null) {
            syncDialog = new ProgressDialog(this);
            syncDialog.setIndeterminate(true);
            syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacting only on ACTION_UP handles one Back press once rather than on both
                    // key down and up. It closes the dialog and leaves the screen, because the
                    // screen is unusable until the connection finishes.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        dialog.dismiss();
                        finish();
                        return true;
                    }
                    return false;
                }
            });
            // Touching outside does not close the dialog, so Back is the only way out while it
            // waits.
            syncDialog.setCanceledOnTouchOutside(false);
            syncDialog.setMessage(getString(R.string.sync_data));
            syncDialog.show();
        }
    }

    private void showDisConnectionDialog() {
        if (builder == null) {
            // The progress dialog is closed first so the two dialogs are never shown at once.
            if (syncDialog != null) {
                syncDialog.dismiss();
                syncDialog = null;
            }
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.connection_tip));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.client_disconnect_server));

            // The buttons are created with null listeners and then given click listeners after
            // show(). getButton returns the buttons only once the dialog is shown, and replacing
            // their listeners stops the automatic dismiss, so each handler decides whether the
            // dialog closes.
            builder.setPositiveButton(getString(R.string.reConnect), null);
            builder.setNeutralButton(getString(R.string.system_setting), null);
            builder.setNegativeButton(getString(R.string.cancle), null);
            final AlertDialog dialog = builder.create();
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reconnect drops any half-open connection and processer before
                            // starting a new SocketTask, so initProcesser never registers on a
                            // stale connection.
                            if (socketConnectUtil != null) {
                                socketConnectUtil.disconnect();
                                socketConnectUtil = null;
                            }
                            if (processer != null) {
                                processer.remove();
                                processer = null;
                            }
                            showSyncDialog();
                            dialog.dismiss();

                            socketTask = new SocketTask();
                            socketTask.execute();

                            // Reset last so a later failure of the new attempt can open this
                            // dialog again.
                            builder = null;
                        }
                    });
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens settings without closing this dialog, so the user returns to
                            // it afterwards to reconnect or cancel.
                            SettingDialodg settingDialodg = new SettingDialodg(Home.this, R.style.dialog);
                            settingDialodg.showDialog();
                        }
                    });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel tears everything down and leaves the screen open without a
                            // connection; later sends then only show the toast.
                            if (socketConnectUtil != null) {
                                socketConnectUtil.disconnect();
                                socketConnectUtil = null;
                            }
                            if (processer != null) {
                                processer.remove();
                                processer = null;
                            }
                            if (syncDialog != null) {
                                syncDialog.dismiss();
                                syncDialog = null;
                            }
                            dialog.dismiss();

                            builder = null;
                        }
                    });
        }
    }

    /** 系统关闭二次确认对话框 */
    private void closeSystemDialodg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.close_system_tip));
        builder.setTitle(getString(R.string.connection_tip));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The shutdown command is sent only after confirmation; with no connection only
                // the toast appears.
                sendMode(Commands.CMD_CLOSE_SYSTEM);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancle), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /** 点歌模式、影视模式和网络应用模式二次确认对话框 */
    private void modeChangeDialodg(final int mode) {
        // mode 0, 1 and 2 correspond to the song, movie and application buttons in onHomeClick;
        // any other value makes the confirm button do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.mode_change_tip));
        builder.setTitle(getString(R.string.connection_tip));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (mode) {
                    case 0:// 点歌模式
                        // Sends the mode command and then finishes this screen. Finishing leads to
                        // onDestroy, which drops this screen's connection and processer.
                        sendMode(Commands.CMD_SONG_MODE);
                        Intent mIntent = new Intent();
                        mIntent.setClass(Home.this, SongModeScreen.class);
                        startActivity(mIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 1:// 影视模式
                        sendMode(Commands.CMD_MOIVE_MODE);
                        mIntent = new Intent();
                        mIntent.setClass(Home.this, MovieModeScreen.class);
                        startActivity(mIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 2:// 网络应用模式
                        sendMode(Commands.CMD_APPLICATION_MODE);
                        mIntent = new Intent();
                        mIntent.setClass(Home.this, ApplicationsScreen.class);
                        startActivity(mIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void projectorControl(int cmdContent) {
        if (socketConnectUtil != null) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("cmd_type", Commands.CMD_PROJECTOR);
            mMap.put("cmd_cotent", cmdContent);
            JSONObject jsonObject = JsonBean.getJson(mMap);
            socketConnectUtil.sendSocket(this, jsonObject, 0);
        } else {
            toastDialog();
        }
    }

    private void lodg(String msg) {
        Log.d(TAG, msg);
    }

}
