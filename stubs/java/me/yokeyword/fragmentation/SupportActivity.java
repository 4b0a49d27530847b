/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which Maven Central does
 * not serve: a small replacement on support-v4 fragments with only the calls the app makes.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentActivity;

/**
 * A support-v4 activity holding one stack of SupportFragments. Back pops that stack and finishes
 * the activity once only the root fragment is left.
 */
public class SupportActivity extends FragmentActivity {

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return TransactionDelegate.find(getSupportFragmentManager(), fragmentClass);
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        TransactionDelegate.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public void start(SupportFragment toFragment) {
        start(toFragment, SupportFragment.STANDARD);
    }

    public void start(SupportFragment toFragment, int launchMode) {
        TransactionDelegate.start(getSupportFragmentManager(),
                TransactionDelegate.top(getSupportFragmentManager()), toFragment, launchMode);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        TransactionDelegate.popTo(getSupportFragmentManager(), targetFragmentClass, includeTargetFragment,
                afterPopTransactionRunnable);
    }

    @Override
    public void onBackPressed() {
        if (!TransactionDelegate.pop(getSupportFragmentManager())) {
            finish();
        }
    }
}
