/*
 * A bottom-anchored filter dialog with three option groups: movie type, area and year. Each group
 * is a RelativeLayout of text views. In each group, the chosen option is painted green and the
 * previously chosen one is turned back to white. The selection is kept as the option's text, and
 * the "all" label becomes an empty string. Every change reports all three current strings to an
 * optional ScreeningCallBack. The clear button moves every group back to its "all" option and
 * always reports. The type group starts on the child whose text equals the string passed to the
 * constructor.
 */
package com.welvevan.smart.player.client.dialodg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevan.smart.player.client.R;

public class ScreeningDialodg extends Dialog implements OnClickListener {
    private TextView clearScreeningTxt;
    private TextView allTypeTxt;
    private TextView allAreaTxt;
    private TextView allYearTxt;
    private TextView lastTypeTxt;
    private TextView lastAreaTxt;
    private TextView lastYearTxt;
    private Window window;
    private Context mContext;
    /**
     * The current type filter, initialised from the constructor argument as given; area and year
     * start as "" to match their preselected "all" options.
     */
    private String typeStr;
    private String areaStr = "";
    private String yearStr = "";
    private RelativeLayout movieTypeLayout;
    private RelativeLayout movieAreaLayout;
    private RelativeLayout movieYearLayout;
    /**
     * Optional and set through addCallBack; while it is null, selections are still tracked and
     * repainted but never reported.
     */
    private ScreeningCallBack callBack;
    /**
     * Loaded in initView, so they are 0 until onCreate has run.
     */
    private int greenColor;
    private int whiteColor;

    public ScreeningDialodg(Context context, int theme, String typeStr) {
        super(context, theme);
        mContext = context;
        this.typeStr = typeStr;
    }

    public void addCallBack(ScreeningCallBack callBack) {
        this.callBack = callBack;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screening);
        initView();
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    private void initView() {
        // The colours are read before any option is painted, since every highlight below uses
        // them.
        whiteColor = mContext.getResources().getColor(R.color.white);
        greenColor = mContext.getResources().getColor(R.color.green);
        clearScreeningTxt = (TextView) findViewById(R.id.clear_screening);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.clear_screening_selector);
        drawable.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.clear_screening_width), (int) mContext
                .getResources().getDimension(R.dimen.clear_screening_height));
        clearScreeningTxt.setCompoundDrawables(null, drawable, null, null);
        clearScreeningTxt.setOnClickListener(this);

        movieTypeLayout = (RelativeLayout) findViewById(R.id.movie_type_layout);
        allTypeTxt = (TextView) findViewById(R.id.all_type);
        // Defaults to the "all" option when no child's text equals typeStr. If several children
        // match, the loop keeps the last one. Every child must be a TextView, or the cast fails.
        lastTypeTxt = allTypeTxt;
        int i = 0;
        while (i < movieTypeLayout.getChildCount()) {
            TextView view = (TextView) movieTypeLayout.getChildAt(i);
            if (view.getText().toString().equals(typeStr)) {
                lastTypeTxt = view;
            }
            view.setOnClickListener(new MoiveTypeClick());
            i++;
        }
        lastTypeTxt.setTextColor(greenColor);

        movieAreaLayout = (RelativeLayout) findViewById(R.id.movie_area_layout);
        i = 0;
        while (i < movieAreaLayout.getChildCount()) {
            // Children are read as plain Views here, but their listeners cast them to TextView
            // when clicked.
            View view = movieAreaLayout.getChildAt(i);
            view.setOnClickListener(new MoiveAreaClick());
            i++;
        }

        movieYearLayout = (RelativeLayout) findViewById(R.id.movie_year_layout);
        i = 0;
        while (i < movieYearLayout.getChildCount()) {
            View view = movieYearLayout.getChildAt(i);
            view.setOnClickListener(new MoiveYearClick());
            i++;
        }

        // Area and year always open on their "all" option, which agrees with their "" starting
        // strings.
        allAreaTxt = (TextView) findViewById(R.id.all_area);
        allAreaTxt.setTextColor(greenColor);
        lastAreaTxt = allAreaTxt;

        allYearTxt = (TextView) findViewById(R.id.all_year);
        allYearTxt.setTextColor(greenColor);
        lastYearTxt = allYearTxt;
    }

    /**
     * Applies the slide style and bottom gravity before show(), and the no-title request must
     * precede the content view that onCreate sets.
     */
    public void showDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        window.setWindowAnimations(R.style.screening_dialodg_style);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = (int) mContext.getResources().getDimension(R.dimen.screening_width);
        wl.height = (int) mContext.getResources().getDimension(R.dimen.screening_height);
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
        show();
    }

    /**
     * Listener for the clear button only. Each group not already on its "all" option is repainted
     * and takes that option's text, mapped to "" when it equals all_movie_content. A group already
     * on "all" keeps its current string unchanged. The callback fires even when nothing changed.
     */
    @Override
    public void onClick(View v) {

        if (lastTypeTxt != allTypeTxt) {
            lastTypeTxt.setTextColor(whiteColor);
            allTypeTxt.setTextColor(greenColor);
            lastTypeTxt = allTypeTxt;
            typeStr = allTypeTxt.getText().toString();
            if(typeStr.equals(mContext.getString(R.string.all_movie_content))){
                typeStr = "";
            }
        }

        if (lastAreaTxt != allAreaTxt) {
            lastAreaTxt.setTextColor(whiteColor);
            allAreaTxt.setTextColor(greenColor);
            lastAreaTxt = allAreaTxt;
            areaStr = allAreaTxt.getText().toString();
            if(areaStr.equals(mContext.getString(R.string.all_movie_content))){
                areaStr = "";
            }
        }
        
        if (lastYearTxt != allYearTxt) {
            lastYearTxt.setTextColor(whiteColor);
            allYearTxt.setTextColor(greenColor);
            lastYearTxt = allYearTxt;
            yearStr = allYearTxt.getText().toString();
            if(yearStr.equals(mContext.getString(R.string.all_movie_content))){
                yearStr = "";
            }
        }

        if (callBack != null) {
            callBack.screeningChose(typeStr, areaStr, yearStr);
        }
    }

    /**
     * Clicking the option that is already highlighted does nothing and sends no callback. Suppose
     * "all" is highlighted and an option labelled T is clicked: T turns green, "all" turns white,
     * typeStr becomes T, and the callback gets (T, areaStr, yearStr).
     */
    class MoiveTypeClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView txtView = (TextView) v;
            if (lastTypeTxt != txtView) {
                txtView.setTextColor(greenColor);
                lastTypeTxt.setTextColor(whiteColor);
                typeStr = txtView.getText().toString();
                if(typeStr.equals(mContext.getString(R.string.all_movie_content))){
                    typeStr = "";
                }
                lastTypeTxt = txtView;
                if (callBack != null) {
                    callBack.screeningChose(typeStr, areaStr, yearStr);
                }
            }
        }

    }

    /**
     * Works the same way as the type handler, but for the area group and areaStr.
     */
    class MoiveAreaClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView txtView = (TextView) v;
            if (lastAreaTxt != txtView) {
                txtView.setTextColor(greenColor);
                lastAreaTxt.setTextColor(whiteColor);
                areaStr = txtView.getText().toString();
                if(areaStr.equals(mContext.getString(R.string.all_movie_content))){
                    areaStr = "";
                }
                lastAreaTxt = txtView;
                if (callBack != null) {
                    callBack.screeningChose(typeStr, areaStr, yearStr);
                }
            }
        }

    }

    /**
     * Works the same way as the type handler, but for the year group and yearStr.
     */
    class MoiveYearClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView txtView = (TextView) v;
            if (lastYearTxt != txtView) {
                txtView.setTextColor(greenColor);
                lastYearTxt.setTextColor(whiteColor);
                yearStr = txtView.getText().toString();
                if(yearStr.equals(mContext.getString(R.string.all_movie_content))){
                    yearStr = "";
                }
                lastYearTxt = txtView;
                if (callBack != null) {
                    callBack.screeningChose(typeStr, areaStr, yearStr);
                }
            }
        }

    }

    /**
     * Receives the three current filter strings, where "" stands for the "all" choice in that
     * group.
     */
    public interface ScreeningCallBack {
        public void screeningChose(String type, String area, String year);
    }
}
