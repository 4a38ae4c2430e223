/*
 * Uses the same window setup and button handling as the two-address settings dialog, but with one
 * field. onCreate inflates setting_dialodg1 and loads the stored song server address. The confirm
 * button persists the edited text through SongServiceIp before closing.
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
import com.welvevan.smart.player.client.been.SongServiceIp;

/**
 * 系统设置：只编辑并保存点歌服务器地址。新地址在下一次连接时生效。
 */
public class SettingDialodg1 extends Dialog implements OnClickListener {
    private EditText songServerIpEdit;
    private Button sureBtn;
    private Button cancleBtn;
    private Window window;
    private Context mContext;

    public SettingDialodg1(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Dialog calls this on the first show(), whether it comes through showDialog or a plain
     * show(), so the field is filled before the user sees it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dialodg1);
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
        // Pixel sizes from dimension resources, truncated to whole pixels by the cast.
        wl.width = (int) mContext.getResources().getDimension(R.dimen.setting_dialodg1_width);
        wl.height = (int) mContext.getResources().getDimension(R.dimen.setting_dialodg1_height);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        // Closing by an outside touch takes the cancel path and saves nothing.
        setCanceledOnTouchOutside(true);
        show();
    }

    private void initView() {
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
            case R.id.setting_sure:// 保存地址后关闭
                // The text is stored untrimmed; an empty field stores an empty string.
                SongServiceIp.persistSongServerIp(mContext, songServerIpEdit.getText().toString());
                cancel();
                break;
            case R.id.setting_cancle:
                cancel();
                break;
        }
    }
}
