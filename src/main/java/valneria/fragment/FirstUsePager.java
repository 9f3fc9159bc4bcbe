/*
 * Hosts the tutorial in an untitled activity: a ViewPager fed by FirstUseAdapter, with a
 * CirclePageIndicator bound to it. The "firstuse_mode" extra defaults to 0. Any other value shows
 * a close image that finishes the activity; with 0, only a tap on the last page ends it. Pages are
 * built on demand from two parallel arrays.
 */
package valneria.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.lib.cwmoneyex.R;
import com.viewpagerindicator.CirclePageIndicator;

public class FirstUsePager extends FragmentActivity {
	FirstUseAdapter mAdapter;
	ViewPager mPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.first_use);
		int mFirstUseMode = getIntent().getIntExtra("firstuse_mode", 0);
		if (mFirstUseMode!=0) {
			findViewById(R.id.image_close).setVisibility(View.VISIBLE);
			findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FirstUsePager.this.finish();
				}
			});
		}
		
		mAdapter = new FirstUseAdapter(getSupportFragmentManager());

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
        
        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // The adapter is set on the pager first so the indicator can read the page count when it
        // binds.
        mIndicator.setViewPager(mPager);
	}

	class FirstUseAdapter extends FragmentPagerAdapter {
        final int[] DRAWABLE = {R.drawable.teach_1,R.drawable.teach_2,R.drawable.teach_3,R.drawable.teach_4,R.drawable.teach_5,
        		R.drawable.teach_6,R.drawable.teach_7,R.drawable.teach_8,R.drawable.teach_9,R.drawable.teach_11};
        final String[] CONTENT = new String[] { "1", "2", "3","4", "5", "6","7", "8", "9","10" };
        /**
         * Starts at 10, the length of CONTENT, and can only be lowered or restored through
         * setCount.
         */
        private int mCount = CONTENT.length;

        public FirstUseAdapter(FragmentManager fm) {
        	super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// The modulo keeps both indexes in range. For example, position 3 gives text "4" and
        	// teach_4.
        	return FirstUseFragment.newInstance(position, CONTENT[position % CONTENT.length], DRAWABLE[position % DRAWABLE.length]);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            // Only 1 to 10 is accepted; other values leave the count unchanged.
            if (count > 0 && count <= CONTENT.length) {
                mCount = count;
                // Tells the pager, and through it the indicator, to read getCount again.
                notifyDataSetChanged();
            }
        }
    }
}
