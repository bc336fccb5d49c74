/*
 * A SabianObserverable subclass that only adds distinct integer codes for activity stages. The
 * codes are not in lifecycle order: ACTIVITY_LOAD_UI is 905, above ACTIVITY_LOAD_DATA at 903.
 */
package com.nortatra.uwanjaniE.broadcasters;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;

public class EActionActivityLoad extends SabianObserverable {
    public static final int ACTIVITY_LOAD_CREATE = 901;
    public static final int ACTIVITY_LOAD_UI = 905;
    public static final int ACTIVITY_LOAD_DATA = 903;
    public static final int ACTIVITY_LOAD_START = 908;
    public static final int ACTIVITY_LOAD_STOP = 909;
    public static final int ACTIVITY_LOAD_DESTROY = 920;
}
