/*
 * Wraps one integer index; IndexGroup collects these in a list.
 */
package com.brabeza;

public class ColumnIndex {
    public final int index;

    public ColumnIndex(int index) {
        this.index = index;
    }
}
