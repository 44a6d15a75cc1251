/*
 * Receives old and new scroll positions from either a HomeScrollView or a plain ScrollView.
 */
package com.example.android.home;

import android.widget.ScrollView;

public interface ScrollViewListener
{
    void onScrollChanged(HomeScrollView scrollView,
                   int x, int y, int oldx, int oldy);

    void onScrollChanged(final ScrollView scrollView, final int x, int y, int oldx, int oldy);
}
