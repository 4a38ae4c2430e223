/*
 * Controls a remote movie player over a socket. Each resume shows a progress dialog and starts a
 * background task that keeps trying to get a client until one is returned. With a client in hand,
 * it registers a processer whose callbacks either start a fresh attempt or close the dialog after
 * a delay. Bottom-bar clicks and "movie_demand" broadcasts become JSON commands keyed by
 * "cmd_type" and go through the shared socketClient; a toast is shown when there is no client.
 * onPause tears down the task, client, processer, fragments, image caches and receiver, so every
 * resume starts over.
 */
package com.welvevan.smart.player.client.deep;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.JsonBean;
import com.welvevan.smart.player.client.been.Movie;
import com.welvevan.smart.player.client.constant.Commands;
import com.welvevan.smart.player.client.fragment.MovieInfoFragment;
import com.welvevan.smart.player.client.myinterface.IScreenService;
import com.welvevan.smart.player.client.myinterface.impl.MovieScreenService;
import com.welvevan.smart.player.client.myinterface.impl.MovieServiceManager;
import com.welvevan.smart.player.client.socket.MovieSocketConnectUtil;
import com.welvevan.smart.player.client.socket.MovieSocketProcesser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MovieModeScreen extends FragmentActivity implements
		MovieSocketProcesser.SocketProcesserCallBack {

	private static final String TAG = "MovieModeScreen";

	/**
	 * Rebuilt on every onCreate and null before the first one; static, so every instance shares
	 * the last one built.
	 */
	public static DisplayImageOptions options;

	/**
	 * Taken from MovieServiceManager right after this instance is registered there, so it is set
	 * before any lifecycle callback runs.
	 */
	private final IScreenService screenService;

	private MovieSocketConnectUtil socketClient;

	private MovieSocketProcesser processer;

	private ProgressDialog syncDialog;

	private SocketTask socketTask;

	/**
	 * From the "object" extra: 1 sends back navigation to Home1, any other value (0 when the extra
	 * is missing) to Home.
	 */
	private int state;

	/**
	 * Ignores the message content: any message closes and forgets the sync dialog. It is created
	 * with the constructing thread's looper, so a message sent from dismissSyncDialog's worker
	 * thread is handled on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (syncDialog != null) {
				syncDialog.dismiss();
				syncDialog = null;
			}
		}

	};

	private HomeBroadcast broadcast;

	public MovieModeScreen() {
		super();

		broadcast = new HomeBroadcast();

		MovieServiceManager.setMovieModeScreen(this);
		screenService = MovieServiceManager.getScreenService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		// Called directly so the launch intent sets state the same way as an intent delivered
		// later.
		onNewIntent(getIntent());

		// RGB_565 uses 2 bytes per pixel instead of 4, and the displayer rounds corners with
		// radius 10; movie_photo stands in while loading, on an empty URI and on failure.
		options = new DisplayImageOptions.Builder().showStubImage(
				R.drawable.movie_photo)
				.showImageForEmptyUri(R.drawable.movie_photo)
				.showImageOnFail(R.drawable.movie_photo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		setContentView(R.layout.movie_mode);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		state = intent.getIntExtra("object", 0);

	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("movie_demand");
		// Registered in onResume and unregistered in onPause.
		registerReceiver(broadcast, filter);

		// Every resume makes a new connection attempt. The dialog stays until dismissSyncDialog or
		// a back press.
		showSyncDialog();
		socketTask = new SocketTask();
		socketTask.execute();

		// screenService was cleared in onPause, so every resume starts at MovieInfoFragment, which
		// back() treats as the root.
		screenService.show(new MovieInfoFragment());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) may interrupt the attempt; onCancelled then drops any client it obtained.
		if (socketTask != null) {
			socketTask.cancel(true);
		}
		// Nulling the field makes later commands show the toast instead of sending.
		if (socketClient != null) {
			socketClient.disconnect();
			socketClient = null;
		}
		if (processer != null) {
			processer.remove();
			processer = null;
		}
		screenService.clear();

		// Any exception from clearing the image caches is ignored so the receiver is still
		// unregistered.
		try {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		} catch (Exception e) {
		}

		// unregisterReceiver throws if the receiver is not registered. That exception is swallowed
		// here.
		try {
			unregisterReceiver(broadcast);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lodg("[onKeyDown].....keyCode===>" + keyCode);
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			back();
			break;

		default:
			break;
		}

		// Returns true for every key, so no key reaches the default Activity handling, including
		// volume keys.
		return true;
	}

	/**
	 * Each known view id maps to one player command; movie_back behaves like the back key, and
	 * other ids do nothing.
	 */
	public void onBottomClick(View view) {

		int id = view.getId();
		switch (id) {
		case R.id.volumn_add:
			mediaplayerControl(Commands.CMD_MOVIE_VOLUMN_ADD);
			break;

		case R.id.volumn_red:
			mediaplayerControl(Commands.CMD_MOVIE_VOLUMN_RED);
			break;

		case R.id.pause_play:
			mediaplayerControl(Commands.CMD_MOVIE_PAUSE_PLAY);
			break;

		case R.id.trick:
			mediaplayerControl(Commands.CMD_MOVIE_TRICK);
			break;

		case R.id.subtitle:
			mediaplayerControl(Commands.CMD_MOVIE_SUBTITLE);
			break;

		case R.id.fast_forward:
			mediaplayerControl(Commands.CMD_MOVIE_FAST_FORWARD);
			break;

		case R.id.fast_backward:
			mediaplayerControl(Commands.CMD_MOVIE_FAST_BACKWARD);
			break;

		case R.id.movie_show:
			mediaplayerControl(Commands.CMD_MOVIE_SHOW_MODE);
			break;

		case R.id.movie_back:
			back();
			break;

		default:
			break;
		}

	}

	/**
	 * At the root fragment it leaves for the home screen chosen by state and finishes; otherwise
	 * it only pops a fragment through screenService.
	 */
	private void back() {
		if (MovieScreenService.currentFragmentName.equals("MovieInfoFragment")) {
			Intent mIntent = new Intent();
			if (state == 1) {
				mIntent.setClass(MovieModeScreen.this, Home1.class);
			} else
				mIntent.setClass(MovieModeScreen.this, Home.class);
			startActivity(mIntent);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} else {
			screenService.goBack();
		}
	}

	@Override
	public void showDisConnectDialog() {
		if (syncDialog != null) {
			syncDialog.dismiss();
			syncDialog = null;
		}
		if (socketClient != null) {
			socketClient.disconnect();
			socketClient = null;
		}
		showSyncDialog();
		socketTask = new SocketTask();
		socketTask.execute();
	}

	/**
	 * Handles only "movie_demand"; the "object" extra must hold a serializable Movie.
	 */
	class HomeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("movie_demand".equals(action)) {

				Movie movie = (Movie) intent.getSerializableExtra("object");
				demmandMovie(movie);

			}

		}

	}

	/**
	 * initSocket runs off the main thread; the result and cancel callbacks run on the main thread.
	 */
	class SocketTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return initSocket();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 1 means a client was obtained. Any other result starts another task at once, with no
			// delay, so attempts repeat until one succeeds or onPause cancels; a cancelled task
			// gets onCancelled instead of this method.
			if (result == 1) {
				initProcesser();
			} else {
				if (socketClient != null) {
					socketClient.disconnect();
					socketClient = null;
				}

				socketTask = new SocketTask();
				socketTask.execute();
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

	/**
	 * A new thread sleeps 3000 ms, ignoring interruption, then messages mHandler, so the dialog
	 * stays about three seconds after this call.
	 */
	@Override
	public void dismissSyncDialog() {

		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
				mHandler.sendEmptyMessage(0);
			}

		}.start();
	}

	/**
	 * Sends {"cmd_type": type} built by JsonBean, or shows the toast when there is no client.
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
	 * 初始化socket
	 */
	private int initSocket() {

		// Runs on the background thread and assigns the shared field. It returns 1 for a non-null
		// client and -1 for null or an exception, e.g. a thrown connect error gives -1 and a
		// retry.
		try {
			socketClient = MovieSocketConnectUtil
					.getSocketConnectUtil(MovieModeScreen.this);
			if (socketClient != null) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Called only from onPostExecute with result 1. The processer must have this callback before
	 * it is registered on the client, and the heartbeat goes out last.
	 */
	private void initProcesser() {

		processer = new MovieSocketProcesser(MovieModeScreen.this);

		processer.registerCallBack(this);

		socketClient.register(processer);

		sendHeart();
	}

	/**
	 * First command sent on each new connection.
	 */
	private void sendHeart() {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_MOVIE_HEART);
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketClient.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	private void toastDialog() {
		String msg = getString(R.string.msg);
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示dialog
	 */
	private void showSyncDialog() {
		// Does nothing while a dialog exists, so repeated calls never stack dialogs.
		if (syncDialog == null) {
			syncDialog = new ProgressDialog(MovieModeScreen.this);
			syncDialog.setIndeterminate(true);
			syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// A back key release leaves for the home screen like back(); other events
					// return false and keep the dialog's own handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& (event.getAction() == KeyEvent.ACTION_UP)) {
						Intent mIntent = new Intent();

						if (state == 1) {
							mIntent.setClass(MovieModeScreen.this, Home1.class);
						} else
							mIntent.setClass(MovieModeScreen.this, Home.class);
						dialog.dismiss();
						startActivity(mIntent);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					} else {

						return false;
					}
					return true;
				}
			});
			syncDialog.setCanceledOnTouchOutside(false);
			syncDialog.setMessage(getString(R.string.sync_data));
			syncDialog.show();
		}
	}

	/**
	 * Same command shape as mediaplayerControl, plus the movie id under "cmd_cotent".
	 */
	private void demmandMovie(Movie mMovie) {
		if (socketClient != null) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			mMap.put("cmd_type", Commands.CMD_MOVIE_DEMAND);
			mMap.put("cmd_cotent", mMovie.getId());
			JSONObject jsonObject = JsonBean.getJson(mMap);
			socketClient.sendSocket(this, jsonObject);
		} else {
			toastDialog();
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}

}
