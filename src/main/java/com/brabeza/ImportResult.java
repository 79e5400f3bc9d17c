package com.brabeza;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportResult {
    // the values that each row's extra attributes start from
    public static final String[] emptyAttributes = new String[30];

    static {
        Arrays.fill(emptyAttributes, "");
    }

    // column number to column type; types 13 to 42 are the extra attribute columns
    public final Map<Integer, Integer> columnTypes = new HashMap<Integer, Integer>();
    public final String[] extraColumnNames = new String[30];
    public final List<ImportedRecord> records = new ArrayList<ImportedRecord>();
    public final Map<String, Column> columnsByName = new HashMap<String, Column>();
    public final List<Column> columns = new ArrayList<Column>();
    public final List<ColumnLink> columnLinks = new ArrayList<ColumnLink>();
}
