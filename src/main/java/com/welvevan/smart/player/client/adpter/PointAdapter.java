/*
 * Shows an array of Point items as rows in the download_item layout, with song name, singer and
 * two action buttons whose taps go to CallBack.top and CallBack.det. The item at index 0 of the
 * shared PointList is marked as playing: its buttons are hidden and the state text shows the
 * playing label, while every other row shows the buttons. Rows are recycled through a ViewHolder
 * tag, and the playing row is read from PointList at each bind.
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
import com.welvevan.smart.player.client.been.Point;
import com.welvevan.smart.player.client.been.PointList;

@SuppressLint("InflateParams")
public class PointAdapter extends BaseAdapter {
	private static final String TAG = "SongAdapter";
	/**
	 * Every element must be a Point, since getView casts it and any other type throws
	 * ClassCastException.
	 */
	private Object[] objects;
	private Context mContext;
	private LayoutInflater mInflater;
	private CallBack callBack;

	public PointAdapter(Context mContext, Object[] _objects) {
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
		Point mPoint = (Point) objects[position];
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// This reuses the download row layout, so the ids top, det and state below come from
			// that layout.
			convertView = mInflater.inflate(R.layout.download_item, null);
			holder.topTxt = (TextView) convertView.findViewById(R.id.top);
			holder.detTxt = (TextView) convertView.findViewById(R.id.det);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.state);
			holder.songNameTxt = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView
					.findViewById(R.id.singer_name);
			convertView.setTag(holder);
		}
		// Song name and singer must be non-null, because toString is called on them.
		holder.songNameTxt.setText(mPoint.getSongName().toString());
		holder.singerNametxt.setText(mPoint.getSinger().toString());
		// Fresh listeners on each bind tie the buttons to the Point now shown, not to a recycled
		// row's old item.
		holder.topTxt.setOnClickListener(new OnOperationClick(mPoint));
		holder.detTxt.setOnClickListener(new OnOperationClick(mPoint));
		// Looks up the item in the shared PointList rather than using this array's position; an
		// item not in the list gets -1 and is shown with its buttons.
		int index = PointList.getPointList().indexOf(mPoint);
		if (index == 0) {
			// All three views get their visibility in both branches because a recycled row may
			// still be in the other state.
			holder.topTxt.setVisibility(View.GONE);
			holder.detTxt.setVisibility(View.GONE);
			holder.stateTxt.setVisibility(View.VISIBLE);
			holder.stateTxt.setText(mContext.getText(R.string.playing));
		} else {
			holder.detTxt.setVisibility(View.VISIBLE);
			holder.topTxt.setVisibility(View.VISIBLE);
			holder.stateTxt.setVisibility(View.GONE);
			// Cleared so a row that last showed the playing item keeps no stale label while
			// hidden.
			holder.stateTxt.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView songNameTxt, singerNametxt, topTxt, detTxt, stateTxt;
	}

	class OnOperationClick implements View.OnClickListener {

		Point mPoint;

		public OnOperationClick(Point mPoint) {
			this.mPoint = mPoint;
		}

		@Override
		public void onClick(View v) {
			// The tapped view's id picks the callback; with no callback registered the tap does
			// nothing.
			switch (v.getId()) {
			case R.id.top:
				if (callBack != null) {
					callBack.top(mPoint);
				}
				break;
			case R.id.det:
				if (callBack != null) {
					callBack.det(mPoint);
				}
				break;
			default:
				break;
			}

		}
	}

	public interface CallBack {
		void top(Point mPoint);

		void det(Point mPoint);
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
