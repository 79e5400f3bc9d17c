/*
 * Reads the first sheet of an .xls workbook through Apache POI HSSF and turns each data row into
 * an ImportedRecord collected in an ImportResult. The header row maps each column to a numeric
 * type code stored in result.columnTypes, and each later row is read cell by cell through that
 * map, with blank rows and rows with an unreadable rank skipped. Comma-separated tag text becomes
 * shared Column objects and ColumnLink entries. After all rows are read, each record is linked to
 * the records whose code extends its path by one dotted segment, while result and extraColumnCount
 * carry state across these steps within one load.
 */
package com.brabeza;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelImporter {
    /**
     * Holds the result being built by the current loadWorkbook call; getColumnType reads its
     * columnTypes, so it must be set before any row is inspected.
     */
    private ImportResult result;
    /**
     * Number of header columns given extra attribute slots so far; it picks the next slot (type 13
     * plus this count) and limits how many attrs entries are copied onto each record.
     */
    int extraColumnCount = 0;
    /**
     * Decoded message and header texts, used only by index throughout the class.
     */
    private static final String[] STRINGS;

    static {
        // strings are stored XOR-encoded
        String[] encoded = {
                "\016S)'1.Y\1776<3U", "o\0026o\003o^0(!7O1:<2E#((+A<)0\034\014r\177\000;Q/2\006v\020f\033toaqhwn\002{", "!T3#s4X/'/&I04", "\031aq\032sc", ">X,",
                "\003\134+#}\004Q058#", "\016S)'1.Y\177\02586H:(>\042\0356(}5R(f", "\024X.38)^:", "\023\13485", "\025\1341-",
                "\016S)'1.Y\177\02685^:()gT1f/(J\177", "\021X-/;.X;", "\004\1341(23\035068)\035()/,_0)6", "i\015", "\011R+#",
                "\006^+/+\042", "\001Q>!:\042Y", "\003X,%/.M+/2)", "\027X-%8)I", "\016S)'1.Y\177\0052#X\177/3gO01}",
                "\006P0333", "\016S)'1.Y\177\001/(H/5}.S\177420\035", "\016S)'1.Y\177\002<3X\177\011-\042S:\042}.S\177420\035", "\000O03-4", "\003\134+#}\010M:(8#",
                "\016S)'1.Y\177\002<3X\177\0051(N:\042}.S\177420\035", "i", "\004Q6#33", "\016S)'1.Y\177\01023X\177/3gO01}", "\004R;#"
        };
        // Filled in the same order as the encoded array, so each index here matches the encoded
        // entry at that index.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Reverses the per-character XOR: the key cycles every five characters by position, so indexes
     * 0 and 5 use 71, indexes 1 and 6 use 61, and so on, and XOR with the same key restores the
     * character. Interning makes equal decoded strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Reads a cell as a yes/no value: its lower-cased text is compared with one table entry, and
     * if the cell has no text value the number decides, so 1 or 0.5 is true while 0 or -2 is
     * false. A cell that yields neither, including null, counts as false.
     */
    private boolean isTrueValue(HSSFCell cell) {

        try {
            String val = cell.getRichStringCellValue().getString().toLowerCase();
            return val.equals(STRINGS[4]);
        } catch (Exception e) {
            try {
                return cell.getNumericCellValue() > 0;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * Returns the type code the header row gave this column, or -1 when the header gave it none;
     * callers skip -1 columns.
     */
    private int getColumnType(int columnIndex) {
        Integer columnType = result.columnTypes.get(Integer.valueOf(columnIndex));
        if (null == columnType)
            return -1;
        return columnType.intValue();
    }

    /**
     * Treats a row as blank when the joined text of its columns with type codes 0, 1, 3, 4 and 6
     * is only whitespace; other columns such as tags or extra attributes are not looked at, so a
     * row holding only those is still skipped.
     */
    private boolean isRowBlank(HSSFRow row) {
        // getLastCellNum is one past the last cell index, so the loop covers every column up to
        // the last present cell; missing cells come back null and getCellText turns them into
        // empty text.
        int columnCount = row.getLastCellNum();
        StringBuffer stringBuffer = new StringBuffer();
        for (short columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            HSSFCell cellData = row.getCell(columnIndex);
            int columnType = getColumnType(columnIndex);
            switch (columnType) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 6:
                    try {
                        stringBuffer.append(getCellText(cellData));
                        break;
                    } catch (Exception e) {
                    }
                    break;
            }
        }

        return stringBuffer.toString().trim().length() == 0;
    }

    /**
     * Returns a cell's text, falling back to its numeric value without trailing zeros, for example
     * 3.50 becomes 3.5 and 100.0 becomes 100 because toPlainString avoids the 1E+2 form; a cell
     * giving neither, including null, yields an empty string.
     */
    private String getCellText(HSSFCell cell) {
        String out = "";

        try {
            out = cell.getRichStringCellValue().getString();
        } catch (Exception e) {
            try {
                out = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            } catch (Exception e2) {
            }
        }

        return out;

    }

    private boolean matchesParentPath(String path, String childPath) {
        try {
            int lastDotIndex = childPath.lastIndexOf('.');
            String parentPath = childPath.substring(0, lastDotIndex);
            return path.equals(parentPath);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Builds a fresh ImportResult from the named file; because result and extraColumnCount are
     * instance fields reset here, one importer must not run two loads at once, and the next call
     * replaces the state behind the returned object.
     */
    public ImportResult loadWorkbook(String filename) throws ImportException {

        this.result = new ImportResult();
        this.extraColumnCount = 0;
        // Column ids for tag names start at 1 and grow by one per new distinct name within this
        // load.
        int nextColumnId = 1;

        InputStream inp = null;
        HSSFWorkbook wb = null;

        try {
            // The canonical path is checked before it is opened, and the same canonical form is
            // opened so the checked and opened paths agree; any failure in checking, opening or
            // parsing is wrapped in one ImportException with a fixed message.
            checkPath(new File(filename).getCanonicalPath());

            inp = new FileInputStream(new File(filename).getCanonicalPath());

            wb = new HSSFWorkbook(new POIFSFileSystem(inp));
        } catch (Exception e) {
            throw new ImportException(e, STRINGS[12]);
        }

        // Only the first sheet is read.
        HSSFSheet sheet = wb.getSheetAt(0);
        Iterator rowIterator = sheet.rowIterator();
        HSSFRow row;
        // rowNum is 0 for the header row and then counts data rows that were not skipped; it
        // supplies the default code, the default rank and the row number in error messages.
        int rowNum = 0;
        ImportedRecord record;

        // Sorted map from non-empty code to its record, used for parent-child linking after all
        // rows; a later row with the same code replaces the earlier one here, though both stay in
        // result.records.
        TreeMap<String, ImportedRecord> recordsByCode = new TreeMap<String, ImportedRecord>();

        while (rowIterator.hasNext()) {

            row = (HSSFRow) rowIterator.next();

            if (rowNum == 0) {
                // Each header text is compared with fixed table entries and, on an exact
                // case-sensitive match, mapped to the type code that the data-row switch below
                // reads; the first match wins.
                for (int columnIndex = 0; columnIndex < row.getLastCellNum()
                        ; columnIndex++) {
                    HSSFCell cell = row.getCell(columnIndex);
                    if (null != cell) {
                        String cellValue = cell.getRichStringCellValue().getString();

                        if (cellValue.equals(STRINGS[27])) {
                            this.result.columnTypes.put(columnIndex, 4);
                        } else if (cellValue.equals(STRINGS[24])) {
                            this.result.columnTypes.put(columnIndex, 3);
                        } else if (cellValue.equals(STRINGS[5])) {
                            this.result.columnTypes.put(columnIndex, 1);
                        } else if (cellValue.equals(STRINGS[20])) {
                            this.result.columnTypes.put(columnIndex, 0);
                        } else if (cellValue.equals(STRINGS[8])) {
                            this.result.columnTypes.put(columnIndex, 2);
                        } else if (cellValue.equals(STRINGS[17])) {
                            this.result.columnTypes.put(columnIndex, 5);
                        } else if (cellValue.equals(STRINGS[18])) {
                            this.result.columnTypes.put(columnIndex, 6);
                        } else if (cellValue.equals(STRINGS[7])) {
                            this.result.columnTypes.put(columnIndex, 7);
                        } else if (cellValue.equals(STRINGS[29])) {
                            this.result.columnTypes.put(columnIndex, 8);
                        } else if (cellValue.equals(STRINGS[23])) {
                            this.result.columnTypes.put(columnIndex, 9);
                        } else if (cellValue.equals(STRINGS[15])) {
                            this.result.columnTypes.put(columnIndex, 10);
                        } else if (cellValue.equals(STRINGS[9])) {
                            this.result.columnTypes.put(columnIndex, 11);
                        } else if (cellValue.equals(STRINGS[14])) {
                            this.result.columnTypes.put(columnIndex, 12);
                        } else if (cellValue.equals(STRINGS[16])) {
                            this.result.columnTypes.put(columnIndex, 43);
                        } else if (cellValue.equals(STRINGS[11])) {
                            this.result.columnTypes.put(columnIndex, 44);
                        } else if (this.extraColumnCount < this.result.extraColumnNames.length) {
                            // unknown headers become extra attribute columns
                            this.result.columnTypes.put(columnIndex, 13 + this.extraColumnCount);
                            // The header text is kept so the slot has a name; once
                            // extraColumnNames is full, further unmatched headers get no type and
                            // their cells are ignored.
                            this.result.extraColumnNames[this.extraColumnCount] = cellValue;
                            this.extraColumnCount++;

                        }

                    }
                }
            } else {
                // Slots 0 to 29 hold extra attribute text for type codes 13 to 42;
                // ImportResult.emptyAttributes must have at least 30 entries or arraycopy throws.
                String[] attrs = new String[30]; // temporary place to store values

                System.arraycopy(ImportResult.emptyAttributes, 0, attrs, 0, attrs.length); // start each row from the empty attribute values
                // Defaults used when the row lacks a code, rank or amount cell: the code is rowNum
                // as text, rank equals rowNum and amount stays 0.0.
                String code = Integer.toString(rowNum);

                String clientName = null;
                Date dateOpened = null;
                Date dateClosed = null;
                String description = null;
                String note = null;
                String tags = null;

                boolean verified = false;
                boolean active = false;
                boolean flagged = false;
                int callSequence = 1;
                double amount = 0.0;
                int percent = 0;
                int rank = rowNum;

                IndexGroup groups = null;

                // The blank check runs before any value is read, so a blank row never reaches the
                // type switch.
                if (isRowBlank(row)) {
                    // blank rows are skipped without advancing the row number
                    continue;
                }
                // Cleared only by a rank cell with no numeric value; the column loop then stops
                // and the row is dropped.
                boolean validContent = true;
                for (short columnIndex = 0; columnIndex < row
                        .getLastCellNum(); columnIndex++) {
                    HSSFCell cell = row.getCell(columnIndex);
                    int columnType = getColumnType(columnIndex);

                    // Columns without a type code are skipped, as are null cells below, so their
                    // variables keep the defaults set above.
                    if (columnType == -1) {
                        continue;
                    }
                    if (null != cell) {

                        switch (columnType) {
                            case 0:
                                try {
                                    // A non-numeric amount falls back to 0.0, which later forces
                                    // the flag on.
                                    amount = cell.getNumericCellValue();
                                } catch (Exception e) {
                                    amount = 0.0;
                                }
                                break;
                            case 1:
                                try {
                                    // An unreadable date aborts the whole load; the message
                                    // carries rowNum + 1, a one-based count that includes the
                                    // header but not skipped rows.
                                    dateClosed = cell.getDateCellValue();
                                } catch (Exception e) {
                                    throw new ImportException(e,
                                            STRINGS[25]
                                                    + Integer.toString(rowNum + 1)
                                                    + STRINGS[26]);
                                }
                                break;
                            case 2:
                                try {
                                    tags = cell.getRichStringCellValue().getString();
                                } catch (Exception e) {
                                    tags = "";
                                }
                                break;
                            case 3:
                                try {
                                    dateOpened = cell.getDateCellValue();
                                } catch (Exception e) {
                                    throw new ImportException(e,
                                            STRINGS[22]
                                                    + Integer.toString(rowNum + 1)
                                                    + STRINGS[26]);
                                }
                                break;
                            case 4:
                                try {
                                    // Text columns fall back to an empty client name or tags, or
                                    // to null for description, when the cell holds no text.
                                    clientName = cell.getRichStringCellValue()
                                            .getString();
                                } catch (Exception e) {
                                    clientName = "";
                                }
                                break;
                            case 5:
                                try {
                                    description = cell.getRichStringCellValue()
                                            .getString();
                                } catch (Exception e) {
                                    description = null;
                                }
                                break;
                            case 6:
                                try {
                                    // The fraction is scaled by 100 and truncated, so 0.25 gives
                                    // 25 and 0.125 gives 12; a non-numeric cell aborts the load.
                                    percent = BigDecimal.valueOf(cell.getNumericCellValue()).movePointRight(2).intValue();
                                } catch (Exception e) {
                                    throw new ImportException(e,
                                            STRINGS[10]
                                                    + Integer.toString(rowNum + 1)
                                                    + STRINGS[26]);
                                }
                                break;
                            case 7:
                                try {
                                    // The cast truncates toward zero, so 2.9 becomes 2; without a
                                    // sequence column the default of 1 stays.
                                    callSequence = (int) (cell.getNumericCellValue());
                                } catch (Exception e) {
                                    throw new ImportException(e,
                                            STRINGS[6]
                                                    + Integer.toString(rowNum + 1)
                                                    + STRINGS[26]);
                                }
                                break;
                            case 8:
                                try {
                                    // Codes are read as text first; a numeric cell is written in
                                    // plain decimal and cut at its last dot when it ends in the
                                    // checked suffix, so a cell holding 42 gives the code 42.
                                    code = cell.getRichStringCellValue().getString();
                                } catch (Exception e) {
                                    try {
                                        code = BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString();

                                        if (code.endsWith(STRINGS[13])) { // cut off .0
                                            code = code.substring(0, code.lastIndexOf('.'));
                                        }
                                    } catch (Exception e2) {
                                        // The exception passed on is the first, text-read one,
                                        // together with the code message and row count.
                                        throw new ImportException(e,
                                                STRINGS[19]
                                                        + Integer.toString(rowNum + 1)
                                                        + STRINGS[26]);
                                    }
                                }
                                break;
                            case 9:

                                // Group text is split on commas and each trimmed part parsed as an
                                // integer, so 3, 5,7 yields ColumnIndex 3, 5 and 7 in that order;
                                // an empty part as in 3,,5 or any non-integer part aborts the
                                // load.
                                String str = "";
                                try {
                                    str = cell.getRichStringCellValue().getString();
                                } catch (Exception e) {
                                    try {
                                        // A numeric cell holding 4 reads as 4.0 through
                                        // Double.toString and is cut to 4 by dropping two
                                        // characters; a number with a real fraction keeps its dot
                                        // and then fails to parse.
                                        str = Double.toString(cell.getNumericCellValue());
                                        if (str.endsWith(STRINGS[13])) { // cut off .0
                                            str = str.substring(0,
                                                    str.length() - 2);
                                        }
                                    } catch (Exception e2) {
                                    }
                                }
                                // Whitespace-only text leaves groups null, so setIndexGroup is not
                                // called for this row.
                                if (str == null || str.trim().length() <= 0
                                        || str.equals("")) {
                                    groups = null;
                                } else {
                                    groups = new IndexGroup();
                                    int commaIndex = 0;
                                    int lastCommaIndex = 0;
                                    commaIndex = str.indexOf(',');
                                    String localNum;
                                    // lastCommaIndex marks where the current part starts; after
                                    // the loop, the part after the last comma, or the whole string
                                    // when there is none, is parsed separately.
                                    while (commaIndex >= 0) {

                                        localNum = str.substring(lastCommaIndex,
                                                commaIndex).trim();
                                        try {
                                            groups.add(new ColumnIndex(Integer
                                                    .parseInt(localNum)));
                                        } catch (NumberFormatException nfe) {
                                            throw new ImportException(
                                                    nfe,
                                                    STRINGS[21]
                                                            + Integer.toString(rowNum + 1)
                                                            + STRINGS[26]);
                                        }

                                        lastCommaIndex = commaIndex + 1;
                                        commaIndex = str.indexOf(',', lastCommaIndex);

                                    }


                                    localNum = str.substring(lastCommaIndex)
                                            .trim();
                                    try {
                                        groups.add(new ColumnIndex(Integer
                                                .parseInt(localNum)));
                                    } catch (NumberFormatException nfe) {
                                        throw new ImportException(
                                                nfe,
                                                STRINGS[21] + Integer
                                                        .toString(rowNum + 1)
                                                        + STRINGS[26]);
                                    }


                                }

                                break;
                            case 10:
                                // active, flagged and verified all use the same
                                // text-or-positive-number test.
                                active = isTrueValue(cell);
                                break;
                            case 11:
                                try {
                                    // Unlike other numeric columns, an unreadable rank does not
                                    // throw; it marks the row invalid so the row is skipped
                                    // without an error.
                                    rank = (int) (cell.getNumericCellValue());
                                } catch (Exception e) {
                                    validContent = false;
                                }
                                break;
                            case 12:
                                try {
                                    // Numeric notes keep the Double.toString form, so 5 becomes
                                    // 5.0 here, unlike codes and group numbers.
                                    note = cell.getRichStringCellValue().getString();
                                } catch (Exception e) {
                                    try {
                                        note = Double.toString(cell.getNumericCellValue());
                                    } catch (Exception e2) {
                                        throw new ImportException(e,
                                                STRINGS[28]
                                                        + Integer.toString(rowNum + 1)
                                                        + STRINGS[26]);
                                    }
                                }
                                break;
                            case 43:
                                flagged = isTrueValue(cell);
                                break;
                            case 44:
                                verified = isTrueValue(cell);
                                break;
                            default:

                                // Type codes 13 to 42 map to attrs slots 0 to 29 and take the cell
                                // text, with numbers in the stripped form from getCellText.
                                if (columnType >= 13 && columnType <= 42) {
                                    attrs[columnType - 13] = getCellText(cell);
                                }
                        }
                    }
                    if (!validContent) {
                        break;
                    }
                }
                if (!validContent) {
                    // invalid rows are skipped without advancing the row number
                    continue;
                }
                // The record is built even with an empty code; only a non-empty code makes it
                // reachable through recordsByCode for linking as a child.
                record = new ImportedRecord(rowNum, code, clientName, dateOpened, dateClosed,
                        amount, description, percent);

                if (null != code && code.length() > 0) {
                    recordsByCode.put(code, record);
                }

                record.setSequence(Integer.valueOf(callSequence));
                if (groups != null) {
                    record.setIndexGroup(groups);
                }
                record.setActive(Boolean.valueOf(active));
                record.setFlagged(Boolean.valueOf(flagged));

                // a zero amount forces the flag on
                record.setFlagged(amount == 0.0 ? Boolean.TRUE : record.getFlag());

                record.setVerified(Boolean.valueOf(verified));
                record.setRank(Integer.valueOf(rank));

                if (null != note) {
                    record.setNote(note);
                }

                // set extra attribute values
                for (int i = 0; i < this.extraColumnCount; i++) {
                    // Only the first extraColumnCount slots are copied, so slot i lines up with
                    // extraColumnNames[i] from the header.
                    record.setAttribute(i, attrs[i]);
                }

                // Records keep sheet order in result.records regardless of their codes.
                this.result.records.add(record);

                // link the record to its tag columns
                if (null != tags && tags.length() > 0) {
                    // Each tag name maps to one Column shared across all rows through
                    // columnsByName; a repeated name reuses that Column but still adds a new
                    // ColumnLink.
                    int commaIndex = 0;
                    int lastCommaIndex = 0;

                    commaIndex = tags.indexOf(',');

                    Column column;
                    // With no comma, or a comma only at position 0, the whole trimmed text is one
                    // tag name, and a name that trims to empty adds nothing.
                    if (commaIndex <= 0) {
                        tags = tags.trim();
                        if (tags.length() > 0) {
                            if (!this.result.columnsByName.containsKey(tags)) {
                                column = new Column(nextColumnId++,
                                        tags.trim());
                                this.result.columnsByName.put(tags, column);
                                this.result.columns.add(column);
                            } else {
                                column = this.result.columnsByName.get(tags);
                            }
                            ColumnLink columnLink = new ColumnLink(
                                    record, column);
                            this.result.columnLinks.add(columnLink);
                        }
                    } else {
                        String str;
                        // Each part between commas becomes a tag name after trimming, for example
                        // red, blue,green gives red, blue and green; the part after the last comma
                        // is handled after the loop.
                        while (commaIndex >= 0) {

                            str = tags.substring(lastCommaIndex,
                                    commaIndex).trim();

                            if (!this.result.columnsByName.containsKey(str)) {
                                column = new Column(nextColumnId++, str);
                                this.result.columnsByName.put(str, column);
                                this.result.columns.add(column);
                            } else {
                                column = this.result.columnsByName.get(str);
                            }
                            ColumnLink columnLink = new ColumnLink(
                                    record, column);
                            this.result.columnLinks.add(columnLink);

                            lastCommaIndex = commaIndex + 1;
                            commaIndex = tags.indexOf(',',
                                    lastCommaIndex);

                        }

                        str = tags.substring(lastCommaIndex)
                                .trim();

                        if (!this.result.columnsByName.containsKey(str)) {
                            column = new Column(nextColumnId++, str);
                            this.result.columnsByName.put(str, column);
                            this.result.columns.add(column);
                        } else {
                            column = this.result.columnsByName.get(str);
                        }
                        ColumnLink columnLink = new ColumnLink(record,
                                column);
                        this.result.columnLinks.add(columnLink);

                    }
                }
            }
            rowNum++;
        }

        // Links each record to every coded record one dotted level below its path, for example
        // path 1.2 gets the records coded 1.2.1 and 1.2.9 but not 1.2.1.4. Every record is
        // compared with every code, so the work grows with records times codes.
        Iterator<ImportedRecord> recordIterator = this.result.records.iterator();
        while (recordIterator.hasNext()) {
            record = recordIterator.next();
            Iterator<String> codeIterator = recordsByCode.keySet().iterator();
            while (codeIterator.hasNext()) {
                String childCode = codeIterator.next();
                if (this.matchesParentPath(record.path, childCode)) {
                    record.linkRecord(recordsByCode.get(childCode));
                }
            }
        }
        return this.result;

    }

    /**
     * Splits the path on the value of a system property whose name is a table entry, tests each
     * element against two regular expressions from the table, and throws IOException with a fixed
     * message when either finds a match anywhere in an element; otherwise it returns normally.
     */
    public static void checkPath(String filename) throws IOException {

        String pathDelimiter = System.getProperty(STRINGS[2]);

        // Pattern.quote makes the property value match literally, so characters such as a
        // backslash are not read as regex syntax.
        String[] pathElements = filename.split(Pattern.quote(pathDelimiter));
        String element = "";

        final String threatRegex = STRINGS[3];
        final String windowsThreatRegex = STRINGS[1];

        // Both patterns are compiled again on every call.
        Pattern p = Pattern.compile(threatRegex);
        Pattern pw = Pattern.compile(windowsThreatRegex);

        for (int i = 0; i < pathElements.length; i++) {
            element = pathElements[i];

            Matcher m = p.matcher(element);
            Matcher pm = pw.matcher(element);
            if (m.find() || pm.find()) {
                throw new IOException(STRINGS[0]);
            }
        }

    }


}
