package valneria.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * Photo helpers: camera (request 100001), album (request 100002) and the crop screen
 * CameraActivity (request 5), plus the size and place of views on that screen.
 */
public class CameraUtils {

	public static void setViewParam(View view, float width, float height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = (int) width;
		lp.height = (int) height;
		view.setLayoutParams(lp);
	}

	/** Places view by its RelativeLayout margins, which CameraActivity reads back. */
	public static void setViewXY(View view, float x, float y) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.leftMargin = (int) x;
		lp.topMargin = (int) y;
		view.setLayoutParams(lp);
	}

	/** Takes a picture into the file path. */
	public static void CreateCamera(Activity act, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		act.startActivityForResult(intent, 100001);
	}

	/** Picks a picture; the result's data is its Uri. */
	public static void CreateAlbum(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		act.startActivityForResult(intent, 100002);
	}

	/** Crops imagePath with CameraActivity, which writes the crop to catchPath. */
	public static void getCameraPoto(Activity act, String imagePath, String catchPath) {
		Intent intent = new Intent(act, CameraActivity.class);
		intent.putExtra("image_path", imagePath);
		intent.putExtra("crop_catch_path", catchPath);
		act.startActivityForResult(intent, 5);
	}
}
