/*
 * Runs the home screen of the remote client. It sets the song page size from the screen's aspect
 * ratio, draws fading mirror images under three mode buttons, and connects to the player over a
 * socket. SocketTask opens the connection off the main thread. On success, initProcesser attaches
 * a SocketProcesser whose callbacks return to this Activity and sends a heartbeat; on failure a
 * reconnect dialog appears. The lifecycle, dialogs and buttons all set and clear
 * socketConnectUtil, processer, syncDialog and builder, and a null socketConnectUtil turns every
 * send into a toast.
 */
package com.welvevan.smart.player.client.deep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.been.PageSize;
import com.welvevan.smart.player.client.been.Reflected;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.dialodg.SettingDialodg1;
import com.welvevan.smart.player.client.socket.SocketConnectUtil;
import com.welvevan.smart.player.client.socket.SocketProcesser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Home1 extends Activity implements SocketProcesser.SocketProcesserCallBack {
	private final static String TAG = "Home1";
	/**
	 * Null whenever no connection is held; every send path checks it, and onDestroy, onCancelled
	 * and the dialog buttons reset it.
	 */
	private SocketConnectUtil socketConnectUtil;
	private ProgressDialog syncDialog;
	private SocketProcesser processer;
	/**
	 * Holds the latest connection attempt; onCancelled compares itself against this field, so a
	 * replaced task does not drop a newer connection.
	 */
	private SocketTask socketTask;
	private ImageView songModeView;
	private ImageView songModeRefView;
	private ImageView movieModeView;
	private ImageView movieModeRefView;
	private ImageView applicationModeView;
	private ImageView applicationModeRefView;
	/**
	 * Also acts as a flag: it is non-null while the disconnect dialog is up, so repeated
	 * disconnect callbacks show that dialog only once. The reconnect and cancel buttons clear it.
	 */
	private AlertDialog.Builder builder;
	private TextView systemCloseView;

	/**
	 * This handler is created during construction on the main thread, so dispatchMessage runs
	 * there. The worker threads in createReflectedImage post a Reflected here because views may
	 * only be changed on the main thread. Once the reflection is shown, the source view's drawing
	 * cache is released.
	 */
	private Handler rHander = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			Reflected mReflected = (Reflected) msg.obj;
			mReflected.refView.setImageBitmap(mReflected.reflectionImage);
			mReflected.view.destroyDrawingCache();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.home1);
		initView();
		// The waiting dialog is up before the task starts and is removed by dismissSyncDialog or
		// replaced by the disconnect dialog.
		showSyncDialog();
		// The connection is made in doInBackground so that network work does not block the main
		// thread.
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
		super.onDestroy();
		// Cancelling first lets onCancelled drop a connection that arrives after this point.
		if (socketTask != null) {
			socketTask.cancel(true);
		}
		if (socketConnectUtil != null) {
			socketConnectUtil.disconnect();
			socketConnectUtil = null;
		}
		if (processer != null) {
			processer.remove();
			processer = null;
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		lodg("[initView].....width * height==>" + width + "*" + height);
		// The screen size is reduced to lowest terms, for example 1920*1080 gives "16:9" (page
		// size 6), 1280*800 gives "8:5" (16:10, page size 6) and 1024*768 gives "4:3" (page
		// size 9). Any other ratio leaves songPageSize as it was.
		String str = minScale(width, height);
		lodg("[initView].....str==>" + str);
		if (str.equals("4:3")) {
			PageSize.songPageSize = 9;
		} else if (str.equals("16:9")) {
			PageSize.songPageSize = 6;
		} else if (str.equals("8:5")) {
			PageSize.songPageSize = 6;
		}
		systemCloseView = (TextView) findViewById(R.id.system_close);
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.system_close_selector);
		drawable.setBounds(0, 0, (int) this.getResources().getDimension(
				R.dimen.home1_system_close_drawable_width), (int) this
				.getResources().getDimension(
						R.dimen.home1_system_close_drawable_height));
		systemCloseView.setCompoundDrawables(null, drawable, null, null);
		songModeView = (ImageView) findViewById(R.id.song_mode);
		songModeRefView = (ImageView) findViewById(R.id.song_mode_ref);
		createReflectedImage(songModeView, songModeRefView, 2.2f);
		movieModeView = (ImageView) findViewById(R.id.movie_mode);
		movieModeRefView = (ImageView) findViewById(R.id.movie_mode_ref);
		createReflectedImage(movieModeView, movieModeRefView, 2.2f);
		applicationModeView = (ImageView) findViewById(R.id.application_mode);
		applicationModeRefView = (ImageView) findViewById(R.id.application_mode_ref);
		createReflectedImage(applicationModeView, applicationModeRefView, 2.2f);
	}

	/**
	 * 求最简比
	 */
	private String minScale(int a, int b) {
		String str = "";
		// Counting down from the smaller side, the first i that divides both values is their
		// greatest common divisor, so dividing by it gives lowest terms; for 1920 and 1080 the
		// loop stops at 120. The order of a and b is kept, so a portrait screen gives e.g. 9:16,
		// which initView does not match. If the smaller value is zero or negative, the loop never
		// runs and the empty string is returned.
		if (a <= b) {
			for (int i = a; i > 0; i--) {
				if (a % i == 0 && b % i == 0) {
					str = (a / i) + ":" + (b / i);
					break;
				}
			}
		} else {
			for (int i = b; i > 0; i--) {

				if (a % i == 0 && b % i == 0) {
					str = (a / i) + ":" + (b / i);
					break;
				}
			}
		}
		return str;
	}

	/**
	 * 使图片产生倒影
	 */
	private void createReflectedImage(final ImageView imageView, final ImageView refView,
			final float grade) {
		// Measuring with UNSPECIFIED and laying the view out at the origin gives it its natural
		// size before the window's own layout pass, so buildDrawingCache has pixels to capture
		// during onCreate.
		imageView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		imageView.layout(0, 0, imageView.getMeasuredWidth(),
				imageView.getMeasuredHeight());
		imageView.buildDrawingCache();
		// The bitmap work runs on a new thread, and the result goes back through rHander.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap originalImage = imageView.getDrawingCache();
				int width = originalImage.getWidth();
				int height = originalImage.getHeight();
				Matrix matrix = new Matrix();
				matrix.preScale(1, -1);
				// Copies the bottom height/grade rows and flips them vertically; with grade 2.2
				// and height 220, the copy starts at row 120 and is 100 rows tall.
				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
						(int) ((grade - 1) * height / grade), width,
						(int) (height / grade), matrix, false);
				if (originalImage != null) {
					originalImage.recycle();
				}
				Canvas canvas = new Canvas(reflectionImage);
				canvas.drawBitmap(reflectionImage, 0, 0, null);
				Paint paint = new Paint();
				// The gradient runs from alpha 0x70 down to 0 over the reflection's height. Drawn
				// with DST_IN, it keeps the reflection's pixels scaled by that alpha, so the
				// mirror fades out toward its bottom.
				LinearGradient shader = new LinearGradient(0, 0, 0, height
						/ grade, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawRect(0, 0, width, height / grade, paint);
				Reflected mReflected = new Reflected(imageView,reflectionImage,refView);
				Message msg = new Message();
				msg.obj = mReflected;
				rHander.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 处理点击事件
	 */
	public void onHomeClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.system_close:
			closeSystem();
			break;
		case R.id.song_mode:
			// sendMode returns false only when there is no connection, after showing a toast, and
			// then nothing else happens; true only means sendSocket was called.
			if (sendMode(Commands.CMD_SONG_MODE)) {
				Intent mIntent = new Intent();
				mIntent.setClass(this, SongModeScreen.class);
				mIntent.putExtra("object", 1);
				startActivity(mIntent);
				// Home1 is finished so that the mode screen replaces it. The transition override
				// follows startActivity and finish so that it applies to this switch.
				this.finish();
				this.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		case R.id.movie_mode:
			if (sendMode(Commands.CMD_MOIVE_MODE)) {
				Intent mIntent = new Intent();
				mIntent.setClass(this, MovieModeScreen.class);
				mIntent.putExtra("object", 1);
				startActivity(mIntent);
				this.finish();
				this.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		case R.id.application_mode:
			if (sendMode(Commands.CMD_APPLICATION_MODE)) {
				Intent mIntent = new Intent();
				mIntent.setClass(this, ApplicationsScreen.class);
				mIntent.putExtra("object", 1);
				startActivity(mIntent);
				this.finish();
				this.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called through the callback registered in initProcesser.
	 */
	@Override
	public void showDisConnectDialog() {
		showDisConnectionDialog();
	}

	@Override
	public void dismissSyncDialog() {
		// Nulling the field lets showSyncDialog build a fresh dialog on the next reconnect.
		if (syncDialog != null) {
			syncDialog.dismiss();
			syncDialog = null;
		}
	}

	@Override
	public void lightControl(String content) {

	}

	class SocketTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return initSocket();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread, so initProcesser and the dialog may touch the UI;
			// initSocket returns 1 on success and -1 otherwise.
			if (result == 1) {
				initProcesser();
			} else {
				showDisConnectionDialog();
			}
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
	 * 初始化Socket
	 */
	private int initSocket() {
		// Returns 1 when a connection object is obtained, and -1 when the call yields null or
		// throws.
		try {
			socketConnectUtil = SocketConnectUtil.getSocketConnectUtil(this,
					1);
			if (socketConnectUtil != null) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 初始化Processer，并发送心跳
	 */
	private void initProcesser() {
		// The processer gets this Activity as its callback and is registered with the connection
		// before the heartbeat goes out.
		processer = new SocketProcesser(this, 1);
		processer.registerCallBack(this);
		socketConnectUtil.register(processer);
		sendHeart();
	}

	/**
	 * 发送心跳
	 */
	private void sendHeart() {
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_SMART_HEART);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject, 1);
		} else {
			toastDialog();
		}
	}

	/**
	 * 发送模式
	 * 
	 * @param mode
	 *            模式
	 * @return 用来区分是否成功点击一项
	 */
	private boolean sendMode(int mode) {
		// Returns true once a connection exists and the command has been handed to sendSocket;
		// false means a toast was shown instead.
		boolean sent = false;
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

	/**
	 * 发送关闭机器命令
	 */
	private boolean sendCloseSystem() {
		boolean sent = false;
		if (socketConnectUtil != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_CLOSE_SYSTEM);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketConnectUtil.sendSocket(this, jsonObject, 0);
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
		Toast toast = Toast.makeText(Home1.this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 等待进度条
	 */
	private void showSyncDialog() {
		// Only one waiting dialog exists at a time; while one is showing, this does nothing.
		if (syncDialog == null) {
			syncDialog = new ProgressDialog(this);
			syncDialog.setIndeterminate(true);
			syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes only the Back key release, which closes both the
					// dialog and this screen; every other key is passed on.
					boolean flag = true;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {// 监听用户此时点击了手机的返回按钮
						dialog.dismiss();
						Home1.this.finish();
					} else {
						flag = false;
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
	 * 显示重连对话框
	 */
	private void showDisConnectionDialog() {
		if (builder == null) {
			if (syncDialog != null) {
				syncDialog.dismiss();
				syncDialog = null;
			}
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.connection_tip));// 设置对话框的标题
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setCancelable(false);
			builder.setMessage(this
					.getString(R.string.client_disconnect_server));
			// The buttons get null listeners here and real ones after show(), because getButton
			// returns the buttons only once the dialog is shown. A View.OnClickListener set
			// directly on a button also skips the automatic dismiss, so the settings button leaves
			// this dialog open.
			builder.setPositiveButton(
					getString(R.string.reConnect),
					null);
			builder.setNeutralButton(getString(R.string.system_setting), null);
			builder.setNegativeButton(
					getString(R.string.cancle),
					null);
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Reconnect drops the old connection and processer before a new
							// SocketTask runs. It then clears builder so a later failure can show
							// the dialog again.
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
							builder = null;
						}
					});
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingDialodg1 settingDialodg1=new SettingDialodg1(Home1.this, R.style.dialog);
					settingDialodg1.showDialog();
				}
			});
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel tears everything down but keeps this screen open; later sends find no
					// connection and only show a toast.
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

	/**
	 * 关闭机器
	 */
	private void closeSystem() {
		lodg("[exitDialog]...............");
		// This local builder hides the field, so the close dialog never affects the disconnect
		// dialog's guard.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.close_system_tip));
		builder.setTitle(getString(R.string.connection_tip));
		builder.setPositiveButton(
				getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The screen closes only if the command was handed to the connection; with
						// no connection, a toast is shown and the screen stays.
						if (sendCloseSystem()) {
							Home1.this.finish();
						}
					}
				});

		builder.setNegativeButton(
				getString(R.string.cancle),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * 调试日志
	 */
	private void lodg(String msg) {
		Log.d(TAG, msg);
	}

}
