/*
 * Checks both import paths, ExcelImporter for .xls and WorkbookReader for .xlsx, by writing small
 * sheets with Apache POI into a JUnit temporary directory and reading them back. Each
 * parameterized test runs once per format, so both readers must give the same records, columns,
 * links and error messages. write builds the file, load picks the reader by extension, and
 * importRows chains the two. The first row passed is always the header row that names the columns.
 */
package com.brabeza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ImportTest {
    /**
     * Header texts for the fixed fields plus Region, which the assertions expect in extra
     * attribute slot 0.
     */
    static final Object[] HEADERS = { "Code", "Client", "Date Opened", "Date Closed", "Amount", "Description",
            "Percent", "Sequence", "Groups", "Tags", "Active", "Flagged", "Verified", "Rank", "Note", "Region" };
    /**
     * GregorianCalendar months are zero-based, so 0 and 2 are the first and third months.
     */
    static final Date OPENED = new GregorianCalendar(2024, 0, 15).getTime();
    static final Date CLOSED = new GregorianCalendar(2024, 2, 1).getTime();

    @TempDir
    Path dir;

    // writes the rows through POI's common interface; null leaves a cell out
    Path write(String ext, Object[]... rows) throws IOException {
        // Every call within one test uses the same file name, so a later write replaces the
        // earlier file; each load finishes before that happens.
        Path file = dir.resolve("sheet." + ext);
        // HSSF writes the binary .xls format and XSSF writes .xlsx; try-with-resources closes the
        // workbook and the stream even when writing fails.
        try (Workbook wb = ext.equals("xls") ? new HSSFWorkbook() : new XSSFWorkbook();
                OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = wb.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                // A row may be shorter than the header row; cells past its end are simply not
                // created.
                for (int c = 0; c < rows[r].length; c++) {
                    Object value = rows[r][c];
                    if (value == null)
                        continue;
                    Cell cell = row.createCell(c);
                    // Every Number is stored as a double, so an integer such as 1 becomes an
                    // ordinary numeric cell; any other non-Date value must be a String, or the
                    // cast throws ClassCastException.
                    if (value instanceof Date)
                        cell.setCellValue((Date) value);
                    else if (value instanceof Number)
                        cell.setCellValue(((Number) value).doubleValue());
                    else
                        cell.setCellValue((String) value);
                }
            }
            wb.write(out);
        }
        return file;
    }

    static ImportResult load(String ext, Path file) throws ImportException {
        return ext.equals("xls") ? new ExcelImporter().loadWorkbook(file.toString())
                : new WorkbookReader().readWorkbook(file.toString());
    }

    ImportResult importRows(String ext, Object[]... rows) throws Exception {
        return load(ext, write(ext, rows));
    }

    static List<Integer> indexes(ImportedRecord record) {
        return record.indexGroup.stream().map(i -> i.index).collect(Collectors.toList());
    }

    @ParameterizedTest
    @ValueSource(strings = { "xls", "xlsx" })
    void importsEveryColumn(String ext) throws Exception {
        // The second row's code 1.2 is the first row's code plus a dot, which the link assertions
        // rely on; the third row fills only Code and Client.
        ImportResult result = importRows(ext, HEADERS,
                new Object[] { 1, "Acme", OPENED, CLOSED, 12.5, "First", 0.25, 3, "1, 3", "red, blue", "Yes", 0, 2,
                        7, "call back", "North" },
                new Object[] { "1.2", "Beta", null, null, 0, null, 0.29, null, 2, "red", "no", "no", "yes", null, 5,
                        4 },
                new Object[] { 12345678, "Gamma" });

        assertEquals(3, result.records.size());
        ImportedRecord first = result.records.get(0);
        ImportedRecord second = result.records.get(1);
        assertEquals("1", first.path);
        assertEquals("Acme", first.clientName);
        assertEquals(OPENED, first.dateOpened);
        assertEquals(CLOSED, first.dateClosed);
        assertEquals(12.5, first.amount);
        assertEquals("First", first.description);
        // Percent cells hold fractions, so 0.25 is expected as 25 and, further down, 0.29 as 29
        // even though 0.29 has no exact binary form.
        assertEquals(25, first.percent);
        assertEquals(3, first.sequence);
        assertEquals(List.of(1, 3), indexes(first));
        assertEquals(List.of(true, false, true), List.of(first.active, first.flagged, first.verified));
        assertEquals(7, first.rank);
        assertEquals("call back", first.note);
        assertEquals("Region", result.extraColumnNames[0]);
        assertEquals("North", first.attributes[0]);

        assertEquals("1.2", second.path);
        assertEquals(null, second.dateOpened);
        assertEquals(29, second.percent);
        assertEquals(1, second.sequence);
        assertEquals(List.of(2), indexes(second));
        // a zero Amount turns the flag on
        assertEquals(List.of(false, true, true), List.of(second.active, second.flagged, second.verified));
        // Rank is empty in this row, and the expected 2 equals the record's position in the list.
        assertEquals(2, second.rank);
        // The numeric Note cell 5 is expected as the double's text 5.0, while the numeric Region
        // cell 4 is expected as 4 with no fraction.
        assertEquals("5.0", second.note);
        assertEquals("4", second.attributes[0]);
        // a large numeric code keeps its digits
        assertEquals("12345678", result.records.get(2).path);

        // The link runs from the shorter code 1 to the longer 1.2, never the other way.
        assertEquals(List.of(second), first.linkedRecords);
        assertEquals(List.of(), second.linkedRecords);
        // a shared tag is one column with a link per record
        assertEquals(List.of("red", "blue"), result.columns.stream().map(c -> c.name).collect(Collectors.toList()));
        // Links follow row order and then tag order within a cell: red and blue from the first
        // record, then red from the second, reusing the existing red column.
        assertEquals(List.of("1/red", "1/blue", "1.2/red"), result.columnLinks.stream()
                .map(l -> l.record.path + "/" + l.column.name).collect(Collectors.toList()));
    }

    @ParameterizedTest
    @ValueSource(strings = { "xls", "xlsx" })
    void skipsBlankRowsAndRowsWithTextRank(String ext) throws Exception {
        // The row whose Client is a single space and the row with text in Rank are expected to be
        // dropped. With no Code column, the three kept rows are expected to get codes 1, 2 and 3
        // in order.
        ImportResult result = importRows(ext, new Object[] { "Rank", "Description", "Client", "Amount" },
                new Object[] { null, "no client", " " },
                new Object[] { "high", null, "Acme" },
                new Object[] { null, null, "Beta" },
                new Object[] { 4, null, "Gamma" },
                new Object[] { null, null, null, 12.5 });

        // a number in Amount is enough to keep a row without a Client
        assertEquals(List.of("1", "2", "3"), result.records.stream().map(r -> r.path).collect(Collectors.toList()));
        assertEquals("Beta", result.records.get(0).clientName);
        // Beta's Rank cell is empty and 1 is expected, its position among kept records, while
        // Gamma keeps its explicit 4.
        assertEquals(1, result.records.get(0).rank);
        assertEquals(4, result.records.get(1).rank);
    }

    @ParameterizedTest
    @ValueSource(strings = { "xls", "xlsx" })
    void reusedImporterPutsExtraColumnsFirst(String ext) throws Exception {
        String file = write(ext, new Object[] { "Client", "Region" }, new Object[] { "Acme", "North" }).toString();
        ExcelImporter excelImporter = new ExcelImporter();
        WorkbookReader workbookReader = new WorkbookReader();
        // Each importer instance reads the same file twice; the second run must still put Region
        // in slot 0, so nothing left from the first run may shift the extra columns.
        for (int i = 0; i < 2; i++) {
            ImportResult result = ext.equals("xls") ? excelImporter.loadWorkbook(file)
                    : workbookReader.readWorkbook(file);
            assertEquals("Region", result.extraColumnNames[0]);
            assertEquals("North", result.records.get(0).attributes[0]);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "xls", "xlsx" })
    void failsNamingTheRow(String ext) throws Exception {
        Object[] headers = { "Client", "Date Opened", "Groups" };
        Object[] good = { "Acme", OPENED, "1" };
        ImportException dateError = assertThrows(ImportException.class,
                () -> importRows(ext, headers, good, new Object[] { "Beta", "soon", "1" }));
        // The failing row is the second data row at sheet index 2, reported one-based as row 3.
        assertEquals("Invalid Date Opened in row 3.", dateError.getMessage());
        ImportException groupsError = assertThrows(ImportException.class,
                () -> importRows(ext, headers, good, new Object[] { "Beta", OPENED, "1, x" }));
        assertEquals("Invalid Groups in row 3.", groupsError.getMessage());
    }

    @ParameterizedTest
    @ValueSource(strings = { "xls", "xlsx" })
    void failsOnAFileItCannotOpen(String ext) throws Exception {
        Path file = dir.resolve("broken." + ext);
        // Plain text saved under a workbook extension, which neither reader can parse.
        Files.writeString(file, "not a workbook");
        ImportException e = assertThrows(ImportException.class, () -> load(ext, file));
        assertEquals("Cannot open workbook", e.getMessage());
    }

    @Test
    void checkPathRefusesClimbingAndDeviceNames() {
        String sep = File.separator;
        // Only a whole .. path segment is refused; the third case shows that a..b inside a segment
        // passes, while a NUL file name is refused as a device name.
        assertThrows(IOException.class, () -> ExcelImporter.checkPath(sep + "data" + sep + ".." + sep + "a.xls"));
        assertThrows(IOException.class, () -> ExcelImporter.checkPath(sep + "data" + sep + "NUL.xls"));
        assertDoesNotThrow(() -> ExcelImporter.checkPath(sep + "data" + sep + "a..b" + sep + "a.xls"));
    }
}
