/*
 * Stack subclass whose pop returns null instead of throwing when the stack is empty, and whose
 * range methods accept out-of-range indexes.
 */
package p.haeg.mediation;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class SafeStack<E> extends Stack<E> {

    public SafeStack() {
        super();
    }

    /**
     * Pushes the source elements in iteration order, from bottom to top, so the copy keeps the
     * same order and top element.
     */
    public SafeStack(SafeStack<E> source) {
        Iterator<E> iterator = source.iterator();
        while (iterator.hasNext()) {
            this.push(iterator.next());
        }
    }

    public SafeStack<E> subStack(int startIndex, int endIndex) {

        // Invalid bounds return this stack itself, not a copy. Valid bounds copy from startIndex
        // up to endIndex exclusive; for example, (1,3) on [a,b,c,d] gives [b,c].
        if (startIndex < 0 || endIndex > size() || startIndex > endIndex) {
            return this;
        }

        SafeStack<E> subStack = new SafeStack<>();
        for (int i = startIndex; i < endIndex; i++) {
            subStack.push(this.get(i));
        }
        return subStack;
    }

    @Override
    public E pop() {
        synchronized (this) {
            if (!isEmpty()) {
                try {
                    return super.pop();
                } catch (EmptyStackException ignored) {
                }
            }
            return null;
        }
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        synchronized (this) {
            // Bounds are clamped rather than rejected. On a stack of size 4, subList(-2, 9)
            // becomes subList(0, 4), and subList(3, 1) becomes subList(1, 1), an empty view.
            if (toIndex>size()) toIndex = size();
            if (fromIndex<0) fromIndex = 0;
            if (fromIndex > toIndex) fromIndex = toIndex;
            return super.subList(fromIndex, toIndex);
        }
    }


}
