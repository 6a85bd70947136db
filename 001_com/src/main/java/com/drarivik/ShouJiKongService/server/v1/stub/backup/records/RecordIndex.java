package com.drarivik.ShouJiKongService.server.v1.stub.backup.records;

import java.util.HashMap;

/**
 * The existing contacts by display name, so restore can merge into a contact of the same name.
 */
public final class RecordIndex {
    private final HashMap<String, Record> byName = new HashMap<String, Record>();

    public void add(Record record) { byName.put(record.getName(), record); }
    public Record get(String name) { return byName.get(name); }
}
