/*
 * Feeds a list view with one row per string in the array given at construction, showing the string
 * as the label and choosing an icon by substring tests on it. Rows are recycled through a
 * ViewHolder stored as the view's tag, so the layout is inflated and its views looked up only when
 * the list offers no old row.
 */
package com.welvevan.smart.player.client.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevan.smart.player.client.R;

@SuppressLint("InflateParams")
public class ApplicationAdapter extends BaseAdapter {
	/**
	 * Kept as passed, not copied; getCount reads its length on every call, so a null array fails
	 * there.
	 */
	private String[] objs;
	private LayoutInflater mInflater;

	public ApplicationAdapter(Context mContext, String[] _objs) {
		this.objs = _objs;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return objs.length;
	}

	@Override
	public Object getItem(int position) {
		return objs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建View方法
	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String appName =objs[position];
			ViewHolder holder;
			// A reused row already carries the holder attached by the else branch, so no lookups
			// are repeated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.application_item,null);
				holder.iconView=(ImageView)convertView.findViewById(R.id.icon);
				holder.applicationNameTxt=(TextView)convertView.findViewById(R.id.applicaiton_name);
				convertView.setTag(holder);
			}
			holder.applicationNameTxt.setText(appName);
			int drawId;
			// Tests run top to bottom and the first substring contained wins; a name matching none
			// falls through to the generic app icon.
			if(appName.contains("百度输入法")){
				drawId=R.drawable.baidu_icon;
			}else if(appName.contains("电视家")){
				drawId=R.drawable.live_icon;
			}else if(appName.contains("文件管理器")){
				drawId=R.drawable.file_icon;
			}else if(appName.contains("泰捷")){
				drawId=R.drawable.tj_icon;
			}else if(appName.contains("VST少儿")){
				drawId=R.drawable.children_icon;
			}else if(appName.contains("VST体育")){
				drawId=R.drawable.sport_icon;
			}else if(appName.contains("VST游戏")){
				drawId=R.drawable.game_icon;
			}else{
				drawId=R.drawable.app_icon;

			}
			// The icon is set on every bind so a recycled row never keeps the icon of the item it
			// showed before.
			holder.iconView.setImageResource(drawId);
			return convertView;
		}
	class ViewHolder {
		ImageView iconView;
		TextView applicationNameTxt;
	}
}
