/*
 * Exposes the keys of a MapCollections as a live java.util.Set: lookups, removals and clearing go
 * straight to the backing map through its col* methods, and column 0 holds the keys. Bulk checks
 * and removals are passed to MapCollections static helpers along with colGetMap(). Iteration and
 * array conversion use ColumnIterator and toArrayHelper with the same column index. Adding is
 * refused.
 */
package com.cmcm.support.collect;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

final class KeySetView implements Set {
    final MapCollections map;

    KeySetView(MapCollections mapCollections) {
        this.map = mapCollections;
    }

    /**
     * Always throws UnsupportedOperationException, and addAll does the same.
     */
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
        return this.map.colIndexOfKey(obj) >= 0;
    }

    @Override
    public boolean containsAll(Collection collection) {
        return MapCollections.containsAllHelper(this.map.colGetMap(), collection);
    }

    public boolean equals(Object obj) {
        return MapCollections.equalsSetHelper(this, obj);
    }

    public int hashCode() {
        // Sums the hash of every key, counting null as 0, which matches the Set contract so equal
        // sets of any implementation hash alike; walking from the last index down does not change
        // the sum.
        int result = 0;
        int index = this.map.colGetSize() - 1;
        while (index >= 0) {
            int hash;
            Object key = this.map.colGetEntry(index, 0);
            if (key == null) {
                hash = 0;
            } else {
                hash = key.hashCode();
            }
            index--;
            result += hash;
        }
        return result;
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
        return new ColumnIterator(this.map, 0);
    }

    @Override
    public boolean remove(Object obj) {
        // Only the single entry at the index colIndexOfKey reports is removed; a negative index
        // means the key is absent and nothing changes.
        int index = this.map.colIndexOfKey(obj);
        if (index < 0) {
            return false;
        }
        this.map.colRemoveAt(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection collection) {
        return MapCollections.removeAllHelper(this.map.colGetMap(), collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        return MapCollections.retainAllHelper(this.map.colGetMap(), collection);
    }

    @Override
    public int size() {
        return this.map.colGetSize();
    }

    @Override
    public Object[] toArray() {
        return this.map.toArrayHelper(0);
    }

    @Override
    public Object[] toArray(Object[] array) {
        return this.map.toArrayHelper(array, 0);
    }
}
