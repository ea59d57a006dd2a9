/*
 * Backs a pager with a list of views kept in order: each page is the view at that position, added
 * to the pager's container when shown and detached when dropped. addView and removeLastView change
 * the list and then notify the pager, which asks getItemPosition which pages are still there.
 */
package com.dordadex.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面适配器: shows the given views in order; pages can be added and removed.
 */
public class CommonViewPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public CommonViewPagerAdapter(List<View> views) {
        // The caller's list is kept as given, so it is the same list that addView and
        // removeLastView change.
        this.views = views;
    }

    public void addView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    public View getView(int position) {
        return views.get(position);
    }

    public void removeLastView() {
        // Expects at least one view in the list.
        views.remove(views.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page's key, so the key and the view are
        // compared by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // removed pages answer POSITION_NONE so the pager drops them
        int index = views.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
