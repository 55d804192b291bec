/*
 * Extends a ViewGroup hierarchy listener to a whole subtree. Each ViewGroup added below the
 * watched group gets this same listener, and the delegate hears about the group and every child
 * already inside it, parent first. On removal the walk runs children first, clears the listeners
 * on removed groups and then tells the delegate.
 */
package p.haeg.mediation;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

public final class RecursiveHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    public ViewGroup.OnHierarchyChangeListener delegate;

    public RecursiveHierarchyListener(ViewGroup.OnHierarchyChangeListener delegate) {
        Objects.requireNonNull(delegate, "Delegate must not be null.");
        this.delegate = delegate;
    }

    public static RecursiveHierarchyListener wrap(ViewGroup.OnHierarchyChangeListener delegate) {
        return new RecursiveHierarchyListener(delegate);
    }

    /**
     * After this, events still install and clear listeners on nested groups but reach no delegate.
     */
    public void detach() {
        this.delegate = null;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (this.delegate != null) {
            this.delegate.onChildViewAdded(parent, child);
        }

        if (child instanceof ViewGroup) {
            final ViewGroup childViewGroup = (ViewGroup) child;
            childViewGroup.setOnHierarchyChangeListener(this);

            for (int i = 0; i < childViewGroup.getChildCount(); i++) {
                final View nestedChild = childViewGroup.getChildAt(i);
                onChildViewAdded(childViewGroup, nestedChild);
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child instanceof ViewGroup) {
            final ViewGroup childViewGroup = (ViewGroup) child;

            for (int i = 0; i < childViewGroup.getChildCount(); i++) {
                final View nestedChild = childViewGroup.getChildAt(i);
                onChildViewRemoved(childViewGroup, nestedChild);
            }

            // Clears whatever listener the removed group has, not only this one.
            childViewGroup.setOnHierarchyChangeListener(null);
        }

        if (this.delegate != null) {
            this.delegate.onChildViewRemoved(parent, child);
        }
    }
}
