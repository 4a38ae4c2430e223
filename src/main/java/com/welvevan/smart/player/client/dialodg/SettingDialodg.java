/*
 * Dialog that edits two server addresses. showDialog sets up the window before show(). onCreate
 * then inflates the layout and fills both fields from the values ControlerServiceIp and
 * SongServiceIp return. The confirm button writes the edited text back through their persist
 * methods before closing. The cancel button and touches outside close it without saving.
 */
package com.welvevan.smart.player.client.dialodg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.ControlerServiceIp;
import com.welvevan.smart.player.client.been.SongServiceIp;

/**
 * 系统设置：编辑并保存中控服务器地址和点歌服务器地址。新地址在下一次连接时生效。
 */
public class SettingDialodg extends Dialog implements OnClickListener {
    private EditText controlerIpEdit;
    private EditText songServerIpEdit;
    private Button sureBtn;
    private Button cancleBtn;
    private Window window;
    /**
     * The Context given to the constructor, used for dimensions and for reading and storing the
     * addresses.
     */
    private Context mContext;

    public SettingDialodg(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    // show() 和 showDialog() 都经过这里，所以两种打开方式都会初始化界面
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dialodg);
        initView();
    }

    /**
     * 无标题、透明背景、居中显示。requestWindowFeature 必须在第一次 show() 调用 onCreate 之前执行。
     */
    public void showDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        // getDimension returns pixels as a float, and the cast drops the fraction; the same
        // applies to the height below.
        wl.width = (int) mContext.getResources().getDimension(R.dimen.setting_dialodg_width);
        wl.height = (int) mContext.getResources().getDimension(R.dimen.setting_dialodg_height);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        // A touch outside closes the dialog just like the cancel button, so nothing is saved.
        setCanceledOnTouchOutside(true);
        show();
    }

    private void initView() {
        controlerIpEdit = (EditText) findViewById(R.id.controler_ip);
        controlerIpEdit.setText(ControlerServiceIp.getControlerServerIp(mContext));
        songServerIpEdit = (EditText) findViewById(R.id.song_server_ip);
        songServerIpEdit.setText(SongServiceIp.getSongServerIp(mContext));
        sureBtn = (Button) findViewById(R.id.setting_sure);
        sureBtn.setOnClickListener(this);
        cancleBtn = (Button) findViewById(R.id.setting_cancle);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.setting_sure:// 保存两个地址后关闭
                // Both fields are saved as typed, without trimming, and in this order before the
                // dialog closes; an empty field stores an empty string.
                ControlerServiceIp.persistControlerServerIp(mContext, controlerIpEdit.getText().toString());
                SongServiceIp.persistSongServerIp(mContext, songServerIpEdit.getText().toString());
                // cancel() runs any cancel listener and then dismisses the dialog, the same path
                // the cancel button takes.
                cancel();
                break;
            case R.id.setting_cancle:
                cancel();
                break;
        }
    }
}
