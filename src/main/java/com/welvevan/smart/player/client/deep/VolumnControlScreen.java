/*
 * An Activity that builds volume and tone controls and sends each volume click as a JSON command
 * over a shared socket connection. onVolumnClick picks a command prefix from the clicked view's id
 * and appends the view's text. sendVolumnControl wraps that string in a map of command type and
 * content and sends it. When no connection is available, a centred toast is shown instead.
 */
package com.welvevan.smart.player.client.deep;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.socket.SocketConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolumnControlScreen extends Activity {
    /**
     * Fetched again on every send, so it only holds the result of the most recent lookup.
     */
    private SocketConnectUtil socketConnectUtil;
    private TextView risingToneTxt;
    private TextView flatToneTxt;
    private TextView fallingToneTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar for this screen before the layout is inflated.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.volumn_control);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * setCompoundDrawables draws each drawable at the bounds already set on it, so every tone icon
     * is sized from the shared tone_width and tone_height dimens first; without setBounds the
     * icons would have zero size.
     */
    private void initView() {
        risingToneTxt = (TextView) findViewById(R.id.rising_tone);
        Drawable risingToneDrawable = getResources().getDrawable(R.drawable.rising_tone_selector);
        risingToneDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.tone_width), (int) getResources()
                .getDimension(R.dimen.tone_height));
        risingToneTxt.setCompoundDrawables(null, risingToneDrawable, null, null);

        flatToneTxt = (TextView) findViewById(R.id.flat_tone);
        Drawable flatToneDrawable = getResources().getDrawable(R.drawable.flat_tone_selector);
        flatToneDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.tone_width), (int) getResources()
                .getDimension(R.dimen.tone_height));
        flatToneTxt.setCompoundDrawables(null, flatToneDrawable, null, null);

        fallingToneTxt = (TextView) findViewById(R.id.falling_tone);
        Drawable fallingToneDrawable = getResources().getDrawable(R.drawable.falling_tone_selector);
        fallingToneDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.tone_width), (int) getResources()
                .getDimension(R.dimen.tone_height));
        fallingToneTxt.setCompoundDrawables(null, fallingToneDrawable, null, null);
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * The clicked view must be a TextView because its label becomes the command payload. For
     * example, a label L on movie_volumn_add or movie_volumn_red gives "AMPM,L", and any other id
     * gives "AMPS,L".
     */
    public void onVolumnClick(View view) {
        TextView txtView = (TextView) view;
        String desc = txtView.getText().toString();
        int id = view.getId();
        if ( id == R.id.movie_volumn_add || id == R.id.movie_volumn_red) {
            desc = "AMPM," + desc;
        } else {
            desc = "AMPS," + desc;
        }
        sendVolumnControl(desc);
    }

    private void sendVolumnControl(String desc) {
        // A null result means no usable connection, and the user gets the toast rather than a
        // send.
        socketConnectUtil = SocketConnectUtil.getSocketConnectUtil(this, 0);
        if (socketConnectUtil != null) {
            Map<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("cmd_type", Commands.CMD_VOLUMN_CONTROL);
            mMap.put("cmd_cotent", desc);
            // JsonBean turns the two-entry map into a JSONObject, with the keys sent exactly as
            // written here.
            JSONObject jsonObject = JsonBean.getJson(mMap);
            socketConnectUtil.sendSocket(this, jsonObject, 0);
        } else {
            toastDialog();
        }
    }

    /**
     * Shows the R.string.msg text as a short toast centred on screen.
     */
    private void toastDialog() {
        String msg = getString(R.string.msg);
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
