// Stand-in for android-linear-layout-manager by solovyev (not served by the registry): only the members this app calls.
package org.solovyev.android.views.llm;

import android.content.Context;

/**
 * The library existed to measure a RecyclerView with wrap_content. androidx's LinearLayoutManager
 * already does that through auto-measure, so this subclass adds nothing to it.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
