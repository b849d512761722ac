// Stand-in for PreviewSeekBar 2.x by rubensousa (the served 3.x has another API): only the members this app calls.
package com.github.rubensousa.previewseekbar.base;

/**
 * Loads the preview frame for a scrub position.
 */
public interface PreviewLoader {

    void loadPreview(long currentPosition, long max);
}
