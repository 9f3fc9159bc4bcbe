/*
 * Shows one tutorial page as a full-size image decoded from a raw resource, wrapped in a
 * LinearLayout whose tap finishes the host activity only at position 9. newInstance writes the
 * position, text and resource id straight into fields. onSaveInstanceState copies them into the
 * bundle under the three keys, and onCreateView reads them back before building the view, so both
 * methods must use the same keys. getBmpResource does the decoding with a caller-chosen sample
 * size.
 */
package valneria.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class FirstUseFragment extends Fragment {
	private String mContent = "???";
	private int mResID;
	private int mPos;
    
    private static final String KEY_CONTENT = "FirstUseFragment:Content";
    private static final String KEY_RESID = "FirstUseFragment:ResID";
    private static final String KEY_POS = "FirstUseFragment:Pos";

    /**
     * Values go into fields rather than an arguments bundle, so they outlive recreation only
     * through onSaveInstanceState.
     */
    public static FirstUseFragment newInstance(int pos, String _Content, int _ResID) {
    	FirstUseFragment fragment = new FirstUseFragment();
    	fragment.mContent = _Content;
    	fragment.mResID = _ResID;
        fragment.mPos = pos;

        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// A page the system rebuilt has only its default fields; the saved state brings them back.
    	if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
    		// Only KEY_CONTENT is checked, which is enough because onSaveInstanceState always
    		// writes all three keys together.
    		mContent = savedInstanceState.getString(KEY_CONTENT);
    		mResID = savedInstanceState.getInt(KEY_RESID);
    		mPos = savedInstanceState.getInt(KEY_POS);
    	}
    	ImageView mImage = new ImageView(getActivity());
		// A sample size of 1 decodes at full resolution; 2 would halve width and height, leaving a
		// quarter of the pixels.
		mImage.setImageBitmap(getBmpResource(getActivity(),mResID,1));
    	mImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	LinearLayout page = new LinearLayout(getActivity());
    	page.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	page.addView(mImage);    	

    			// Tapping the last page closes the tutorial
    			page.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// mPos is zero-based, so 9 is the tenth page; taps on any other page do
    					// nothing.
    					if(mPos == 9)
    						getActivity().finish();
    				}
    			});
    	return page;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// The superclass saves its own state first, then the three fields are added to the same
    	// bundle.
    	super.onSaveInstanceState(outState);
    	outState.putString(KEY_CONTENT, mContent);
    	outState.putInt(KEY_RESID, mResID);
    	outState.putInt(KEY_POS, mPos);
    }
    
    public Bitmap getBmpResource(Context cnt, int id, int	nSampleSize){
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inSampleSize = nSampleSize;
		localOptions.inPurgeable = true;   
		localOptions.inInputShareable = true;
		InputStream is = cnt.getResources().openRawResource(id);
		// decodeStream returns null when the data cannot be decoded, and that null then reaches
		// setImageBitmap.
		Bitmap bmp = BitmapFactory.decodeStream(is,null,localOptions);
		try {
			// The stream is closed once decoding is done; a failed close is ignored because the
			// bitmap already exists.
			is.close();
		} catch (IOException e) {
		}
		return bmp;
	}

}
