/*
 * Holds a tag column's numeric id and its name.
 */
package com.brabeza;

public class Column {
    public final int id;
    public final String name;

    public Column(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
