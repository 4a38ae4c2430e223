/*
 * Binds a list of Movie items to rows with a title and a poster, forwarding a tap on the row
 * background to CallBack.demand. A movie with a nonzero id gets its poster loaded asynchronously
 * through Universal Image Loader from the song server, using the display options held by
 * MovieModeScreen; id 0 gets a fixed placeholder drawable. A listener fades a poster in the first
 * time its URI finishes loading, and later loads of the same URI skip the fade.
 */
package com.welvevan.smart.player.client.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.Movie;
import com.welvevan.smart.player.client.been.SongServiceIp;
import com.welvevan.smart.player.client.deep.MovieModeScreen;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class MovieAdapter extends BaseAdapter {
	private static final String TAG = "SongAdapter";
	private List<Movie> movieList;
	private LayoutInflater mInflater;
	private CallBack callBack;
	/**
	 * One listener per adapter, but the record of shown URIs it keeps is static, so it is shared
	 * by every adapter in the process.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context mContext;

	public MovieAdapter(Context mContext, List<Movie> movieList) {
		this.mContext = mContext;
		this.movieList = movieList;
		mInflater = LayoutInflater.from(mContext);
	}

	public void addCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return movieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 创建View方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		lodg("[getView].....");
		Movie mMovie = movieList.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_item, null);
			holder.bgView = (ImageView) convertView.findViewById(R.id.bg);
			holder.movieNameTxt = (TextView) convertView
					.findViewById(R.id.movie_name);
			holder.moviePhotoView = (ImageView) convertView
					.findViewById(R.id.movie_photo);

			convertView.setTag(holder);
		}

		// The title must be non-null, because toString is called on it.
		holder.movieNameTxt.setText(mMovie.getTitle().toString());
		// Id 0 stands for a movie without a fetchable poster and takes the placeholder branch.
		if(mMovie.getId()!=0){
		// The URL asks the server at the saved song server address, on port 8080, for a JPEG named
		// after the movie id in a fixed cache directory, e.g. id 42 requests 42.jpg; the address
		// is looked up again on each bind.
		String pathUrl = "http://"
				+ SongServiceIp.getSongServerIp(mContext)
				+ ":8080/WelveVanServer/GetImg?path="
				+ "mnt/sata1/CACHELIBRARY/"
				+ mMovie.getId()
				+ ".jpg";
		lodg("[getView]......pathUrl===>" + pathUrl);
		try {
			// The loader fills moviePhotoView when the download completes and then calls
			// animateFirstListener; any exception thrown by the call itself is caught, so the row
			// is still returned.
			ImageLoader.getInstance().displayImage(pathUrl,
					holder.moviePhotoView, MovieModeScreen.options,
					animateFirstListener);
		} catch (Exception e) {
		}
		} else {
			// A recycled row drops the previous movie's poster and any load still on its way.
			ImageLoader.getInstance().cancelDisplayTask(holder.moviePhotoView);
			holder.moviePhotoView.setImageResource(R.drawable.movie_photo);
		}
		// A new listener per bind keeps a recycled row pointing at the movie it now shows.
		holder.bgView.setOnClickListener(new OnOperationClick(mMovie));

		return convertView;
	}

	private class ViewHolder {
		ImageView bgView, moviePhotoView;
		TextView movieNameTxt;
	}

	public interface CallBack {
		void demand(Movie mMovie);
	}

	class OnOperationClick implements View.OnClickListener {

		Movie mMovie;

		public OnOperationClick(Movie mMovie) {
			this.mMovie = mMovie;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bg:
				if (callBack != null) {
					callBack.demand(mMovie);
				}
				break;

			default:
				break;
			}

		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized list of every URI already faded in; nothing in this class removes entries,
		 * so it grows by one per distinct poster URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the URI unrecorded, so a later successful load of it still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 50 ms, then records the URI so later displays of it
					// appear without the animation.
					FadeInBitmapDisplayer.animate(imageView, 50);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
