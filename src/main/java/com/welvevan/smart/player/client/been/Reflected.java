/*
 * Groups a View, a Bitmap and an ImageView in public mutable fields; the no-argument constructor
 * leaves all three null.
 */
package com.welvevan.smart.player.client.been;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class Reflected {
	
	public View view;
	
	public Bitmap reflectionImage;
	
	public ImageView refView;
	
	public Reflected(){}
	
	public Reflected(View view, Bitmap reflectionImage, ImageView refView) {
		this.view = view;
		this.reflectionImage = reflectionImage;
		this.refView = refView;
	}

}
