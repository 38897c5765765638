/*
 * Mutable holder filled through add calls and a flag. The getters return the live lists, so
 * changes made through them show up in the policy. Duplicates are kept, and enabled stays false
 * until set.
 */
package com.cynovio.android.launching;

import java.util.ArrayList;
import java.util.List;

/** One ToastCore collection policy: what it excludes and whether it is on. */
class LaunchingPolicy {
    private final String key;
    private final List<String> types = new ArrayList<>();
    private final List<String> groups = new ArrayList<>();
    private final List<String> fields = new ArrayList<>();
    private boolean enabled;

    LaunchingPolicy(String key) {
        this.key = key;
    }

    void addType(String type) {
        types.add(type);
    }

    void addGroup(String group) {
        groups.add(group);
    }

    void addField(String field) {
        fields.add(field);
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    List<String> getTypes() {
        return types;
    }

    List<String> getGroups() {
        return groups;
    }

    List<String> getFields() {
        return fields;
    }

    boolean isEnabled() {
        return enabled;
    }
}
