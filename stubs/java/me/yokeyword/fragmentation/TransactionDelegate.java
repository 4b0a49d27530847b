/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which Maven Central does
 * not serve: a small replacement on support-v4 fragments with only the calls the app makes.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * The fragment transactions shared by SupportActivity and SupportFragment. Each fragment is added
 * with its class name as tag and as the name of its back stack entry, and every transaction is run
 * at once so the stack can be read right after a call.
 */
final class TransactionDelegate {

    private TransactionDelegate() {
    }

    static String tagOf(Class<?> cls) {
        return cls.getName();
    }

    /**
     * The last added fragment of class cls still in fm (hidden ones included), or null.
     */
    @SuppressWarnings("unchecked")
    static <T extends SupportFragment> T find(FragmentManager fm, Class<T> cls) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (tagOf(cls).equals(f.getTag())) {
                return (T) f;
            }
        }
        return null;
    }

    static void loadRoot(FragmentManager fm, int containerId, SupportFragment to) {
        String tag = tagOf(to.getClass());
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, to, tag);
        ft.addToBackStack(tag);
        commit(fm, ft);
    }

    /**
     * Adds to above from, in from's container, and hides from. With SINGLETASK an instance of the
     * same class already in fm is brought to the top instead, and to's new bundle is delivered to
     * it through onNewBundle.
     */
    static void start(FragmentManager fm, SupportFragment from, SupportFragment to, int launchMode) {
        String tag = tagOf(to.getClass());
        if (launchMode == SupportFragment.SINGLETASK) {
            SupportFragment existing = find(fm, to.getClass());
            if (existing != null) {
                fm.popBackStackImmediate(tag, 0);
                existing.deliverNewBundle(to.takeNewBundle());
                return;
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (from != null) {
            ft.add(from.getId(), to, tag);
            ft.hide(from);
        } else {
            ft.add(to, tag);
        }
        ft.addToBackStack(tag);
        commit(fm, ft);
    }

    static void replace(FragmentManager fm, SupportFragment from, SupportFragment to, boolean addToBackStack) {
        String tag = tagOf(to.getClass());
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(from.getId(), to, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        commit(fm, ft);
    }

    /**
     * Pops the top fragment; the root one stays.
     */
    static boolean pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 1) {
            return fm.popBackStackImmediate();
        }
        return false;
    }

    static void popTo(FragmentManager fm, Class<?> target, boolean includeTarget, Runnable afterPop) {
        fm.popBackStackImmediate(tagOf(target), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        if (afterPop != null) {
            afterPop.run();
        }
    }

    /**
     * The last added fragment that is not hidden, or null when fm holds none.
     */
    static SupportFragment top(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && !f.isHidden()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    private static void commit(FragmentManager fm, FragmentTransaction ft) {
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
