/*
 * Stand-in for the support library's pager adapter, which ViewPager pages through.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private ViewPager pager;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        // This always rebuilds the current page. The support library first asks getItemPosition
        // whether each page has changed.
        if (pager != null) {
            pager.populate();
        }
    }

    void setPager(ViewPager pager) {
        this.pager = pager;
    }
}
