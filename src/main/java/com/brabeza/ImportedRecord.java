package com.brabeza;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportedRecord {
    public final int row;
    public final String path;
    public final String parentPath;
    public final Date dateTime;
    public final Date secondDateTime;
    public final double height;
    public final String title;
    public final int count;

    public Integer amountOfSrv;
    public IndexGroup indexGroup;
    public Boolean base;
    public Boolean pathFlag;
    public Boolean lockHolder;
    public Integer recordIndex;
    public String lockHolderName;
    public final String[] attributes = new String[30];
    // records whose code is this one's code plus ".something"
    public final List<ImportedRecord> linkedRecords = new ArrayList<ImportedRecord>();

    public ImportedRecord(int row, String path, String parentPath, Date dateTime, Date secondDateTime,
            double height, String title, int count) {
        this.row = row;
        this.path = path;
        this.parentPath = parentPath;
        this.dateTime = dateTime;
        this.secondDateTime = secondDateTime;
        this.height = height;
        this.title = title;
        this.count = count;
    }

    public void setAmountOfSrv(Integer amountOfSrv) {
        this.amountOfSrv = amountOfSrv;
    }

    public void setIndexGroup(IndexGroup indexGroup) {
        this.indexGroup = indexGroup;
    }

    public void setBase(Boolean base) {
        this.base = base;
    }

    public void setPathFlag(Boolean pathFlag) {
        this.pathFlag = pathFlag;
    }

    public Boolean getPathFlag() {
        return pathFlag;
    }

    public void setLockHolder(Boolean lockHolder) {
        this.lockHolder = lockHolder;
    }

    public void setRecordIndex(Integer recordIndex) {
        this.recordIndex = recordIndex;
    }

    public void setLockHolderName(String lockHolderName) {
        this.lockHolderName = lockHolderName;
    }

    public void setAttribute(int index, String value) {
        attributes[index] = value;
    }

    public void linkRecord(ImportedRecord other) {
        linkedRecords.add(other);
    }
}
