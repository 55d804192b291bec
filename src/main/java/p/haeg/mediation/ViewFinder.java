/*
 * Searches an activity's window view tree depth-first for the first view whose runtime class name
 * matches a given name exactly, or whose package name starts with a given prefix. The Activity
 * entry points check that the name list is non-empty and that the window chain down to the root
 * view exists. They then hand the root view to the recursive tree walkers.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {

    public static View findViewByClassName(Activity activity, String[] classNames) {
        if (classNames == null || classNames.length < 1
                || activity == null
                || activity.getWindow() == null
                || activity.getWindow().getDecorView() == null
                || activity.getWindow().getDecorView().getRootView() == null) {
            return null;
        }

        return findViewByClassNameInTree(activity.getWindow().getDecorView().getRootView(), classNames);
    }

    public static View findViewByClassNameInTree(View rootView, String[] classNames) {
        if (rootView == null) {
            return null;
        }

        // Uses the fully qualified runtime class name, so a subclass of a listed class does not
        // match.
        String className = rootView.getClass().getName();
        if (!TextUtils.isEmpty(className)) {
            // The view is tested before its children, so when an outer view matches, it wins over
            // any matching view nested inside it.
            for (String cName : classNames) {
                if (cName.equals(className)) {
                    return rootView;
                }
            }
        }

        if (!(rootView instanceof ViewGroup)) {
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) rootView;
        // Children are searched in index order, and the first non-null result ends the walk, so
        // the result is the first match in pre-order.
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View viewFound = findViewByClassNameInTree(viewGroup.getChildAt(index), classNames);
            if (viewFound != null) {
                return viewFound;
            }
        }

        return null;
    }


    public static View findViewByPackageName(Activity activity, String[] packageNames) {
        if (packageNames == null || packageNames.length < 1
                || activity == null
                || activity.getWindow() == null
                || activity.getWindow().getDecorView() == null
                || activity.getWindow().getDecorView().getRootView() == null) {
            return null;
        }

        return findViewByPackageNameInTree(activity.getWindow().getDecorView().getRootView(), packageNames);
    }

    public static View findViewByPackageNameInTree(View rootView, String[] packageNames) {
        if (rootView == null) {
            return null;
        }

        // A class can have no Package object. In that case the view itself is skipped, but its
        // children are still searched.
        String packageName = rootView.getClass().getPackage() != null ? rootView.getClass().getPackage().getName() : null;
        if (!TextUtils.isEmpty(packageName)) {
            for (String pName : packageNames) {
                // This is a plain prefix test: the prefix "com.ex" matches the package
                // "com.ex.ads" and also "com.example".
                if (packageName.startsWith(pName)) {
                    return rootView;
                }
            }
        }

        if (!(rootView instanceof ViewGroup)) {
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) rootView;
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View viewFound = findViewByPackageNameInTree(viewGroup.getChildAt(index), packageNames);
            if (viewFound != null) {
                return viewFound;
            }
        }

        return null;
    }

}
