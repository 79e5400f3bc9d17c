/*
 * An ArrayList of ColumnIndex values that adds no members of its own.
 */
package com.brabeza;

import java.util.ArrayList;

public class IndexGroup extends ArrayList<ColumnIndex> {
}
