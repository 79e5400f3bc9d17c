/*
 * Pairs one imported record with one tag column it carries.
 */
package com.brabeza;

public class ColumnLink {
    public final ImportedRecord record;
    public final Column column;

    public ColumnLink(ImportedRecord record, Column column) {
        this.record = record;
        this.column = column;
    }
}
