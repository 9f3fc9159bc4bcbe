/*
 * Resolves the launcher activity through the package manager, builds and starts it by reflection,
 * then lays its window out at a fixed 480 by 800 size. It walks the view tree to print texts and
 * draws the same tree into a bitmap. Because the class comes from the resolved intent, the test
 * follows whatever activity the manifest marks as launcher.
 */
package com.lib.cwmoneyex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the program in its host, Robolectric: resolves the launcher activity from the manifest,
 * starts it, prints the screen's visible texts and saves a picture of it to target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// found.get(0) throws if no activity answers the launcher intent. Naming the class makes
		// the intent explicit, so the started activity's getIntent carries it.
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out the decor view by hand gives it a real size. Without this it
		// can stay at zero size and both the text walk and the drawing work on an empty frame.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Started " + activity.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target directory must exist there or
		// the stream throws.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/screen.png");
	}

	private void printTexts(View view) {
		// A hidden or gone view returns before its children are visited, so texts inside an
		// invisible group are not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
