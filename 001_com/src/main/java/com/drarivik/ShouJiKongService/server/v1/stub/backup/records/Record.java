package com.drarivik.ShouJiKongService.server.v1.stub.backup.records;

import java.util.HashSet;
import java.util.Set;

/**
 * One existing contact as contact restore sees it: id, display name, its phone numbers
 * (keywords) and its e-mail addresses (aliases).
 */
public final class Record {
    private final long id;
    private final String name;
    private final Set<String> keywords = new HashSet<String>();
    private final Set<String> aliases = new HashSet<String>();

    public Record(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public void addKeyword(String keyword) { keywords.add(keyword); }
    public boolean hasKeyword(String keyword) { return keywords.contains(keyword); }
    public void addAlias(String alias) { aliases.add(alias); }
    public boolean hasAlias(String alias) { return aliases.contains(alias); }
}
