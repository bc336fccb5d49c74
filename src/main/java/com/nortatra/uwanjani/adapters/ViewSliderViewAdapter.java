/*
 * Adapts a ViewPagerItems list to a ViewPager: the pager asks for a page as it scrolls near it,
 * instantiateItem builds the view from the item and adds it to the container, and destroyItem
 * removes it again. The view itself serves as the key object, which isViewFromObject matches by
 * identity.
 */
package com.nortatra.uwanjani.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

/**
 * A pager of views: each page is made by its ViewPagerItem when the pager first shows it, and its
 * title is the item's title.
 */
public class ViewSliderViewAdapter extends PagerAdapter {

    private final ViewPagerItems pages;
    private final LayoutInflater inflater;

    public ViewSliderViewAdapter(ViewPagerItems pages) {
        this.pages = pages;
        this.inflater = LayoutInflater.from(pages.getContext());
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new view is made on every call, so a page destroyed and later shown again is built
        // afresh rather than reused.
        View view = pages.get(position).initiate(inflater, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        // PagerAdapter reads this as a fraction of the pager's width; a value below 1 lets
        // neighbouring pages show beside this one.
        return pages.get(position).getWidth();
    }
}
