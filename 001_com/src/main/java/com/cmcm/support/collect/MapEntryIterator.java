/*
 * Walks a MapCollections entry by entry, and the iterator object is itself the Map.Entry handed
 * back, so key, value, setValue, equals and hashCode all read the row at the current index. The
 * valid flag is set by each advance and cleared by remove, and while it is false every entry
 * method throws IllegalStateException. The end position is taken as size minus one when the
 * iterator is built and moves only with this iterator's own remove.
 */
package com.cmcm.support.collect;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterator over the map's entries that returns itself as the current entry,
 * so an entry is only valid until the iterator moves on.
 */
final class MapEntryIterator implements Iterator, Map.Entry {
    final MapCollections map;
    /**
     * True only between an advance and the next remove.
     */
    boolean valid;
    /**
     * Index of the last row to visit; hasNext turns false once index reaches it.
     */
    int last;
    /**
     * Current row; starts at -1 so the first advance lands on row 0.
     */
    int index;

    @Override
    public Object next() {
        return advance();
    }

    MapEntryIterator(MapCollections mapCollections) {
        this.map = mapCollections;
        this.valid = false;
        this.last = mapCollections.colGetSize() - 1;
        this.index = -1;
    }

    @Override
    public boolean hasNext() {
        if (this.index < this.last) {
            return true;
        }
        return false;
    }

    /**
     * Moves one row forward and makes the entry readable, returning this same object rather than a
     * new entry.
     */
    public Map.Entry advance() {
        this.index++;
        this.valid = true;
        return this;
    }

    @Override
    public void remove() {
        if (this.valid) {
            // Stepping index and last back keeps iteration in line after later rows shift down:
            // with three rows (last 2) and a removal at index 1, index becomes 0 and last 1, so
            // the next advance reads index 1, the row that was at index 2.
            this.map.colRemoveAt(this.index);
            this.index--;
            this.last--;
            this.valid = false;
            return;
        }
        throw new IllegalStateException();
    }

    public Object getKey() {
        if (this.valid) {
            return this.map.colGetEntry(this.index, 0);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public Object getValue() {
        if (this.valid) {
            return this.map.colGetEntry(this.index, 1);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public Object setValue(Object obj) {
        if (this.valid) {
            return this.map.colSetValue(this.index, obj);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public final boolean equals(Object obj) {
        if (this.valid) {
            boolean equal;
            if (obj instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry) obj;
                if (!ContainerHelpers.equal(entry.getKey(), this.map.colGetEntry(this.index, 0))) {
                    equal = false;
                } else if (ContainerHelpers.equal(entry.getValue(), this.map.colGetEntry(this.index, 1))) {
                    equal = true;
                } else {
                    equal = false;
                }
                return equal;
            }
            return false;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    /**
     * XORs the key and value hashes, each null counted as 0, as the Map.Entry contract defines, so
     * it matches entries from other maps holding the same key and value.
     */
    public final int hashCode() {
        int i = 0;
        if (this.valid) {
            Object key = this.map.colGetEntry(this.index, 0);
            Object value = this.map.colGetEntry(this.index, 1);
            int hashCode = key == null ? 0 : key.hashCode();
            if (value != null) {
                i = value.hashCode();
            }
            return i ^ hashCode;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    /**
     * Throws IllegalStateException through getKey when no entry is current.
     */
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
