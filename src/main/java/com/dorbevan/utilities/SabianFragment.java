package com.dorbevan.utilities;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the library's screens.
 */
public class SabianFragment extends Fragment {
}
