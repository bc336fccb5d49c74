/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per list entry in list order.
 * instantiateItem attaches the view at a position to the container and returns that same view as
 * the page key, destroyItem detaches it again, and isViewFromObject compares by identity, so pages
 * are never inflated or copied here.
 */
package com.nortatra.uwanjani.adapters.viewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewSwitchAdapter extends PagerAdapter {
    private ArrayList<View> layoutRes;
    private Context context;

    public ViewSwitchAdapter(Context context, ArrayList<View> layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        view = layoutRes.get(position);
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return layoutRes.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
