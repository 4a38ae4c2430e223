/*
 * A dialog that presents one Movie's title, description and poster, with a play button and a close
 * button. The poster is loaded through the shared ImageLoader from a URL built from the stored
 * server address and the movie id. Pressing play broadcasts the Movie under the "movie_demand"
 * action without closing the dialog, and pressing close cancels it. Callers open it through
 * showDialog, which sets up the window before the first show() triggers onCreate and the view
 * binding.
 */
package com.welvevan.smart.player.client.dialodg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvevan.smart.player.client.R;
import com.welvevan.smart.player.client.been.Movie;
import com.welvevan.smart.player.client.been.SongServiceIp;
import com.welvevan.smart.player.client.deep.MovieModeScreen;

import java.io.Serializable;

public class MovieInfoDialodg extends Dialog implements OnClickListener {
    private TextView movieNameTxt;
    private TextView movieInfoTxt;
    private ImageView moviePhotoView;
    private TextView playTxt;
    private ImageView closeView;
    private Window window;
    private Context mContext;
    /**
     * Read in initView and sent in the broadcast, so it must be non-null.
     */
    private Movie mMovie;

    public MovieInfoDialodg(Context context, int theme, Movie mMovie) {
        super(context, theme);
        this.mMovie = mMovie;
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_info_dialodg);
        initView();
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

    public void cancel() {
        super.cancel();
    }

    /**
     * requestWindowFeature has to run before the content view is set, and that happens in onCreate
     * during the first show(), so the feature and window attributes come first. The size comes
     * from dimens, and dimAmount 1.0 fully darkens whatever is behind the dialog.
     */
    public void showDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = (int) mContext.getResources().getDimension(R.dimen.movie_info_dialodg_width);
        wl.height = (int) mContext.getResources().getDimension(R.dimen.movie_info_dialodg_height);
        wl.gravity = Gravity.CENTER;
        wl.dimAmount = 1.0f;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
        show();
    }

    private void initView() {
        movieNameTxt = (TextView) findViewById(R.id.movie_name);
        movieNameTxt.setText(mMovie.getTitle());
        movieInfoTxt = (TextView) findViewById(R.id.movie_info);
        movieInfoTxt.setText(mMovie.getInfo());
        moviePhotoView = (ImageView) findViewById(R.id.movie_photo);

        String pathUrl = "http://" + SongServiceIp.getSongServerIp(mContext)
                + ":8080/WelveVanServer/GetImg?path=mnt/sata1/CACHELIBRARY/" + mMovie.getId() + ".jpg";
        // Any exception raised while starting the load is caught, so the buttons below are still
        // wired.
        try {
            ImageLoader.getInstance().displayImage(pathUrl, moviePhotoView,
                    MovieModeScreen.options, null);
        } catch (Exception e) {

        }

        playTxt = (TextView) findViewById(R.id.player);
        playTxt.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.close);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close:
                cancel();
                break;
            case R.id.player:
                sendBroadcast("movie_demand", mMovie);
                break;
        }
    }

    /**
     * The Serializable travels in the "object" extra, where receivers registered for the action
     * can read it.
     */
    private void sendBroadcast(String action, Serializable obj) {
        Intent mIntent = new Intent();
        mIntent.setAction(action);
        mIntent.putExtra("object", obj);
        mContext.sendBroadcast(mIntent);
    }
}
