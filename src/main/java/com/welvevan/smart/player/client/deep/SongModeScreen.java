/*
 * Runs the song-mode remote screen: it connects to a server over a socket, shows fragments through
 * a shared screen service, and turns user actions into JSON commands. Each resume registers a
 * broadcast receiver, shows a blocking sync dialog and runs SocketTask. That task opens the
 * connection off the main thread and then wires a SongSocketProcesser, whose callbacks close the
 * sync dialog, report a lost connection or drive the numeric code dialog. Queue and download
 * requests arrive as broadcasts: the receiver filters them against the shared PointList and
 * DownloadList, sends the command, updates the list and broadcasts a refresh action. Each pause
 * undoes all of this and empties both lists.
 */
package com.welvevan.smart.player.client.deep;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.Clound;
import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.been.DownloadList;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.Point;
import com.welvevan.smart.player.client.been.PointList;
import com.welvevan.smart.player.client.been.Song;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.dialodg.SettingDialodg1;
import com.welvevan.smart.player.client.fragment.HomeFragment;
import com.welvevan.smart.player.client.fragment.PointFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongScreenService;
import com.welvevan.smart.player.client.myinterface.impl.SongServiceManager;
import com.welvevan.smart.player.client.socket.SongSocketConnectUtil;
import com.welvevan.smart.player.client.socket.SongSocketProcesser;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the processer callbacks, which are hooked up in initProcesser once a connection
 * exists.
 */
public class SongModeScreen extends FragmentActivity implements
		SongSocketProcesser.SocketProcesserCallBack {
	private static final String TAG = "SongModeScreen";
	/**
	 * Null whenever no connection is held; every sender checks it and shows the not-connected
	 * toast instead of sending.
	 */
	private SongSocketConnectUtil socketClient;
	private SongSocketProcesser processer;
	/**
	 * Public and static, so it is shared by any class that loads images through it; each onCreate
	 * rebuilds it.
	 */
	public static DisplayImageOptions options;
	private ProgressDialog syncDialog;
	/**
	 * Non-null while the disconnect dialog is up; showDisConnectionDialog uses it as a guard, so
	 * repeated disconnect reports open only one dialog.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Non-null from codeDialog until captchaValidation(1) cancels it, so a repeated request does
	 * not stack a second code dialog.
	 */
	private AlertDialog codeDialodg;
	/**
	 * Read from the intent extra "object", 0 when absent; 1 sends Back from the sync dialog to
	 * Home1, and any other value sends it to Home.
	 */
	private int state;
	private HomeBoradcast homeBoradcast;
	private final IScreenService screenService;
	/**
	 * Most recent connection attempt; onCancelled compares against it to tell a stale task from
	 * the current one.
	 */
	private SocketTask socketTask;

	public SongModeScreen() {
		// Registration happens at construction, before onCreate, and the screen service is fetched
		// from the same manager right after, so the final field is set before any lifecycle method
		// runs.
		SongServiceManager.setSongModeScreen(this);
		screenService = SongServiceManager.getScreenService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // 隐藏导航栏
		// Reuses onNewIntent so the launch intent and later re-delivered intents set state the
		// same way.
		onNewIntent(getIntent());
		// Stub, empty-URI and failure images are the same singer placeholder; RGB_565 (2 bytes per
		// pixel) and in-sample scaling reduce bitmap memory, and RoundedBitmapDisplayer(20) rounds
		// corners with radius 20.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.public_singer)
				.showImageForEmptyUri(R.drawable.public_singer)
				.showImageOnFail(R.drawable.public_singer)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		setContentView(R.layout.song_mode);
		// Runs after setContentView and sets the page size before the first fragment is shown.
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
		// Receiver, sync dialog and connection are started on every resume and torn down in
		// onPause, so leaving and returning reconnects from scratch.
		registerHomeReceiver();
		showSyncDialog();
		socketTask = new SocketTask();
		// execute runs initSocket on a background thread; the result is handled in onPostExecute
		// on the main thread.
		socketTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		 if(socketTask != null){
		 // A cancelled AsyncTask skips onPostExecute and calls onCancelled, which releases a
		 // client the task may still obtain.
		 socketTask.cancel(true);
		 }
		 if(socketClient != null){
		 socketClient.disconnect();
		 socketClient = null;
		 }
		 if(processer != null){
		 processer.remove();
		 processer = null;
		 }
		 // Both shared lists are emptied, so the next connection starts with empty queue and
		 // download lists.
		 PointList.getPointList().clear();
		 DownloadList.getDowmloadList().clear();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that exception is swallowed here.
		try {
			unregisterReceiver(homeBoradcast);
		} catch (Exception e) {
		}
		screenService.clear();
		try {
			// Both image caches are emptied; any exception from the loader is ignored.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lodg("[onKeyDown].....keyCode===>" + keyCode);
		// Returns true for every key, so keys other than Back are consumed without effect; Back
		// routes through onBackClick like the on-screen button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackClick(null);
			break;

		}
		return true;
	}

	
	/**
	 * Chooses how many songs a page shows from the reduced aspect ratio, then shows HomeFragment
	 * as the first screen.
	 */
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		lodg("[initView].....width * height==>" + width + "*" + height);
		// Examples: 1024x768 reduces to 4:3 and gives 9 per page; 1920x1080 gives 16:9 and
		// 1280x800 gives 8:5, both 6 per page. Any other ratio, such as 1366x768 reducing to
		// 683:384 or a portrait order like 5:8, leaves songPageSize at its current value.
		String str = minScale(width, height);
		lodg("[initView].....str==>" + str);
		if (str.equals("4:3")) { // 4:3屏幕
			PageSize.songPageSize = 9;
		} else if (str.equals("16:9")) { // 16:9屏幕
			PageSize.songPageSize = 6;

		} else if (str.equals("8:5")) { // 16:10屏幕
			PageSize.songPageSize = 6;

		}
		screenService.show(new HomeFragment());
	}

	/**
	 * Reduces width:height by their greatest common divisor, found by counting down from the
	 * smaller side until a value divides both. For 1280x800, tmp is 800, the first common divisor
	 * is 160 and the result is "8:5". For positive sizes i = 1 always matches; if either side is 0
	 * the loop never runs and the empty string is returned.
	 */
	private String minScale(int width, int height) {
		String str = "";
		int tmp = width > height ? height : width;
		for (int i = tmp; i > 0; i--) {
			if (width % i == 0 && height % i == 0) {
				str = width / i + ":" + height / i;
				break;
			}
		}


		return str;
	}

	/**
	 * A new receiver object is made on every resume and unregistered in onPause. On API 33 and
	 * later, RECEIVER_NOT_EXPORTED stops other apps from delivering these actions.
	 */
	private void registerHomeReceiver() {
		IntentFilter filter = new IntentFilter();
		homeBoradcast = new HomeBoradcast();
		filter.addAction("det_point");
		filter.addAction("top_point");
		filter.addAction("point_song");
		filter.addAction("det_download");
		filter.addAction("top_download");
		filter.addAction("download_song");
		filter.addAction("priority_song");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(homeBoradcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(homeBoradcast, filter);
		}
	}

	public void onBackClick(View v) {
		// currentFragmentName is a static name kept by SongScreenService; on the home fragment
		// Back leaves the activity, on any other it returns to the previous fragment.
		if (SongScreenService.currentFragmentName.equals("HomeFragment")) {
			finish();
		} else {
			screenService.goBack();
		}
	}

	public void onBottomClick(View v) {
		switch (v.getId()) {
		case R.id.home:

			// Home clears the fragment history before showing a fresh HomeFragment; nothing
			// happens when home is already current.
			if (!SongScreenService.currentFragmentName.equals("HomeFragment")) {
				screenService.clear();
				screenService.show(new HomeFragment());
			}
			break;
		case R.id.mute:
			// The volume and playback buttons each send one command carrying only its cmd_type.
			mediaplayerControl(Commands.CMD_VOICE_MUTE);
			break;
		case R.id.volumn_add:
			mediaplayerControl(Commands.CMD_VOICE_UP);
			break;
		case R.id.volumn_red:
			mediaplayerControl(Commands.CMD_VOICE_DOWN);
			break;
		case R.id.pause_play:
			mediaplayerControl(Commands.VIDEO_START_PASUSE);
			break;
		case R.id.trick:
			mediaplayerControl(Commands.VIDEO_ORIGINAL_ACCOMPANY);
			break;
		case R.id.next:
			mediaplayerControl(Commands.VIDEO_NEXT);
			break;
		case R.id.loop:
			mediaplayerControl(Commands.VIDEO_LOOP);
			break;

		case R.id.point:
			// Unlike home, the point list is pushed on top of the current history without clearing
			// it.
			if (!SongScreenService.currentFragmentName.equals("PointFragment")) {
				screenService.show(new PointFragment());
			}
			break;
		}
	}

	@Override
	public void showDisConnectDialog() {
		// Called by the processer; the reconnect dialog it opens guards itself against duplicates.
		showDisConnectionDialog();
	}

	@Override
	public void dismissSyncDialog() {
		// Nulling the field lets the next showSyncDialog build a fresh dialog.
		if (syncDialog != null) {
			syncDialog.dismiss();
			syncDialog = null;
		}
	}

	@Override
	public void captchaValidation(int captchaValid) {
		// 0 opens the code dialog, 1 closes it and 2 shows the code-error toast; other values are
		// ignored.
		switch (captchaValid) {
		case 0:
			codeDialog();
			break;
		case 1:
			try {
				// Setting the private mShowing flag back to true undoes the false set by the OK
				// button, so cancel takes effect. If no code dialog exists, getClass throws, the
				// exception is caught and the null check below skips the cancel.
				Field field = codeDialodg.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(codeDialodg, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (codeDialodg != null) {
				codeDialodg.cancel();
				codeDialodg = null;
			}
			break;
		case 2:
			codeToastDialog();
			break;
		}
	}

	/**
	 * 验证码对话框
	 */
	private void codeDialog() {
		// Built only once; while codeDialodg is set, further calls do nothing. The dialog cannot
		// be cancelled, and Back inside it acts like the activity's Back.
		if (codeDialodg == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.input_code));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean flag = false;
					// Acting on ACTION_UP alone handles one press once instead of on both down and
					// up.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) { // 返回
						onBackClick(null);
						flag = true;
					}
					return flag;
				}
			});

			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);
			layout.setGravity(Gravity.CENTER);
			TextView ipTxt = new TextView(this);
			ipTxt.setText(R.string.code_str);
			ipTxt.setTextColor(getResources().getColor(R.color.white));
			ipTxt.setTextSize(getResources().getDimension(
					R.dimen.code_ip_txt_size));
			final EditText editText = new EditText(this);
			int txtWidth = (int) getResources().getDimension(
					R.dimen.code_edit_width);
			int txtHeigth = (int) getResources().getDimension(
					R.dimen.code_edit_height);
			params = new LinearLayout.LayoutParams(txtWidth, txtHeigth);
			editText.setLayoutParams(params);
			editText.setTextSize(getResources().getDimension(
					R.dimen.code_edit_size));
			// At most three characters, digits only.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					3) });
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			layout.addView(ipTxt);
			layout.addView(editText);

			builder.setView(layout);
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing mShowing makes the dismiss that follows a button click
							// return early, so the dialog stays up after OK; only
							// captchaValidation(1) restores the flag and closes it.
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String codeStr = editText.getText().toString();
							// An empty entry sends nothing and leaves the dialog open.
							if (!codeStr.equals("")) {
								sendCode(codeStr);
							}

						}
					});
			codeDialodg = builder.create();
			codeDialodg.show();
		}
	}

	/**
	 * Sends the entered digits as the cmd_cotent of a CMD_CODE message.
	 */
	private void sendCode(String codeStr) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_CODE);
			mMap.put("cmd_cotent", codeStr);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketClient.sendSocket(this, jsonObject);
		} else {
			toastDialog(); // 连接未建立
		}

	}

	private void codeToastDialog() {
		String msg = getString(R.string.code_error);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 连接
	 */
	private int initSocket() {
		// Runs on the SocketTask background thread. Returns 1 when SongSocketConnectUtil yields a
		// client, and -1 when it yields null or throws; the field is assigned unless the call
		// throws.
		int result = -1;
		try {
			socketClient = SongSocketConnectUtil.getSocketConnectUtil(this);
			lodg("[initSocket]....socketClient===>" + socketClient);
			if (socketClient != null) {
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return result;
	}

	/**
	 * Runs on the main thread only after initSocket returned 1, so socketClient is non-null here;
	 * the processer is registered on the client before the heartbeat is scheduled.
	 */
	private void initProcesser() {
		processer = new SongSocketProcesser(this); // 接收服务器的返回数据
		processer.registerCallBack(this);
		socketClient.register(processer);
		sendHeart();
	}

	/**
	 * 发送心跳
	 */
	private void sendHeart() {
		// Sends a single heartbeat on a new thread two seconds after the processer is registered;
		// nothing here repeats it.
		if (socketClient != null) {

			new Thread() { // 心跳
				@Override
				public void run() {
					super.run();
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Map<String, Object> mMap = new HashMap<String, Object>();
					mMap.put("cmd_type", Commands.CMD_HEART);
					JSONObject jsonObject = JsonBean.getJson(mMap);
					// 等待期间连接可能已被断开
					SongSocketConnectUtil client = socketClient;
					if (client != null) {
						client.sendSocket(SongModeScreen.this, jsonObject);
					}
				}
			}.start();

		} else {
			toastDialog(); // 连接未建立
		}
	}

	/**
	 * Player commands carry only cmd_type, with no cmd_cotent.
	 */
	private void mediaplayerControl(int type) {
		Map<String, Object> mMap = new HashMap<String, Object>();
		mMap.put("cmd_type", type);
		JSONObject jsonObject = JsonBean.getJson(mMap);
		if (socketClient != null) {
			socketClient.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	/**
	 * Shared not-connected message for every sender that finds socketClient null.
	 */
	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showSyncDialog() {
		// Only one sync dialog exists at a time; a call while one is showing does nothing.
		if (syncDialog == null) {
			syncDialog = new ProgressDialog(this);
			syncDialog.setIndeterminate(true);
			syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean flag = false;
					// Back during sync starts the home it came from (Home1 for state 1, Home
					// otherwise) and finishes this screen. Touches outside the dialog do not
					// dismiss it.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) { // 返回
						Intent mIntent = new Intent();
						if (state == 1) {
							mIntent.setClass(SongModeScreen.this, Home1.class);
						} else {
							mIntent.setClass(SongModeScreen.this, Home.class);
						}
						dialog.dismiss();
						startActivity(mIntent);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right); // 动画过度显示
						flag = true;
					}
					return flag;
				}
			});
			syncDialog.setCanceledOnTouchOutside(false);
			syncDialog.setMessage(getString(R.string.sync_data));
			syncDialog.show();
		}
	}

	/**
	 * 客户端已经与服务器断开
	 */
	private void showDisConnectionDialog() {
		// Dismisses any sync dialog first so the two are not stacked. Listeners attached through
		// getButton after show() replace the default handling that would close the dialog.
		// Reconnect and cancel dismiss it and reset builder; system settings leaves it open.
		if (builder == null) {
			if (syncDialog != null) {
				syncDialog.dismiss();
				syncDialog = null;
			}
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.connection_tip));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.client_disconnect_server));
			builder.setPositiveButton(getString(R.string.reConnect), null);
			builder.setNeutralButton(getString(R.string.system_setting), null);
			builder.setNegativeButton(getString(R.string.cancle), null);
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() { // 重新连接
						@Override
						public void onClick(View v) {
							if (socketClient != null) {
								socketClient.disconnect();
								socketClient = null;
							}
							if (processer != null) {
								processer.remove();
								processer = null;
							}
							// Reconnect repeats the onResume sequence: a fresh sync dialog and a
							// new SocketTask.
							showSyncDialog();
							dialog.dismiss();
							socketTask = new SocketTask();
							socketTask.execute();
							builder = null;
						}
					});
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
					new View.OnClickListener() { // btn2 系统设置
						@Override
						public void onClick(View v) {
							SettingDialodg1 settingDialodg1 = new SettingDialodg1(
									SongModeScreen.this, R.style.dialog);
							settingDialodg1.showDialog();
						}
					});
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
					new View.OnClickListener() { // btn3 取消
						@Override
						public void onClick(View v) {
							// Cancel drops the connection and all dialogs but stays on this
							// screen, so later requests show the not-connected toast.
							if (socketClient != null) {
								socketClient.disconnect();
								socketClient = null;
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

	/**
	 * Each list action below sends the command with the song number, updates the shared list
	 * locally without waiting for a reply, then broadcasts a refresh action. Here the point is
	 * appended and screen_fresh is sent.
	 */
	private void demmandSong(Point mPoint) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_ADD);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"
					+ jsonObject.toString());
			socketClient.sendSocket(this, jsonObject);
			PointList.getPointList().add(mPoint);
			sendFreshBroadcast("screen_fresh", null);
		} else {
			toastDialog(); // 连接未建立
		}
	}

	private void prioritySong(Point mPoint) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_PRIORITY);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"
					+ jsonObject.toString());
			socketClient.sendSocket(this, jsonObject);
			// With more than one queued point the new one is passed to setPointList with index 1,
			// otherwise with index 0; a queue of 3 uses index 1, an empty queue uses index 0.
			if (PointList.getPointList().size() > 1) {
				PointList.setPointList(1, mPoint);
			} else {
				PointList.setPointList(0, mPoint);
			}

			sendFreshBroadcast("screen_fresh", null);
		} else {
			toastDialog(); // 连接未建立
		}
	}

	private void detPoint(Point mPoint) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_DELETE);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"
					+ jsonObject.toString());
			socketClient.sendSocket(this, jsonObject);
			// remove uses Point's equals, the same test the receiver used for membership.
			PointList.getPointList().remove(mPoint);
			sendFreshBroadcast("det_screen_fresh", null);
		} else {
			toastDialog(); // 连接未建立
		}
	}

	private void topPoint(Point mPoint) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_POINT_TOP);
			mMap.put("cmd_cotent", mPoint.getSongNum());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"
					+ jsonObject.toString());
			socketClient.sendSocket(this, jsonObject);
			// The receiver calls this only for index 2 or above; a point found at index 3 is
			// removed and passed back with index 1.
			PointList.getPointList().remove(mPoint);
			PointList.setPointList(1, mPoint);
			sendFreshBroadcast("point_screen_fresh", null);
		} else {
			toastDialog(); // 连接未建立
		}
	}

	private void downloadAdd(Download mDownload) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_DB_DOWNLOAD);
			mMap.put("cmd_cotent", mDownload.getSongNum());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"
					+ jsonObject.toString());
			socketClient.sendSocket(this, jsonObject);
			// Added through the single-argument setDowmloadList, with no index given.
			DownloadList.setDowmloadList(mDownload);
			sendFreshBroadcast("screen_fresh", null);
		} else {
			toastDialog(); // 连接未建立
		}
	}

	private void detDownload(Download mDownload) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_DOWNLOAD_DET);
			mMap.put("cmd_cotent", mDownload.getSongNum());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"
					+ jsonObject.toString());
			socketClient.sendSocket(this, jsonObject);
			DownloadList.getDowmloadList().remove(mDownload);
			sendFreshBroadcast("det_screen_fresh", null);
		} else {
			toastDialog(); // 连接未建立
		}
	}

	private void topDownload(Download mDownload) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_DOWNLOAD_TOP);
			mMap.put("cmd_cotent", mDownload.getSongNum());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			lodg("[sendJisonToClient]......jsonObject===>"
					+ jsonObject.toString());
			socketClient.sendSocket(this, jsonObject);
			// As with topPoint, only entries at index 2 or above reach here; the entry is removed
			// and passed back with index 1.
			DownloadList.getDowmloadList().remove(mDownload);
			DownloadList.setDowmloadList(1, mDownload);
			sendFreshBroadcast("download_screen_fresh", null);
		} else {
			toastDialog(); // 连接未建立
		}
	}

	/**
	 * Each action reads its item from the "object" extra, checks it against the shared list, and
	 * only then calls the sender. Add requests are dropped when the item is already listed; delete
	 * and top requests are dropped when it is not.
	 */
	class HomeBoradcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("point_song".equals(action)) { // 当前点歌列表
				Song mSong = (Song) intent.getSerializableExtra("object");
				// A Point is built from the Song's number, name and singer so contains can compare
				// it with queued points.
				Point mPoint = new Point();
				mPoint.setSongNum(mSong.getSongNum());
				mPoint.setSongName(mSong.getSongName());
				mPoint.setSinger(mSong.getSinger());
				if (!PointList.getPointList().contains(mPoint)) {
					demmandSong(mPoint);
				}
			} else if ("priority_song".equals(action)) { // 当前点歌列表

				Song mSong = (Song) intent.getSerializableExtra("object");
				Point mPoint = new Point();
				mPoint.setSongNum(mSong.getSongNum());
				mPoint.setSongName(mSong.getSongName());
				mPoint.setSinger(mSong.getSinger());
				if (!PointList.getPointList().contains(mPoint)) {
					prioritySong(mPoint);
				}
			} else if ("det_point".equals(action)) { // 当前点歌列表
				Point mPoint = (Point) intent.getSerializableExtra("object");
				if (PointList.getPointList().contains(mPoint)) {
					detPoint(mPoint);
				}
			} else if ("top_point".equals(action)) { // 当前点歌列表
				Point mPoint = (Point) intent.getSerializableExtra("object");
				if (PointList.getPointList().contains(mPoint)) {
					int index = PointList.getPointList().indexOf(mPoint);
					// Entries at index 0 and 1 stay where they are; only index 2 or later is
					// moved.
					if (index > 1)
						topPoint(mPoint);
				}
			} else if ("download_song".equals(action)) { // 下载列表
				Clound mClound = (Clound) intent.getSerializableExtra("object");
				// The Download is built from the Clound's number, name and singer before the
				// duplicate check.
				Download mDownload = new Download(mClound.getSongNum(),
						mClound.getSongName(), mClound.getSinger());
				if (!DownloadList.getDowmloadList().contains(mDownload)) {
					downloadAdd(mDownload);
				}
			} else if ("det_download".equals(action)) { // 下载列表
				Download mDownload = (Download) intent
						.getSerializableExtra("object");
				if (DownloadList.getDowmloadList().contains(mDownload)) {
					detDownload(mDownload);
				}
			} else if ("top_download".equals(action)) { // 下载列表
				Download mDownload = (Download) intent
						.getSerializableExtra("object");
				if (DownloadList.getDowmloadList().contains(mDownload)) {
					int index = DownloadList.getDowmloadList()
							.indexOf(mDownload);
					// Same rule as the point list: only index 2 or later is moved.
					if (index > 1)
						topDownload(mDownload);
				}
			}
		}
	}

	/**
	 * 发送局部刷新
	 */
	private void sendFreshBroadcast(String action, Serializable obj) {
		// Every call in this class passes null as obj, so only the action name tells the receivers
		// what changed.
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra("object", obj);
		sendBroadcast(mIntent);
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}



	/**
	 * Connects off the main thread; the Integer result is initSocket's 1 or -1.
	 */
	class SocketTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			return initSocket();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				initProcesser();
			} else {
				// A failed connect replaces the sync dialog with the reconnect dialog.
				showDisConnectionDialog();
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
}
