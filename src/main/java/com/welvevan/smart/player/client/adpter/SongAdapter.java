/*
 * Binds a list of Song items to rows with name and singer and three tap targets (row background,
 * check mark and priority), each forwarded to its own CallBack method. The state given at
 * construction decides for all rows whether the check mark is hidden (0) or shown (1). Name and
 * singer turn red when a Point with the same song number is in the shared PointList and white
 * otherwise, so the colours follow PointList only when the list view rebinds.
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
import com.welvevan.smart.player.client.been.Point;
import com.welvevan.smart.player.client.been.PointList;
import com.welvevan.smart.player.client.been.Song;

import java.util.List;

@SuppressLint("InflateParams")
public class SongAdapter extends BaseAdapter {
	private static final String TAG = "SongAdapter";
	private List<Song> songList;
	private int whliteColor,redColor;
	private LayoutInflater mInflater;
	private CallBack callBack;
	/**
	 * Only 0 and 1 are handled; any other value leaves the check mark as the layout or a recycled
	 * row had it.
	 */
	private int state;

	public SongAdapter(Context mContext, List<Song> songList,int state) {
		this.songList = songList;
		this.state=state;
		mInflater = LayoutInflater.from(mContext);
		// Both colours are resolved once here instead of on every bind.
		redColor = mContext.getResources().getColor(R.color.red);
		whliteColor = mContext.getResources().getColor(R.color.white);
	}

	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建View方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg( "[getView].....");
		Song mSong = songList.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.song_item, null);
			holder.bgView = (ImageView) convertView.findViewById(R.id.bg);
			holder.songNameTxt = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.singerNametxt = (TextView) convertView
					.findViewById(R.id.singer_name);
			holder.checkTxt = (TextView) convertView
					.findViewById(R.id.checked);
			holder.priorityTxt = (TextView) convertView
					.findViewById(R.id.priority);
			convertView.setTag(holder);
		}
		
		// Set on each bind, so a recycled row always matches this adapter's mode for states 0 and
		// 1.
		switch (state) {
		case 0:
			holder.checkTxt.setVisibility(View.GONE);
			break;
		case 1:
			holder.checkTxt.setVisibility(View.VISIBLE);	
			break;
		}
		// Song name and singer must be non-null, because toString is called on them.
		holder.songNameTxt.setText(mSong.getSongName().toString());
		holder.singerNametxt.setText(mSong.getSinger().toString());
		// Fresh listeners for all three targets make a recycled row report the song it now shows.
		holder.bgView.setOnClickListener(new OnOperationClick(mSong));
		holder.checkTxt.setOnClickListener(new OnOperationClick(mSong));
		holder.priorityTxt.setOnClickListener(new OnOperationClick(mSong));
		// A Point built from the song number alone is the lookup key, so contains matches only as
		// far as Point's equality compares that number.
		Point mPoint=new Point(mSong.getSongNum());
		int color;
		if(PointList.getPointList().contains(mPoint)){
			color=redColor;
		}else{
			color=whliteColor;
		}
		// Both colours are set in either case because a recycled row would otherwise keep the last
		// song's colour.
		holder.songNameTxt.setTextColor(color);
		holder.singerNametxt.setTextColor(color);
		return convertView;
	}

	private class ViewHolder {
		ImageView bgView;
		TextView songNameTxt, singerNametxt, checkTxt,priorityTxt;
	}

	public interface CallBack {
		void demand(Song mSong);
		void priority(Song mSong);
		void checked(Song mSong);
	}
	
	class OnOperationClick implements View.OnClickListener {

		Song mSong;

		public OnOperationClick(Song mSong) {
			this.mSong = mSong;
		}

		@Override
		public void onClick(View v) {
			// The tapped view's id picks which of the three callbacks runs; with no callback
			// registered the tap does nothing.
			switch (v.getId()) {
			case R.id.bg:
				if (callBack != null) {
					callBack.demand(mSong);
				}
				break;
			case R.id.priority:
				if (callBack != null) {
					callBack.priority(mSong);
				}
				break;
			case R.id.checked:
				if (callBack != null) {
					callBack.checked(mSong);
				}
				break;	
			default:
				break;
			}

		}
	}
	private void lodg( String msg){
		Log.d(TAG, msg);
	}
}
