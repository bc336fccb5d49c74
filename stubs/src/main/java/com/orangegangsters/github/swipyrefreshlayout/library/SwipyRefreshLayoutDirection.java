// Stand-in for SwipyRefreshLayout's direction enum (com.orangegangsters:swipy): which edge was pulled.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
