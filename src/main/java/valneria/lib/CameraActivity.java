/*
 * Lets the user crop a picture file named by the launching intent. onCreate reads the file's EXIF
 * orientation, getScaleBitmap turns and stretches the decoded bitmap to fill the image area, and
 * the result is shown behind a movable frame with four corner handles. A touch on the frame or a
 * handle records which piece is being dragged, and the activity's onTouchEvent then feeds each
 * move to moveCropView, which clamps the frame to the image area, enforces a minimum size and
 * keeps the handles on its corners. Pressing OK maps the frame back to bitmap pixels in
 * doCropPhoto, writes a PNG to the crop_catch_path extra and finishes with RESULT_OK or
 * RESULT_CANCELED. initView sets the sizes getScaleBitmap scales to, so it must run first.
 */
package valneria.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.cwmoneyex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
	/**
	 * Size of the area the image is fitted into: the full screen width and 93% of its height, the
	 * rest going to the OK button; set in initView and read by getScaleBitmap and by the drag
	 * limits in moveCropView.
	 */
	private float newScreenWidth;
	private float newScreenHeight;
	private float screenHeight; 
	private float screenWidth; 
	/**
	 * Snapshot taken at ACTION_DOWN of the dragged view's left and top margins and the frame's
	 * size, so each move is computed from the start of the drag rather than added up step by step.
	 */
	private float touchViewX;
	private float touchViewY;
	private float touchTheViewW;
	private float touchTheViewH;
	
	//motion
	private float touchX;
	/**
	 * Finger position at ACTION_DOWN; moveCropView subtracts it from the current position to get
	 * the drag delta.
	 */
	private float touchY;
	private Button btnOK;
	private ImageView imgView;
	
	/**
	 * The crop frame; its position and size relative to imgView decide which bitmap pixels
	 * doCropPhoto keeps. The four move views are the corner handles.
	 */
	private View theView;
	private View moveTopLift;
	private View moveTopRight;
	private View moveBottomLift;
	private View moveBottomRight;
	private View moveView;
	/**
	 * Names the piece being dragged: typeTheView moves the whole frame, the other values resize
	 * from one corner. moveCropView compares it with equals, so the literals must match exactly.
	 */
	private String moveTypeStr = "";
	
	/**
	 * Raw EXIF orientation tag; 0 until onCreate reads it, a value that matches none of the
	 * rotation checks in getScaleBitmap.
	 */
	private int ExifOrientation = 0;
	/**
	 * Set by getScaleBitmap when it turned a landscape image upright with no EXIF tag asking for
	 * it; doCropPhoto then turns the crop back by 90 degrees.
	 */
	private boolean boolOrientation = false;

	/**
	 * Cube keeps the frame square: the top handles then move the whole frame, and only the bottom
	 * handles resize it, with width tied to height.
	 */
	private EZoomMode mZoomMode = EZoomMode.Cube;
    public enum EZoomMode {
        Normal,
        Cube,
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);
		
        // Full screen pixel size; initView derives every view size and position from it, so it
        // must be read before initView runs.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        
        // Besides finding the views, this sets newScreenWidth and newScreenHeight, which
        // getScaleBitmap needs below.
        initView();
	
		Bundle bundle = getIntent().getExtras();
		
		try {
			// Orientation must be known before getScaleBitmap() runs. A missing tag reads as
			// ORIENTATION_NORMAL; an IOException leaves 0, and both fall through to the no-rotation path.
			ExifInterface exif = new ExifInterface(bundle.getString("image_path"));
			ExifOrientation =  exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		final String imagePath = bundle.getString("image_path");
		final String catchPath = bundle.getString("crop_catch_path");
        // A missing source file shows a toast and closes without setting a result, so the caller
        // receives RESULT_CANCELED.
        boolean exists = new File(imagePath).exists();
        if (exists) {
    		// The scaled copy is both shown and cropped, so crop coordinates are in its pixels,
    		// not the original file's.
    		final Bitmap bitmap = getScaleBitmap(bundle.getString("image_path"));
    		imgView.setImageBitmap(bitmap);
    		
    		btnOK.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    Intent intent = new Intent();
    				
    				// The result intent carries no data; the caller reads the cropped image from
    				// the crop_catch_path file and uses the result code to learn whether it was
    				// written.
    				Bitmap bmp = doCropPhoto(bitmap);
    				boolean saved = saveBitmapToFile(CameraActivity.this, bmp, catchPath);
    				
    				setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);
    				CameraActivity.this.finish();
    				// The shown bitmap is freed only here, after doCropPhoto has read from it.
    				bitmap.recycle();
    			}
    		});
		} else {
			Utils.displayToast(this, "遺失圖片檔，無法編輯");
			finish();
		}
	}
	
	/**
	 * The crop rectangle is theView's on-screen position and size, taken relative to the image
	 * view and scaled from its displayed size to the bitmap's pixels. Width and height are cut to
	 * the bitmap's edge, or createBitmap throws. A -90 rotation undoes the extra 90 turn added in
	 * getScaleBitmap.
	 */
	private Bitmap doCropPhoto(Bitmap bmp) {
		Matrix matrix = new Matrix();
		if(boolOrientation){
			matrix.postRotate(-90);
		}
		// These factors map view pixels to bitmap pixels. For example, on a 1080 wide screen
		// imgView is about 1015 wide and the bitmap 1080, so scaleX is about 1.064, and a frame
		// 184 px right of imgView's left edge starts at bitmap column 195.
		float scaleX = bmp.getWidth() / (float) imgView.getWidth(), scaleY = bmp.getHeight() / (float) imgView.getHeight();
		int x = (int) ((theView.getX() - imgView.getX()) * scaleX), y = (int) ((theView.getY() - imgView.getY()) * scaleY);
		return Bitmap.createBitmap(bmp, x, y, Math.min((int) (theView.getWidth() * scaleX), bmp.getWidth() - x), Math.min((int) (theView.getHeight() * scaleY), bmp.getHeight() - y), matrix, false);
	}
	
	/**
	 * Decodes the file and returns a new bitmap turned upright and stretched to newScreenWidth by
	 * newScreenHeight, with separate x and y factors, so the aspect ratio is not kept; the decoded
	 * original is recycled. For example, a 4000x3000 photo with a normal tag on a 1080x1920 screen
	 * is turned to 3000x4000, then scaled by 0.36 and about 0.446 to about 1080x1786.
	 */
	private Bitmap getScaleBitmap(String fileName) {
		Matrix matrix = new Matrix();
		
		BitmapFactory.Options option = new BitmapFactory.Options();
    	option.inPurgeable = true;
    	option.inInputShareable = true;

		Bitmap bmp = BitmapFactory.decodeFile(fileName, option);
    	float scaleW, scaleH;
    	// 180 keeps the axes, so the branches below still turn a landscape result upright.
    	if(ExifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { matrix.postRotate(180f); }
    	// A 90 or 270 turn swaps width and height, so the target width is divided by the source
    	// height and the target height by the source width.
    	if(ExifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || ExifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
    		matrix.postRotate(ExifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90f : 270f);
    		scaleW = newScreenWidth / bmp.getHeight(); 
    		scaleH = newScreenHeight / bmp.getWidth(); 
    	} else if(ExifOrientation != ExifInterface.ORIENTATION_ROTATE_90 && bmp.getWidth() > bmp.getHeight()) {
    		// A landscape image with no turning tag is still turned to portrait to fill the tall
    		// image area; boolOrientation records this so the crop can be turned back.
    		matrix.postRotate(90f);
    		scaleW = newScreenWidth / bmp.getHeight(); 
    		scaleH = newScreenHeight / bmp.getWidth();
    		boolOrientation = true;
    	}  else {
    		scaleW = newScreenWidth / bmp.getWidth(); 
    		scaleH = newScreenHeight / bmp.getHeight(); 
    	}
    	
    	// The scale is posted after the rotation, so its factors apply to the already turned axes.
    	matrix.postScale(scaleW, scaleH);
    	Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    	bmp.recycle();
    	
    	return bmp2;
	}

	/**
	 * Only records which piece the touch started on; returning false leaves the event unconsumed
	 * so the drag itself can be handled in the activity's onTouchEvent.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
				case R.id.theView:
					moveTypeStr = "typeTheView";
					moveView = theView;
				break;
				
				case R.id.move_toplift:
					if (mZoomMode == EZoomMode.Cube) {
						moveTypeStr = "typeTheView";
						moveView = theView;
					} else {
						moveTypeStr = "typeTopLift";
						moveView = moveTopLift;
					}
				break;
				
				case R.id.move_bottomlift:
					moveTypeStr = "typeBottomLift";
					moveView = moveBottomLift;
				break;
				
				case R.id.move_topright:
					if (mZoomMode == EZoomMode.Cube) {
						moveTypeStr = "typeTheView";
						moveView = theView;
					} else {
						moveTypeStr = "typeTopRight";
						moveView = moveTopRight;
					}
				break;
				
				case R.id.move_bottomright:
					moveTypeStr = "typeBottomRight";
					moveView = moveBottomRight;
				break;
			}
			
			return false;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// moveView is null unless a listener picked a piece, so touches elsewhere on the screen do
		// nothing.
		float x = event.getX(), y = event.getY();
		
		if (moveView == null) {
			return true;
		}
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The dragged piece's starting margins and the frame's size are snapshotted here;
			// every later move is relative to them.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
			touchViewX = layoutParams.leftMargin;
			touchViewY = layoutParams.topMargin;
			
			touchTheViewW = theView.getWidth();
			touchTheViewH = theView.getHeight();
			
			touchX = x;
			touchY = y;
			break;
			
		case MotionEvent.ACTION_MOVE:
			moveCropView(x, y);
			break;
		case MotionEvent.ACTION_UP:
			moveCropView(x, y);
			// Clearing moveView ends the drag; the next drag needs a fresh touch on a handle or on
			// the frame.
			moveView = null;
			break;
		}
		
		return true;
	}
	
	/**
	 * Lays out every view as a fraction of the screen. The final imgView calls give it 94% of the
	 * width and 96% of the image area's height, 3% and 2% in; moveCropView's right and bottom
	 * limits use the same 0.94 and 0.96 factors.
	 */
	private void initView() {
		imgView     = (ImageView) this.findViewById(R.id.imgView);
		btnOK       = (Button) this.findViewById(R.id.btnOK);
		theView     = this.findViewById(R.id.theView);
		moveTopLift = this.findViewById(R.id.move_toplift);
		moveTopRight    = this.findViewById(R.id.move_topright);
		moveBottomLift  = this.findViewById(R.id.move_bottomlift);
		moveBottomRight = this.findViewById(R.id.move_bottomright);
		
		 
		CameraUtils.setViewParam(imgView, screenWidth, (float) (screenHeight * 0.93));
		CameraUtils.setViewParam(btnOK, screenWidth, (float) (screenHeight * 0.07)); 
	
		newScreenWidth = screenWidth;
		newScreenHeight = (float) (screenHeight * 0.93);
		CameraUtils.setViewParam(imgView, (float) (newScreenWidth * 0.94), (float) (newScreenHeight * 0.94));
		CameraUtils.setViewXY(imgView, (float) (newScreenWidth * 0.03), (float) (newScreenHeight * 0.03));
		CameraUtils.setViewParam(imgView, (float) (newScreenWidth * 0.94), (float) (newScreenHeight * 0.96));
		CameraUtils.setViewXY(imgView, (float) (newScreenWidth * 0.03), (float) (newScreenHeight * 0.02));

		
		
		// Initial frame is 60% by 40% at (20%, 30%), so its right edge sits at 80% of the width.
		// Handles are 6% of the width square, so their x of 17% and 77% is half a handle left of
		// each frame edge, centring them on the corners horizontally.
		CameraUtils.setViewParam(theView, (float) (newScreenWidth * 0.60),   (float) (newScreenHeight * 0.4));
		CameraUtils.setViewParam(moveTopLift,     (float) (newScreenWidth * 0.06), (float) (newScreenWidth * 0.06));
		CameraUtils.setViewParam(moveTopRight,    (float) (newScreenWidth * 0.06), (float) (newScreenWidth * 0.06));
		CameraUtils.setViewParam(moveBottomLift,  (float) (newScreenWidth * 0.06), (float) (newScreenWidth * 0.06));
		CameraUtils.setViewParam(moveBottomRight, (float) (newScreenWidth * 0.06), (float) (newScreenWidth * 0.06));
		
		CameraUtils.setViewXY(theView,     (float) (newScreenWidth * 0.2),   (float) (newScreenHeight * 0.3));
		CameraUtils.setViewXY(moveTopLift,     (float) (newScreenWidth * 0.17),(float) (newScreenHeight * 0.283));
		CameraUtils.setViewXY(moveTopRight,    (float) (newScreenWidth * 0.77),(float) (newScreenHeight * 0.283));
		CameraUtils.setViewXY(moveBottomLift,  (float) (newScreenWidth * 0.17),(float) (newScreenHeight * 0.683));
		CameraUtils.setViewXY(moveBottomRight, (float) (newScreenWidth * 0.77),(float) (newScreenHeight * 0.683));
		
		// All five views share one listener, which tells them apart by view id.
		moveTopLift.setOnTouchListener(onTouchListener);
		moveTopRight.setOnTouchListener(onTouchListener);
		moveBottomLift.setOnTouchListener(onTouchListener);
		moveBottomRight.setOnTouchListener(onTouchListener);
		theView.setOnTouchListener(onTouchListener);
	}
	
	/**
	 * Turns the drag delta into a new position for the dragged piece and, for corner drags, a new
	 * frame size, then moves the frame and the handles that share its edges. mW and mH start as
	 * the size shrunk by the delta, which suits the top-left corner; other corners recompute them
	 * below.
	 */
	private void moveCropView(float positionX, float positionY) {
		float mX, mY, mW, mH;
		mX = touchViewX + (positionX - touchX);
		mY = touchViewY + (positionY - touchY);
		
		mW = touchTheViewW - (positionX - touchX);
		mH = touchTheViewH - (positionY - touchY);
		
		//指標大小
		float moveViewHalfW = moveTopLift.getWidth() / 2;
		float newmoveRightX = theView.getX() + theView.getWidth() - moveViewHalfW;
		
		// Handles are centred on frame corners, so they reach half a handle beyond the frame; the
		// whole frame needs no such offset.
		float moveMargins = (moveTypeStr.equals("typeTheView")) ? 0 : moveViewHalfW;
		float liftMargins = imgView.getX();
		float topMargins = imgView.getY();
		double rightMargins = newScreenWidth * 0.94 + moveViewHalfW;
		double bottomMargins = newScreenHeight * 0.96 + moveViewHalfW;
		
		// Combined corner limits are checked before single edges, so a drag past two limits at
		// once is clamped on both axes. Clamping the left or top edge also recomputes the width or
		// height.
		if (mX + moveMargins < liftMargins && mY + moveMargins < topMargins) {
			mX = liftMargins - moveMargins;
			mY = topMargins - moveMargins;
			mW = moveTopRight.getWidth() - theView.getWidth() - moveMargins;
			mH = moveBottomLift.getY() - theView.getHeight() - moveMargins;
		} else if (moveView.getWidth() + mX - moveMargins > rightMargins && mY + moveMargins < topMargins) {
			mX = (float)(newScreenWidth * 0.94) - moveView.getWidth() + moveViewHalfW + moveMargins;
			mY = topMargins - moveMargins;
			mH = moveBottomLift.getY() - theView.getHeight() - moveMargins;
		} else if (mX + moveMargins < liftMargins && moveView.getHeight() + mY - moveMargins > bottomMargins) {
			mX = liftMargins - moveMargins;
			mY = (float)(newScreenHeight * 0.96) - moveView.getHeight() + moveViewHalfW + moveMargins;
			mW = moveTopRight.getWidth() - theView.getWidth() - moveMargins;
		} else if (moveView.getWidth() + mX - moveMargins > rightMargins && moveView.getHeight() + mY - moveMargins > bottomMargins) {
			mX = (float)(newScreenWidth * 0.94) - moveView.getWidth() + moveViewHalfW + moveMargins;
			mY = (float)(newScreenHeight * 0.96) - moveView.getHeight() + moveViewHalfW + moveMargins;
		} else if (moveView.getWidth() + mX - moveMargins > rightMargins) {
			mX = (float)(newScreenWidth * 0.94) - moveView.getWidth() + moveViewHalfW + moveMargins;
		} else if (mX + moveMargins < liftMargins) {
			mX = liftMargins - moveMargins;
			mW = moveTopRight.getWidth() - theView.getWidth() - moveMargins;
		} else if (moveView.getHeight() + mY - moveMargins > bottomMargins) {
			mY = (float)(newScreenHeight * 0.96) - moveView.getHeight() + moveViewHalfW + moveMargins;
		} else if (mY + moveMargins < topMargins) {
			mY = topMargins - moveMargins;
			mH = moveBottomLift.getY() - theView.getHeight() - moveMargins;
		}
		
		// Minimum frame side is half the screen width taken to a 16:9 height, for example 1080 / 2
		// / 16 * 9 = 303.75 px; the width minimum uses the same value.
		float minHeight = newScreenWidth / 2 / 16 * 9;
		float minWidth = minHeight;
		
		// A whole-frame move keeps its size, so the minimum applies only to corner drags.
		if (!moveTypeStr.equals("typeTheView")) {
			if (moveTypeStr.equals("typeTopLift")) {
				// Width is measured from the frame's right edge to the dragged handle's centre;
				// below the minimum, the handle is put minWidth left of the top-right handle.
				if(theView.getX() + theView.getWidth() - mX - moveViewHalfW < minWidth) {
					mW = minWidth;
					mX = moveTopRight.getX() - minWidth;
				}
				if(theView.getY() + theView.getHeight() - mY - moveViewHalfW < minHeight) {
					mH = minHeight;
					mY = moveBottomLift.getY() - minHeight;
				 }
			} else if (moveTypeStr.equals("typeTopRight")) {
				if (mZoomMode == EZoomMode.Cube) {
					if(mX - theView.getX() + moveViewHalfW < minWidth || theView.getY() + theView.getHeight() - mY - moveViewHalfW < minHeight) {
						mW = minWidth;
						mX = theView.getX() + minWidth - moveViewHalfW;
						mH = minHeight;
						mY = moveBottomLift.getY() - minHeight;
					}
				} else {
					if(mX - theView.getX() + moveViewHalfW < minWidth) {
						mW = minWidth;
						mX = theView.getX() + minWidth - moveViewHalfW;
					}
					if(theView.getY() + theView.getHeight() - mY - moveViewHalfW < minHeight) {
						mH = minHeight;
						mY = moveBottomLift.getY() - minHeight;
					}
				}
			} else if (moveTypeStr.equals("typeBottomLift")) {
				if (mZoomMode == EZoomMode.Cube) {
					// Height follows the handle's vertical drag and width copies it to keep the
					// square; the horizontal drag only feeds the minimum check.
					mH = mY - theView.getY() + moveViewHalfW;
					// The square grows no further left than the image.
					if (theView.getX() + theView.getWidth() - mH < liftMargins) { mH = theView.getX() + theView.getWidth() - liftMargins; }
					mW = mH;
					if (theView.getX() + theView.getWidth() - mX - moveViewHalfW < minWidth || mY - theView.getY() + moveViewHalfW < minHeight) {
						mW = minWidth;
						mX = moveTopRight.getX() - minWidth;
						mH = minHeight;
						mY = theView.getY() + minHeight - moveViewHalfW;
					} else {
						// When the frame's left edge already sits at the image's 3% margin, the
						// handle is pinned there and the frame keeps its current size.
						if(theView.getX() <= (float)(newScreenWidth * 0.03)){
							mX = (float)(newScreenWidth * 0.03);
							mY = theView.getY() + theView.getHeight() - moveViewHalfW;
							mH = theView.getHeight();
							mW = mH;
						} else {
							mX = moveTopRight.getX() - mW;
							mY = theView.getY() + mH - moveViewHalfW;
						}
					}
				} else {
					mH = mY - theView.getY() + moveViewHalfW;
					if(theView.getX() + theView.getWidth() - mX - moveViewHalfW < minWidth){
						mW = minWidth;
						mX = moveTopRight.getX() - minWidth;
					}
					if(mY - theView.getY() + moveViewHalfW < minHeight){
						mH = minHeight;
						mY = theView.getY() + minHeight - moveViewHalfW;
					}
				}
			} else if (moveTypeStr.equals("typeBottomRight")) {
				if (mZoomMode == EZoomMode.Cube) {
					// Width follows the handle's horizontal drag and height copies it to keep the
					// square.
					mW = mX - theView.getX() + moveViewHalfW;
					// The square grows no lower than the frame's bottom limit.
					if (theView.getY() + mW > bottomMargins) { mW = (float) bottomMargins - theView.getY(); }
					mH = mW;
					if (mX - theView.getX() + moveViewHalfW < minWidth || mY - theView.getY() + moveViewHalfW < minHeight) {
						mW = minWidth;
						mX = theView.getX() + minWidth - moveViewHalfW;
						mH = minHeight;
						mY = theView.getY() + minHeight - moveViewHalfW;
					} else {
						mX = theView.getX() + mW - moveViewHalfW;
						mY = theView.getY() + mH - moveViewHalfW;
					}
				} else {
					mW = mX - theView.getX() + moveViewHalfW;
					mH = mY - theView.getY() + moveViewHalfW;
					if(mX - theView.getX() + moveViewHalfW < minWidth){
						mW = minWidth;
						mX = theView.getX() + minWidth - moveViewHalfW;
					}
					if(mY - theView.getY() + moveViewHalfW < minHeight){
						mH = minHeight;
						mY = theView.getY() + minHeight - moveViewHalfW;
					}
				}
			}
		}

		// Moves the dragged piece, then the frame, then only the two handles that share an edge
		// with the dragged corner; the opposite corner stays put.
		if(moveTypeStr.equals("typeTopLift")) {
			CameraUtils.setViewXY(moveView,       mX, mY);
			CameraUtils.setViewXY(theView,        mX + moveViewHalfW, mY + moveViewHalfW);
			CameraUtils.setViewParam(theView, mW, mH);
			CameraUtils.setViewXY(moveTopRight,   newmoveRightX, mY);
			CameraUtils.setViewXY(moveBottomLift, mX, moveBottomLift.getY());
		} else	if(moveTypeStr.equals("typeTopRight")) {
			if (mZoomMode == EZoomMode.Cube) {
				mW = mX - theView.getX() + moveViewHalfW;
			}
			CameraUtils.setViewXY(moveView,       mX, mY);
			CameraUtils.setViewXY(theView,        theView.getX(), mY + moveViewHalfW);
			CameraUtils.setViewParam(theView, mW, mH);
			CameraUtils.setViewXY(moveTopLift,    moveTopLift.getX(), mY);
			CameraUtils.setViewXY(moveBottomRight,mX, moveBottomRight.getY());
		} else	if(moveTypeStr.equals("typeBottomLift")) {
			CameraUtils.setViewXY(moveView,       mX, mY);
			CameraUtils.setViewXY(theView,        mX + moveViewHalfW, theView.getY());
			CameraUtils.setViewParam(theView, mW, mH);
			CameraUtils.setViewXY(moveTopLift,    mX, moveTopLift.getY());
			CameraUtils.setViewXY(moveBottomRight,moveBottomRight.getX(), mY);
		} else	if(moveTypeStr.equals("typeBottomRight")) {
			CameraUtils.setViewXY(moveView,       mX, mY);
			// Resizing from the bottom-right corner keeps the top-left fixed, so the frame stays
			// in place and only its size changes.
			CameraUtils.setViewXY(theView,        theView.getX(), theView.getY());
			CameraUtils.setViewParam(theView, mW, mH);
			CameraUtils.setViewXY(moveTopRight,   mX, moveTopRight.getY());
			CameraUtils.setViewXY(moveBottomLift, moveBottomLift.getX() , mY);
		} else	if(moveTypeStr.equals("typeTheView")) {
			// Whole-frame move: each handle goes half a handle up and left of its frame corner,
			// using the frame's current width and height.
			CameraUtils.setViewXY(moveView,       mX, mY);
			CameraUtils.setViewXY(moveTopLift,    mX - moveViewHalfW, mY - moveViewHalfW);
			CameraUtils.setViewXY(moveTopRight,   moveView.getWidth() + mX - moveViewHalfW, mY - moveViewHalfW);
			CameraUtils.setViewXY(moveBottomLift, mX - moveViewHalfW , moveView.getHeight() + mY - moveViewHalfW);
			CameraUtils.setViewXY(moveBottomRight,moveView.getWidth() + mX - moveViewHalfW, moveView.getHeight() + mY - moveViewHalfW);
		}
	}
	
	/** Returns false when the file could not be written. */
	public boolean saveBitmapToFile(Context context, Bitmap bmp, String filename) 
	{ 
		try {
			FileOutputStream out = new FileOutputStream(filename);
			// PNG is lossless, so the quality argument has no effect; the whole cropped bitmap is
			// written at full size.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush(); 
			out.close(); 
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
