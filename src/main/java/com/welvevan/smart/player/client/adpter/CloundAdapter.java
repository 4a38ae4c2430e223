/*
 * Lists the given Clound items as rows with song name, singer and a download state, and forwards a
 * tap on the row background to the registered CallBack. The state is worked out per row by looking
 * the song up in the shared DownloadList: first in that list means downloading, any later place
 * means waiting, absent means not downloaded. Rows are recycled through a ViewHolder tag, and
 * since both lists are read at bind time, changes to either appear only when the list view
 * rebinds.
 */
package com.welvevan.smart.player.client.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.Clound;
import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.been.DownloadList;

import java.util.List;

@SuppressLint("InflateParams")
public class CloundAdapter extends BaseAdapter {
	private static final String TAG = "SongAdapter";
	private List<Clound> cloundList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Stays null until addCallBack is called; taps are then dropped.
	 */
	private CallBack callBack;

	public CloundAdapter(Context mContext, List<Clound> cloundList) {
		this.mContext = mContext;
		this.cloundList = cloundList;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces any earlier callback, since only one is held.
	 */
	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return cloundList.size();
	}

	@Override
	public Object getItem(int position) {
		return cloundList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建View方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		Clound mClound = cloundList.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.clound_item, null);
			holder.bgView = (ImageView) convertView.findViewById(R.id.bg);
			holder.songNameTxt = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView
					.findViewById(R.id.singer_name);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		}

		// Song name and singer must be non-null, because toString is called on them.
		holder.songNameTxt.setText(mClound.getSongName().toString());
		holder.singerNametxt.setText(mClound.getSinger().toString());
		// A new listener is made on each bind so a recycled row reports the item it now shows, not
		// the one it held before.
		holder.bgView.setOnClickListener(new OnOperationClick(mClound));
		// A Download built from the song number alone serves as a lookup key, so the contains and
		// indexOf below match only as far as Download's equality compares that number.
		Download mDownload = new Download(mClound.getSongNum());
		String stateStr = mContext.getString(R.string.not_download);
		if (DownloadList.getDowmloadList().contains(mDownload)) {
			int index = DownloadList.getDowmloadList().indexOf(mDownload);
			// Example: a key found at index 0 shows the downloading text, one found at index 2
			// shows the waiting text.
			if (index == 0) {
				stateStr = mContext.getString(R.string.downloading);
			} else {
				stateStr = mContext.getString(R.string.wait_download);
			}
		}
		holder.stateTxt.setText(stateStr);

		return convertView;
	}

	private class ViewHolder {
		ImageView bgView;
		TextView songNameTxt, singerNametxt, stateTxt;
	}

	public interface CallBack {
		void download(Clound mClound);
	}

	class OnOperationClick implements View.OnClickListener {

		Clound mClound;

		public OnOperationClick(Clound mClound) {
			this.mClound = mClound;
		}

		@Override
		public void onClick(View v) {
			// Only the background view gets this listener, so the R.id.bg case is the one that
			// reaches the callback.
			switch (v.getId()) {
			case R.id.bg:
				if (callBack != null) {
					callBack.download(mClound);
				}
				break;

			default:
				break;
			}

		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
