/*
 * Binds a list of Singer objects to rows of an adapter view. getView reuses recycled rows through
 * a ViewHolder kept in the view tag and sets the singer name. It then asks the shared ImageLoader
 * to load a photo whose address is StringUtil.SINGER_PHOTO plus the name plus ".jpg", using the
 * display options held by SongModeScreen. The constructor keeps the list reference itself, so
 * later changes to that list show up on the next getCount and getView.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.Singer;
import com.welvevan.smart.player.client.been.StringUtil;
import com.welvevan.smart.player.client.deep.SongModeScreen;

import java.util.List;

/**
 * One cell per Singer: the photo from the assets and the name.
 */
@SuppressLint("InflateParams")
public class SingerAdapter extends BaseAdapter {
	private static final String TAG = "SingerAdapter";
	private List<Singer> singerList;
	private LayoutInflater mInflater;

	public SingerAdapter(Context mContext, List<Singer> singerList) {
		this.singerList = singerList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return singerList.size();
	}

	@Override
	public Object getItem(int position) {
		return singerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// singer.
		return position;
	}

	// 创建View方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		Singer mSinger = singerList.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the view lookups run only
		// when a new row is inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.singer_item, null);
			holder.singerPhotoView = (ImageView) convertView
					.findViewById(R.id.singer_photo);
			holder.singerNameTxt = (TextView) convertView
					.findViewById(R.id.singer_name);
			convertView.setTag(holder);
		}

		holder.singerNameTxt.setText(mSinger.getSingerName());
		// Any exception thrown by displayImage is caught, so the row still binds.
		try {
			// Example: a singer named X loads SINGER_PHOTO + "X.jpg"; the name is inserted exactly
			// as stored.
			ImageLoader.getInstance().displayImage(
					StringUtil.SINGER_PHOTO + mSinger.getSingerName() + ".jpg",
					holder.singerPhotoView, SongModeScreen.options);
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView singerPhotoView;
		TextView singerNameTxt;
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
