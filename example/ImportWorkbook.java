/*
 * Reads the workbook named by the first command-line argument and prints each imported record with
 * its extra attribute values and linked records. It then prints each tag column with the codes of
 * the records linked to it. A path ending in .xls, in any letter case, goes to ExcelImporter. Any
 * other path, .xlsx included, goes to WorkbookReader. Both return an ImportResult, so the printing
 * is the same for either format, and an ImportException ends the program with status 1.
 */
import java.util.stream.Collectors;

import com.brabeza.Column;
import com.brabeza.ExcelImporter;
import com.brabeza.ImportException;
import com.brabeza.ImportResult;
import com.brabeza.ImportedRecord;
import com.brabeza.WorkbookReader;

// Imports the first sheet of an .xls or .xlsx workbook and prints its records and tag columns.
public class ImportWorkbook {
    public static void main(String[] args) {
        String path = args[0];
        ImportResult result;
        try {
            result = path.toLowerCase().endsWith(".xls") ? new ExcelImporter().loadWorkbook(path)
                    : new WorkbookReader().readWorkbook(path);
        } catch (ImportException e) {
            System.err.println(e.getMessage() + ": " + e.getCause());
            System.exit(1);
            // System.exit does not return, but the compiler cannot know that; without this return,
            // result would not count as definitely assigned below.
            return;
        }
        for (ImportedRecord record : result.records) {
            System.out.println("row " + record.row + ": code " + record.path + ", client " + record.clientName
                    + ", opened " + record.dateOpened + ", closed " + record.dateClosed
                    + ", amount " + record.amount + ", description " + record.description + ", percent " + record.percent
                    + ", sequence " + record.sequence + ", groups " + (record.indexGroup == null ? "none"
                            : record.indexGroup.stream().map(i -> "" + i.index).collect(Collectors.joining(",")))
                    + ", active " + record.active + ", flagged " + record.flagged + ", verified " + record.verified
                    + ", rank " + record.rank + ", note " + record.note);
            // Stops at the first unnamed slot or after the last slot, pairing each name with the
            // record's attribute at the same index.
            for (int i = 0; i < result.extraColumnNames.length && result.extraColumnNames[i] != null; i++) {
                System.out.println("    " + result.extraColumnNames[i] + ": " + record.attributes[i]);
            }
            for (ImportedRecord linked : record.linkedRecords) {
                System.out.println("    linked: " + linked.path);
            }
        }
        for (Column column : result.columns) {
            // Links are matched to this column by identity, so a column with no links prints its
            // name followed by nothing.
            System.out.println("tag " + column.name + ": " + result.columnLinks.stream()
                    .filter(link -> link.column == column).map(link -> link.record.path)
                    .collect(Collectors.joining(", ")));
        }
    }
}
