package com.dorbevan.utilities;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the library's screens. Keeps the view made in onCreateView.
 */
public class SabianFragment extends Fragment {
    protected View root;

    public View getRootView() {
        return root;
    }

    public void setRootView(View root) {
        this.root = root;
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }
}
