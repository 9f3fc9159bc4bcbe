/*
 * Drives the crop screen CameraActivity as CameraUtils.getCameraPoto starts it, with request 5.
 * The picture file is loaded, a frame with corner handles is moved and resized with real touch
 * events, and OK writes the framed part to the crop path. Each test writes a blank bitmap of a
 * chosen size to a temporary folder. It then checks the frame's window position and size, and the
 * saved crop's dimensions. Frame moves are clamped to the shown picture, and corner drags keep the
 * frame square and above a minimum side.
 */
package valneria.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lib.cwmoneyex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The crop screen, started as CameraUtils.getCameraPoto starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String picture(int w, int h) throws Exception {
		// A blank w×h PNG. Only its size matters to the tests.
		File f = new File(dir.getRoot(), "photo.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	private CameraActivity start(String image, String crop) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CameraUtils.getCameraPoto(host, image, crop);
		// The intent getCameraPoto started for request 5 is the one that builds CameraActivity.
		ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(5, next.requestCode);
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class, next.intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** A finger put down on view's centre and moved by dx, dy, as the window delivers it. */
	private static void drag(Activity a, View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Coordinates are window-relative (getLocationInWindow plus half the view's size), because
		// the activity dispatches touches in window space.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One intermediate move at half the offset, then the lift at the full offset, 10 ms apart.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	private static String box(View v) {
		// x and y are truncated to int, in the format "x,y wxh".
		return (int) v.getX() + "," + (int) v.getY() + " " + v.getWidth() + "x" + v.getHeight();
	}

	@Test
	public void cropsTheFramedPart() throws Exception {
		String crop = new File(dir.getRoot(), "crop.png").getPath();
		CameraActivity a = start(picture(300, 400), crop);
		assertNotNull(((ImageView) a.findViewById(R.id.imgView)).getDrawable());
		View frame = a.findViewById(R.id.theView);
		assertEquals("64,131 192x174", box(frame));
		// the frame moves with the finger and its handles follow
		drag(a, frame, 10, 20);
		// Moved by exactly 10 and 20, with the size unchanged.
		assertEquals("74,151 192x174", box(frame));
		// Handles are 19-pixel squares placed 9 pixels up and left of their corner: 74 − 9 = 65
		// and 151 − 9 = 142, while 74 + 192 − 9 = 257 and 151 + 174 − 9 = 316.
		assertEquals("65,142 19x19", box(a.findViewById(R.id.move_toplift)));
		assertEquals("257,316 19x19", box(a.findViewById(R.id.move_bottomright)));
		// a bottom handle resizes it as a square
		drag(a, a.findViewById(R.id.move_bottomright), -30, 0);
		// Dragging the bottom-right handle 30 to the left gives a width of 162, and the height
		// follows.
		assertEquals("74,151 162x162", box(frame));

		a.findViewById(R.id.btnOK).performClick();
		// OK returns RESULT_OK, finishes, and writes a 172 by 168 crop.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		Bitmap out = BitmapFactory.decodeFile(crop);
		assertEquals(172, out.getWidth());
		assertEquals(168, out.getHeight());
	}

	@Test
	public void frameStaysOnThePictureAndAboveItsMinimum() throws Exception {
		String crop = new File(dir.getRoot(), "crop.png").getPath();
		CameraActivity a = start(picture(300, 400), crop);
		View frame = a.findViewById(R.id.theView);
		drag(a, frame, -200, -200);
		// Clamped at 9,8 rather than at the origin.
		assertEquals("9,8 192x174", box(frame));
		// the side never gets below (320 / 2) * 9 / 16
		drag(a, a.findViewById(R.id.move_bottomright), -300, -300);
		// The minimum side works out to 160 * 9 / 16 = 90.
		assertEquals("9,8 90x90", box(frame));
		drag(a, frame, 400, 600);
		// Clamped at 219,338, which puts the far edges at 219 + 90 = 309 and 338 + 90 = 428.
		assertEquals("219,338 90x90", box(frame));
		a.findViewById(R.id.btnOK).performClick();
		assertEquals(96, BitmapFactory.decodeFile(crop).getWidth());
	}

	/** A square grown low on the picture, or leftwards, stops at the picture's edge, and OK saves it. */
	@Test
	public void squareGrowsNoFurtherThanThePicture() throws Exception {
		String crop = new File(dir.getRoot(), "crop.png").getPath();
		CameraActivity a = start(picture(300, 400), crop);
		View frame = a.findViewById(R.id.theView);
		// Parked at the bottom first, so growing hits the 428 limit: 254 + 174 = 428, and the side
		// stops at 174 instead of 192 + 40 = 232.
		drag(a, frame, 0, 600);
		drag(a, a.findViewById(R.id.move_bottomright), 40, 0);
		assertEquals("64,254 174x174", box(frame));
		a.findViewById(R.id.btnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(181, BitmapFactory.decodeFile(crop).getHeight());

		a = start(picture(300, 400), crop);
		frame = a.findViewById(R.id.theView);
		drag(a, frame, -45, 0);
		// Moving left by 45 puts the frame at x 19. The bottom-left handle then grows the square
		// leftward until its left edge meets 9, giving a side of 19 + 192 − 9 = 202.
		drag(a, a.findViewById(R.id.move_bottomlift), 0, 60);
		assertEquals("9,131 202x202", box(frame));
		a.findViewById(R.id.btnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** The crop covers what the frame covers on the shown picture (94% x 96% of the scaled bitmap, inset). */
	@Test
	public void cropFollowsTheShownPicture() throws Exception {
		String crop = new File(dir.getRoot(), "crop.png").getPath();
		CameraActivity a = start(picture(300, 400), crop);
		// The frame parked at the 9,8 corner with its starting size yields a 204 by 181 crop.
		drag(a, a.findViewById(R.id.theView), -200, -200);
		a.findViewById(R.id.btnOK).performClick();
		Bitmap out = BitmapFactory.decodeFile(crop);
		assertEquals("204x181", out.getWidth() + "x" + out.getHeight());
	}

	@Test
	public void landscapePictureIsTurnedAndTurnedBack() throws Exception {
		String crop = new File(dir.getRoot(), "crop.png").getPath();
		CameraActivity a = start(picture(400, 300), crop);
		// A 400 by 300 picture shows the same starting frame, and the saved crop comes out taller
		// than wide, at 181 by 204.
		assertEquals("64,131 192x174", box(a.findViewById(R.id.theView)));
		a.findViewById(R.id.btnOK).performClick();
		Bitmap out = BitmapFactory.decodeFile(crop);
		assertEquals(181, out.getWidth());
		assertEquals(204, out.getHeight());
	}

	/** A landscape photo marked "turn 270" is shown and cropped upright, so the crop is portrait. */
	@Test
	public void exifTurnIsApplied() throws Exception {
		File f = new File(dir.getRoot(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(f.getPath());
		// ExifInterface writes the rotate-270 tag into the JPEG, so the activity has to read it
		// when loading.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
		exif.saveAttributes();
		String crop = new File(dir.getRoot(), "crop.png").getPath();
		start(f.getPath(), crop).findViewById(R.id.btnOK).performClick();
		Bitmap c = BitmapFactory.decodeFile(crop);
		assertEquals("204x181", c.getWidth() + "x" + c.getHeight());
	}

	@Test
	public void missingPictureShowsToastAndFinishes() {
		CameraActivity a = start(new File(dir.getRoot(), "gone.jpg").getPath(), new File(dir.getRoot(), "c.png").getPath());
		// The toast text is compared literally. The activity finishes with RESULT_CANCELED and
		// writes no crop file.
		assertEquals("遺失圖片檔，無法編輯", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(new File(dir.getRoot(), "c.png").exists());
	}
}
