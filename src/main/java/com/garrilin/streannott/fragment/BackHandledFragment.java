package com.garrilin.streannott.fragment;

import android.app.Fragment;

/**
 * A fragment that gets the first say on Back. When it starts it registers itself with its host
 * activity (a BackHandlerInterface), and the host calls onBackPressed() before handling Back
 * itself.
 */
public abstract class BackHandledFragment extends Fragment {

    protected BackHandlerInterface backHandlerInterface;

    public abstract String getTagText();

    /**
     * @return true if the fragment handled Back, false to let the host handle it
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandlerInterface) {
            backHandlerInterface = (BackHandlerInterface) getActivity();
            backHandlerInterface.setSelectedFragment(this);
        }
    }

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
