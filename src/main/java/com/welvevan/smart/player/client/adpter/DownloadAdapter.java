/*
 * Shows an array of Download items, one row each, with song name, singer and either a downloading
 * label or two action buttons. The row whose item sits at index 0 of the shared DownloadList is
 * treated as the active download: its buttons are hidden and the state text is shown; every other
 * row shows the buttons, whose taps go to CallBack.top or CallBack.det. The row count is fixed to
 * the length of the array passed in, while the active row is read from DownloadList at each bind.
 */
package com.welvevan.smart.player.client.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.Download;
import com.welvevan.smart.player.client.been.DownloadList;

@SuppressLint("InflateParams")
public class DownloadAdapter extends BaseAdapter {
	private static final String TAG = "SongAdapter";
	/**
	 * Every element must be a Download, since getView casts it and any other type throws
	 * ClassCastException.
	 */
	private Object[] objects;
	private Context mContext;
	private LayoutInflater mInflater;
	private CallBack callBack;

	public DownloadAdapter(Context mContext, Object[] _objects) {
		this.objects = _objects;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return objects.length;
	}

	@Override
	public Object getItem(int position) {
		return objects[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建View方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		Download mDownload = (Download) objects[position];
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_item, null);
			holder.songNameTxt = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView
					.findViewById(R.id.singer_name);
			holder.topTxt = (TextView) convertView.findViewById(R.id.top);
			holder.detTxt = (TextView) convertView.findViewById(R.id.det);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		}
		// The place comes from the shared DownloadList, not from this array's position, so the two
		// can differ; an item missing from DownloadList gets -1 and takes the else branch with
		// buttons shown.
		int index = DownloadList.getDowmloadList().indexOf(mDownload);
		if(index==0){
			// Visibility is set for all three views in both branches because a recycled row may
			// still be in the other state.
			holder.topTxt.setVisibility(View.GONE);
			holder.detTxt.setVisibility(View.GONE);
			holder.stateTxt.setVisibility(View.VISIBLE);
			holder.stateTxt.setText(mContext.getText(R.string.downloading));
		}else{
			holder.topTxt.setVisibility(View.VISIBLE);
			holder.detTxt.setVisibility(View.VISIBLE);
			holder.stateTxt.setVisibility(View.GONE);
			// Cleared so a recycled row that was the active one keeps no stale label while hidden.
			holder.stateTxt.setText("");
		}
		holder.songNameTxt.setText(mDownload.getSongName().toString());
		holder.singerNametxt.setText(mDownload.getSinger().toString());
		// Fresh listeners on each bind tie the buttons to the item now shown rather than to a
		// recycled row's old item.
		holder.topTxt.setOnClickListener(new OnOperationClick(mDownload));
		holder.detTxt.setOnClickListener(new OnOperationClick(mDownload));
		return convertView;
	}

	private class ViewHolder {
		TextView songNameTxt, singerNametxt, topTxt, detTxt, stateTxt;
	}

	class OnOperationClick implements View.OnClickListener {

		Download mDownload;

		public OnOperationClick(Download mDownload) {
			this.mDownload = mDownload;
		}

		@Override
		public void onClick(View v) {
			// Both buttons share one listener class, and the tapped view's id picks which callback
			// runs; a missing callback makes the tap do nothing.
			switch (v.getId()) {
			case R.id.top:
				if (callBack != null) {
					callBack.top(mDownload);
				}
				break;
			case R.id.det:
				if (callBack != null) {
					callBack.det(mDownload);
				}
				break;
			default:
				break;
			}

		}
	}

	public interface CallBack {
		void top(Download mDownload);

		void det(Download mDownload);
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
