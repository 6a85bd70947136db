/*
 * Presents the values column (column 1) of a MapCollections as a live Collection: lookups,
 * removals and clearing act on the backing map, so removing a value drops its whole key-value
 * entry. Bulk removals scan the rows directly here rather than going through shared helpers.
 * Iteration uses ColumnIterator on column 1, and adding is refused.
 */
package com.cmcm.support.collect;

import java.util.Collection;
import java.util.Iterator;

final class ValuesView implements Collection {
    final MapCollections map;

    ValuesView(MapCollections mapCollections) {
        this.map = mapCollections;
    }

    @Override
    public boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.map.colClear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.map.colIndexOfValue(obj) >= 0;
    }

    @Override
    public boolean containsAll(Collection collection) {
        // Stops at the first element not found among the values; an empty collection gives true.
        for (Object element : collection) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        if (this.map.colGetSize() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public Iterator iterator() {
        return new ColumnIterator(this.map, 1);
    }

    @Override
    public boolean remove(Object obj) {
        // Removes only the one entry at the index colIndexOfValue reports, even if other entries
        // hold an equal value.
        int index = this.map.colIndexOfValue(obj);
        if (index < 0) {
            return false;
        }
        this.map.colRemoveAt(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection collection) {
        // After a removal the later rows shift down, so i and size are both stepped back to
        // recheck the same slot; for values [a, b, c] and a collection {a, b}, slot 0 is tested
        // three times, removing a then b, leaving [c] and returning true.
        int size = this.map.colGetSize();
        boolean changed = false;
        int i = 0;
        while (i < size) {
            boolean result;
            if (collection.contains(this.map.colGetEntry(i, 1))) {
                this.map.colRemoveAt(i);
                i--;
                size--;
                result = true;
            } else {
                result = changed;
            }
            i++;
            changed = result;
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection collection) {
        // Mirror of removeAll: rows whose value is not in the collection are removed, with the
        // same step-back so the row moved into slot i is still checked.
        int size = this.map.colGetSize();
        boolean changed = false;
        int i = 0;
        while (i < size) {
            boolean result;
            if (collection.contains(this.map.colGetEntry(i, 1))) {
                result = changed;
            } else {
                this.map.colRemoveAt(i);
                i--;
                size--;
                result = true;
            }
            i++;
            changed = result;
        }
        return changed;
    }

    @Override
    public int size() {
        return this.map.colGetSize();
    }

    @Override
    public Object[] toArray() {
        return this.map.toArrayHelper(1);
    }

    @Override
    public Object[] toArray(Object[] array) {
        return this.map.toArrayHelper(array, 1);
    }
}
