/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which Maven Central does
 * not serve: a small replacement on support-v4 fragments with only the calls the app makes.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A support-v4 fragment that starts and pops its siblings, loads children, takes a bundle handed
 * on by putNewBundle, and calls onLazyInitView once, the first time it is resumed and visible.
 */
public class SupportFragment extends Fragment {

    public static final int STANDARD = 0;
    public static final int SINGLETASK = 2;

    private Bundle mNewBundle;
    private Bundle mSavedInstanceState;
    private boolean mLazyInited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLazyInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchLazyInit();
            // Children of a fragment that was hidden get their first visible moment now.
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).dispatchLazyInit();
                }
            }
        }
    }

    private void dispatchLazyInit() {
        if (mLazyInited || !isResumed() || isHidden() || !getUserVisibleHint()) return;
        Fragment parent = getParentFragment();
        if (parent != null && parent.isHidden()) return;
        mLazyInited = true;
        onLazyInitView(mSavedInstanceState);
    }

    /**
     * Called once, when the fragment is first resumed and visible.
     */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /**
     * Called when start(fragment, SINGLETASK) brings this fragment back to the top, with the
     * bundle given to putNewBundle.
     */
    public void onNewBundle(Bundle args) {
    }

    public void putNewBundle(Bundle newBundle) {
        mNewBundle = newBundle;
    }

    Bundle takeNewBundle() {
        Bundle bundle = mNewBundle;
        mNewBundle = null;
        return bundle;
    }

    void deliverNewBundle(Bundle bundle) {
        if (bundle != null) {
            onNewBundle(bundle);
        }
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        TransactionDelegate.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    public void start(SupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    public void start(SupportFragment toFragment, int launchMode) {
        TransactionDelegate.start(getFragmentManager(), this, toFragment, launchMode);
    }

    public void pop() {
        TransactionDelegate.pop(getFragmentManager());
    }

    public void replaceFragment(SupportFragment toFragment, boolean addToBackStack) {
        TransactionDelegate.replace(getFragmentManager(), this, toFragment, addToBackStack);
    }

    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return TransactionDelegate.find(getChildFragmentManager(), fragmentClass);
    }
}
