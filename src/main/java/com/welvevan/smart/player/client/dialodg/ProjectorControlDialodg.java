/*
 * A centred dialog with three projector buttons: power switch, display switch and back. Each
 * button has a top icon sized from shared button dimens. A click on a button passes the matching
 * Commands constant to the CallBack interface. The constructing Context is taken as that CallBack,
 * so the dialog depends on its host implementing the interface. Callers open it through showDialog
 * so the no-title feature is requested before onCreate sets the content view.
 */
package com.welvevan.smart.player.client.dialodg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.constant.Commands;

public class ProjectorControlDialodg extends Dialog implements OnClickListener {
    private TextView projectorSwitchTxt;
    private TextView projectorShowSwitchTxt;
    private TextView projectorBackTxt;
    private Window window;
    private Context mContext;
    /**
     * Set once, from the context passed to the constructor; it receives every button command.
     */
    private CallBack callBack;

    public ProjectorControlDialodg(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // Throws ClassCastException at construction when the context does not implement CallBack.
        callBack = (CallBack) context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projector_control);
        initView();
    }

    protected void onStart() {
        super.onStart();
    }

    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The no-title request must come before the content view is set in onCreate, which runs during
     * show(), so the window is configured first. The window is centred at the projector_control
     * dimens, and a touch outside it cancels the dialog.
     */
    public void showDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = (int) mContext.getResources().getDimension(R.dimen.projector_control_width);
        wl.height = (int) mContext.getResources().getDimension(R.dimen.projector_control_height);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
        show();
    }

    /**
     * All three buttons share one icon size. setCompoundDrawables relies on those preset bounds,
     * so skipping setBounds would leave an icon at zero size. Each button uses this dialog as its
     * click listener.
     */
    private void initView() {

        projectorSwitchTxt = (TextView) findViewById(R.id.projector_switch);
        Drawable switchDawable = mContext.getResources().getDrawable(R.drawable.projector_switch_selector);
        switchDawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.projector_control_btn_width), (int) mContext
                .getResources().getDimension(R.dimen.projector_control_btn_height));
        projectorSwitchTxt.setCompoundDrawables(null, switchDawable, null, null);
        projectorSwitchTxt.setOnClickListener(this);
        
        projectorShowSwitchTxt = (TextView) findViewById(R.id.projector_show_switch);
        Drawable showSwitchDawable = mContext.getResources().getDrawable(R.drawable.projector_show_switch_selector);
        showSwitchDawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.projector_control_btn_width),
                (int) mContext.getResources().getDimension(R.dimen.projector_control_btn_height));
        projectorShowSwitchTxt.setCompoundDrawables(null, showSwitchDawable, null, null);
        projectorShowSwitchTxt.setOnClickListener(this);
        
        projectorBackTxt = (TextView) findViewById(R.id.projector_back);
        Drawable backDawable = mContext.getResources().getDrawable(R.drawable.projector_back_selector);
        backDawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.projector_control_btn_width), (int) mContext
                .getResources().getDimension(R.dimen.projector_control_btn_height));
        projectorBackTxt.setCompoundDrawables(null, backDawable, null, null);
        projectorBackTxt.setOnClickListener(this);
        
    }

    /**
     * Maps each button id to one command constant. The dialog stays open after sending, so several
     * commands can be issued in a row.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.projector_switch:
                if (callBack != null) {
                    callBack.projectorControl(Commands.CMD_PROJECTOR_SWITCH);
                }
            break;
            case R.id.projector_show_switch:
                if (callBack != null) {
                    callBack.projectorControl(Commands.CMD_PROJECTOR_SHOW_SWITCH);
                }
            break;
            case R.id.projector_back:
                if (callBack != null) {
                    callBack.projectorControl(Commands.CMD_PROJECTOR_BACK);
                }
            break;
        }
    }
    
    /**
     * Implemented by the host context; it receives one of the three projector command constants
     * per click.
     */
    public interface CallBack {
        public void projectorControl(int command);
    }
}
