/*
 * Shows a fixed list of already built views as ViewPager pages. Each page's key object is the view
 * itself, added to the container when the page is created and removed when it is destroyed, so
 * isViewFromObject only needs an identity check.
 */
package com.mellelio.india.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdapterEqualizer extends PagerAdapter {
    List<View> viewList;

    public AdapterEqualizer(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position rather than taken from object, so the list must keep
        // its order while pages exist.
        container.removeView(viewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == object;
    }
}
