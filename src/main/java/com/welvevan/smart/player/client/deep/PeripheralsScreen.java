/*
 * Lets the user pick DVD or TV mode. After confirming in a dialog, the mode command is sent over
 * the socket, and only if sent is PeripheralsKeyScreen opened with "object" 3 for DVD or 4 for TV.
 * With no connection a toast shows and the screen stays.
 */
package com.welvevan.smart.player.client.deep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.socket.SocketConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PeripheralsScreen extends FragmentActivity {

	private SocketConnectUtil socketConnectUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		setContentView(R.layout.peripherals);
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

	/**
	 * dvd_mode maps to 0 and tv_mode to 1; any other id does nothing.
	 */
	public void onModeClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.dvd_mode:
			modeChangeDialodg(0);
			break;

		case R.id.tv_mode:
			modeChangeDialodg(1);
			break;

		default:
			break;
		}
	}

	/**
	 * The confirming action sits on the negative button, labelled with the sure string. The
	 * positive button, labelled with the cancle string, only dismisses.
	 */
	private void modeChangeDialodg(final int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.mode_change_tip));
		builder.setTitle(getString(R.string.connection_tip));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent();
						// Example: mode 0 sends CMD_DVD_MODE and opens the key screen with 3; mode
						// 1 sends CMD_TV_MODE and uses 4.
						switch (mode) {
						case 0:
							if (sendMode(Commands.CMD_DVD_MODE)) {
								mIntent.setClass(PeripheralsScreen.this,
										PeripheralsKeyScreen.class);
								mIntent.putExtra("object", 3);
								startActivity(mIntent);
							}
							break;

						case 1:
							if (sendMode(Commands.CMD_TV_MODE)) {
								mIntent.setClass(PeripheralsScreen.this,
										PeripheralsKeyScreen.class);
								mIntent.putExtra("object", 4);
								startActivity(mIntent);
							}
							break;

						default:
							break;
						}

					}
				});
		builder.setPositiveButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * The argument is the command itself, sent as {"cmd_type": mode}. It returns false and shows
	 * the toast when no connection is returned.
	 */
	private boolean sendMode(int mode) {

		boolean sent = false;

		socketConnectUtil = SocketConnectUtil.getSocketConnectUtil(this, 0);

		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", mode);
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
