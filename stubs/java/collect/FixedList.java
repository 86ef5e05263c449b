/*
 * Stand-in for Google Play Billing (the Play Store is absent here): an unmodifiable list.
 */
package collect;

import java.util.AbstractList;
import java.util.List;

public final class FixedList extends AbstractList<Object> {
    private final List<Object> items;

    FixedList(List<Object> items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public FixedListIterator listIterator(int index) {
        return new FixedListIterator(items.listIterator(index));
    }
}
