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

public class FirstUseFragment extends Fragment {
	private String mContent = "???";
	private int mResID;
	private int mPos;
    
    private static final String KEY_CONTENT = "FirstUseFragment:Content";

    public static FirstUseFragment newInstance(int pos, String _Content, int _ResID) {
    	FirstUseFragment fragment = new FirstUseFragment();
    	fragment.mContent = _Content;
    	fragment.mResID = _ResID;
        fragment.mPos = pos;

        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ImageView mImage = new ImageView(getActivity());
		mImage.setImageBitmap(getBmpResource(getActivity(),mResID,1));
    	mImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	LinearLayout mSlide_Null = new LinearLayout(getActivity());
    	mSlide_Null.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	mSlide_Null.addView(mImage);    	

    			// Tapping the last page closes the tutorial
    			mSlide_Null.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// Position 9 is the tenth and last of the adapter's ten pages; taps on
    					// other pages are ignored.
    					if(mPos == 9)
    						getActivity().finish();
    				}
    			});
    	return mSlide_Null;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * nSampleSize 1 decodes at full size; 2 would halve width and height, leaving a quarter of the
     * pixels.
     */
    public Bitmap getBmpResource(Context cnt, int id, int	nSampleSize){
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inSampleSize = nSampleSize;
		// Lets the pixel memory be reclaimed and re-decoded from the kept input when memory is
		// short.
		localOptions.inPurgeable = true;   
		localOptions.inInputShareable = true;
		// decodeStream returns null when the resource can't be decoded, leaving the ImageView
		// empty.
		Bitmap bmp = BitmapFactory.decodeStream(cnt.getResources().openRawResource(id),null,localOptions);
		return bmp;
	}

}
