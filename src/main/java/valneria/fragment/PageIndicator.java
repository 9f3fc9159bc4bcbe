/*
 * Contract for an indicator bound to a ViewPager. It is a page-change listener itself, and can
 * take one further listener and set the current page.
 */
package valneria.fragment;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);
    
    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
