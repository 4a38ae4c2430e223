/*
 * Starts Home or, with -Dprogram=Home1, Home1, connected to the box, and waits until the box has
 * received more than one line. It then prints the visible text of the window and of every dialog
 * still showing. It draws the window into a PNG under target and prints everything the box
 * received.
 */
package com.welvevan.smart.player.client;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvevan.smart.player.client.deep.Home;
import com.welvevan.smart.player.client.deep.Home1;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts one program (-Dprogram=Home or Home1) under Robolectric against the stand-in
 * box, prints what its screen holds and writes target/&lt;program&gt;.png. Surefire runs it only
 * when named: mvn -q test -Dtest=Launch -Dprogram=Home1
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends BoxTestBase {

	@Test
	public void launch() throws Exception {
		String program = System.getProperty("program", "Home");
		Class<? extends Activity> type = program.equals("Home1") ? Home1.class : Home.class;
		Activity activity = startConnected(type, null);
		waitFor("the box to answer", () -> box.received().size() > 1);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + program + " (" + activity.getTitle() + ")");
		print(root, "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView(), "");
			}
		}
		// The bitmap takes the decor view's laid-out size; the native graphics mode makes the draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/" + program + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== the box received: " + box.received());
		System.out.println("== screenshot: " + file);
	}

	private static void print(View view, String indent) {
		// Anything not VISIBLE, whether INVISIBLE or GONE, is skipped together with all its
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView subclasses such as Button and EditText print too; views with empty text are
		// left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of nesting adds two spaces of indent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
