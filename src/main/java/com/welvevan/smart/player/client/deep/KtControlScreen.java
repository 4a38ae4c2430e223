/*
 * Sends text control commands of type CMD_KT_CONTROL over the socket. The content is the label of
 * a tapped text button, a setpoint from 16 to 30 followed by the degree string, or an open or
 * close string. sendKtControl fetches the connection on every send and shows a centered toast when
 * there is none. degree and state are the screen's only state, and state flips only after a send
 * is handed over.
 */
package com.welvevan.smart.player.client.deep;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.socket.SocketConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KtControlScreen extends Activity {
	private SocketConnectUtil socketConnectUtil;
	/**
	 * onDegreeClick keeps this within 16..30; degreeView shows this value's image only after the
	 * first degree click.
	 */
	private int degree = 16;
	/**
	 * 0 means the next switch press sends the open string; 1 means it sends the close string.
	 */
	private int state = 0;
	private ImageView degreeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.kt_control);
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

	private void initView() {
		degreeView=(ImageView) findViewById(R.id.degree);
	}
	
	public void onBackClick(View view) {
		finish();
	}

	public void onHomeClick(View view) {
		// The clicked view must be a TextView, because its visible text becomes the command
		// content.
		TextView txtView=(TextView) view;
		String desc=txtView.getText().toString();
		 sendKtControl(desc);
	}
	public void onDegreeClick(View view) {
		switch (view.getId()) {
		case R.id.degree_add:
			if (degree<30) {
				degree++;
			}
			break;
		case R.id.degree_red:
			if (degree>16) {
				degree--;
			}
			break;
		default:
			break;
		}
		// The value is shown and sent even when clamping left it unchanged; e.g. pressing add at
		// 30 sends 30 again.
		degreeShow();
		sendKtControl(degree+getString(R.string.degree));
	}
	public void onSwitchClick(View view) {
		// state changes only when sendKtControl reports that the command was handed over, so a
		// press made without a connection repeats the same command next time.
		if (state == 0) {
			if (sendKtControl(getString(R.string.open))) {
				state=1;
			}
		}else {
			if (sendKtControl(getString(R.string.close))) {
				state=0;
			}
		}
	}
	private void degreeShow() {
		int drawId=0;
		// The cases 16..30 match the clamp.
		switch (degree) {
		case 16:
			drawId=R.drawable.sixteen_degree;
			break;
		case 17:
			drawId=R.drawable.seventeen_degree;
			break;
		case 18:
			drawId=R.drawable.eighteen_degree;
			break;
		case 19:
			drawId=R.drawable.nineteen_degree;
			break;
		case 20:
			drawId=R.drawable.twenty_degree;
			break;
		case 21:
			drawId=R.drawable.twenty_one_degree;
			break;
		case 22:
			drawId=R.drawable.twenty_two_degree;
			break;
		case 23:
			drawId=R.drawable.twenty_three_degree;
			break;
		case 24:
			drawId=R.drawable.twenty_four_degree;
			break;
		case 25:
			drawId=R.drawable.twenty_five_degree;
			break;
		case 26:
			drawId=R.drawable.twenty_six_degree;
			break;
		case 27:
			drawId=R.drawable.twenty_seven_degree;
			break;
		case 28:
			drawId=R.drawable.twenty_eight_degree;
			break;
		case 29:
			drawId=R.drawable.twenty_nine_degree;
			break;
		case 30:
			drawId=R.drawable.thirty_degree;
			break;
		default:
			break;
		}
		degreeView.setBackgroundResource(drawId);
	}

	/**
	 * 发送空调控制信息
	 * 
	 * @param content
	 *            控制内容
	 * @return 是否已发送
	 */
	private boolean sendKtControl(String content) {
		boolean sent = false;
		// The connection is looked up on every call, and a null result is treated as no
		// connection.
		socketConnectUtil=SocketConnectUtil.getSocketConnectUtil(this, 0);
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_KT_CONTROL);
			mMap.put("cmd_cotent", content);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject, 0);
			// true only means sendSocket was called.
			sent = true;
		} else {
			toastDialog();
		}
		return sent;
	}
	/**
	 * 土丝提示
	 */
	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
