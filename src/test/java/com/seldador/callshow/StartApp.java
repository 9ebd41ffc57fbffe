package com.seldador.callshow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the phone's part (storage, SIM number, network, the backend stand-in), then the app
 * as Android starts it, PhoneApplication and the launcher activity. It leaves the home screen in
 * target/home.png and its texts in target/home.txt.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(CallShowRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Phone.launch(Phone.setUp(null)).get();
		Phone.waitFor(() -> ((PhoneShowActivity) activity).initialized);
		Phone.pass(3000);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream png = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		try (PrintWriter texts = new PrintWriter("target/home.txt")) {
			writeTexts(screen, texts);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				texts.println("-- dialog --");
				writeTexts(dialog.getWindow().getDecorView(), texts);
			}
		}
		Phone.stopBackend();
		System.out.println("home screen: target/home.png, its texts: target/home.txt");
	}

	private static void writeTexts(View view, PrintWriter out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
