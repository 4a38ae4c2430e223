/*
 * Shows remote-control buttons for a peripheral in the mode passed as the "object" extra: 3 or 4
 * from PeripheralsScreen, or 0 when the extra is missing. Each press plays a short shrink
 * animation, and only when it ends is the command sent. Every command is CMD_STOREHOUSE_CONTROL
 * with content "mode,label", where the label is a string resource. The two toggle buttons change
 * their local state only when sendMode reports a send.
 */
package com.welvevan.smart.player.client.deep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.socket.SocketConnectUtil;
import com.welvevan.smart.player.client.view.ScaleAnimEffect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PeripheralsKeyScreen extends FragmentActivity {

	/**
	 * First part of every command's content.
	 */
	private int mode;

	private SocketConnectUtil socketConnectUtil;

	/**
	 * 0 means the next press sends open, 1 means it sends close.
	 */
	private int switchState = 0;

	/**
	 * 0 means the next press sends into_warehouse, 1 means out_warehouse.
	 */
	private int storehouseState = 0;

	/**
	 * One instance for all buttons, reconfigured on every press.
	 */
	private ScaleAnimEffect animEffect = new ScaleAnimEffect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		onNewIntent(getIntent());

		setContentView(R.layout.peripherals_key);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		mode = intent.getIntExtra("object", 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onRemoteControlClick(View view) {
		// The command waits for the animation to end, so it is sent even if the view is pressed
		// again meanwhile.
		showOnFocusAnimation(view);
	}

	private void showOnFocusAnimation(final View view) {

		// Scales x and y from 1.0 to 0.8, with 50 passed as the duration argument; fill-after
		// false returns the view to full size.
		animEffect.setAttributs(1.0f, 0.8f, 1.0f, 0.8f, 50);
		Animation animation = animEffect.createAnimation();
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
				int id = view.getId();
				switch (id) {
				case R.id.volumn_add:
					sendMode(getString(R.string.volumn_add));
					break;

				case R.id.volumn_red:
					sendMode(getString(R.string.volumn_red));
					break;

				case R.id.fast_backward:
					sendMode(getString(R.string.fast_backward));
					break;

				case R.id.fast_forward:
					sendMode(getString(R.string.fast_forward));
					break;
				// Example: storehouseState 0 and a send gives 1, so the next press sends
				// out_warehouse. With no connection the toast shows and the state stays 0.
				case R.id.in_out_storehouse:

					if (storehouseState == 0) {
						if (sendMode(getString(R.string.into_warehouse))) {
							storehouseState = 1;
						}
					} else {
						if (sendMode(getString(R.string.out_warehouse))) {
							storehouseState = 0;
						}
					}

					break;
				case R.id.remote_switch:
					if (switchState == 0) {
						if (sendMode(getString(R.string.open))) {
							switchState = 1;
						}
					} else {
						if (sendMode(getString(R.string.close))) {
							switchState = 0;
						}
					}
					break;
				case R.id.remote_control_up:
					sendMode(getString(R.string.up));
					break;

				case R.id.remote_control_left:
					sendMode(getString(R.string.left));
					break;

				case R.id.remote_control_ok:
					sendMode(getString(R.string.complite));
					break;

				case R.id.remote_control_down:
					sendMode(getString(R.string.down));
					break;

				case R.id.remote_control_right:
					sendMode(getString(R.string.right));
					break;

				case R.id.pause:
					sendMode(getString(R.string.pause));
					break;

				case R.id.remote_back:
					sendMode(getString(R.string.back));
					break;
				default:
					break;
				}

			}
		});
		// Posting starts the animation from the view's message queue.
		view.post(new Runnable() {
			public void run() {
				view.startAnimation(animation);
			}
		});

	}

	/**
	 * Fetches the connection on every call. For example, mode 3 and label X give content "3,X". It
	 * returns true once sendSocket has been called without throwing; this does not confirm that
	 * the other side received it.
	 */
	private boolean sendMode(String desc) {

		boolean sent = false;

		socketConnectUtil = SocketConnectUtil.getSocketConnectUtil(this, 0);

		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_STOREHOUSE_CONTROL);
			mMap.put("cmd_cotent", mode + "," + desc);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject, 0);
			sent = true;
		} else {
			toastDialog();
		}

		return sent;
	}

	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
