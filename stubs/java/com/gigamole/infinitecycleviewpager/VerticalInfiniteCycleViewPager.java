// Stand-in for InfiniteCycleViewPager by GIGAMOLE (not served by the registry): only the members this app calls.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pages are laid out and swiped horizontally, as in the horizontal pager.
 */
public class VerticalInfiniteCycleViewPager extends CycleViewPager {

    public VerticalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
