package com.nortatra.uwanjani.utilities.fragments;

import android.app.Activity;

/*
Lifecycle callbacks for fragments that are used in a ViewPager
 */
public interface ViewPagerFragmentLifeCycle {

    //The activity sends this message when the viewPager comes to be foregrounded
    public void onResumeFragment(Activity activity);

    //When the viewPager isn't foregrounded
    public void onPauseFragment();

}
