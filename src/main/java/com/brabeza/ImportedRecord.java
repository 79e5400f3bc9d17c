/*
 * Holds one imported sheet row. The row number and the seven core values are fixed at
 * construction. The optional columns are boxed or reference fields that stay null until a setter
 * fills them. Extra attribute values go into a fixed array of 30 slots by index, and related
 * records are appended to a list in call order.
 */
package com.brabeza;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportedRecord {
    public final int row;
    public final String path;
    public final String clientName;
    public final Date dateOpened;
    public final Date dateClosed;
    public final double amount;
    public final String description;
    public final int percent;

    /**
     * Boxed so that null can mean no value was set, where a primitive would read as zero or false.
     */
    public Integer sequence;
    public IndexGroup indexGroup;
    public Boolean active;
    public Boolean flagged;
    public Boolean verified;
    public Integer rank;
    public String note;
    public final String[] attributes = new String[30];
    // records whose code is this one's code plus ".something"
    public final List<ImportedRecord> linkedRecords = new ArrayList<ImportedRecord>();

    public ImportedRecord(int row, String path, String clientName, Date dateOpened, Date dateClosed,
            double amount, String description, int percent) {
        this.row = row;
        this.path = path;
        this.clientName = clientName;
        this.dateOpened = dateOpened;
        this.dateClosed = dateClosed;
        this.amount = amount;
        this.description = description;
        this.percent = percent;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setIndexGroup(IndexGroup indexGroup) {
        this.indexGroup = indexGroup;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Reads the same field that setFlagged writes.
     */
    public Boolean getFlag() {
        return flagged;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Slots hold null until set; an index outside 0 to 29 throws ArrayIndexOutOfBoundsException.
     */
    public void setAttribute(int index, String value) {
        attributes[index] = value;
    }

    /**
     * Appends without checking for duplicates, so the list keeps the order of calls.
     */
    public void linkRecord(ImportedRecord other) {
        linkedRecords.add(other);
    }
}
