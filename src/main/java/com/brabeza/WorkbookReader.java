/*
 * Reads the first sheet of an .xlsx workbook into an ImportResult. The first row maps header texts
 * to numeric column types, and each later non-blank row becomes an ImportedRecord built from the
 * cells of typed columns. Comma-separated tag text becomes shared Column objects joined to records
 * by ColumnLink. After all rows are read, each record is linked to every record whose code, cut at
 * its last '.', equals the record's path. The header names and error texts are held encoded in a
 * static table that is decoded once when the class loads.
 */
package com.brabeza;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class WorkbookReader {
	/**
	 * Result of the current readWorkbook call; columnType and isBlankRow read its columnTypes, so
	 * they only give mapped types after the header row has been processed.
	 */
	private ImportResult data;
	/**
	 * Count of header cells that matched no known name; each one gets type 13 plus its index,
	 * capped by data.extraColumnNames.length.
	 */
	int extraColumnCount = 0;
	/**
	 * Entries are looked up by index throughout, so reordering this array changes which header or
	 * message each index stands for.
	 */
	private static final String[] stringTable = decodeStrings(new String[] { "\010D\042", "0B%9\003\024", "0L>%\033\005", "2M85\033\005", "5D\0423\007\030Q%9\032\037",
			"6S>%\005\002", "8O'1\031\030Eq\027\007\036T!#U\030Oq\042\032\006\001", "%@6#", "8O'1\031\030Eq\024\024\005Dq\037\005\024O44U\030Oq\042\032\006\001", "_\021",
			"2N55", "'D#9\023\030D5", "\042D %\020\037B4", "8O'1\031\030Eq\000\020\003B4>\001QH?p\007\036Vq", "5@%5U>Q4>\020\025",
			"8O'1\031\030Eq\003\020\000T4>\026\024\0018>U\003N&p", "8O'1\031\030Eq\036\032\005Dq9\033QS>'U", "8O'1\031\030Eq\023\032\025Dq9\033QS>'U", "#@?;", "5@%5U2M>#\020\025",
			"2@?>\032\005\001> \020\037\001&?\007\032C>?\036", "_", "8O'1\031\030Eq\024\024\005Dq\023\031\036R44U\030Oq\042\032\006\001", "!D#3\020\037U", "7M07\022\024E",
			"?N%5" });

	/**
	 * Returns an array of the same length and order as the input. The key depends only on the
	 * position within a string; for example, the character at index 7 uses 7 % 5 = 2, so key 81.
	 */
	private static String[] decodeStrings(String encoded[]) {
		final String[] strings = new String[encoded.length];
		int pos = 0;
		char letters[];
		for (String s : encoded) {
			// Decode the string: each character is XORed with a key that repeats every five positions
			letters = s.toCharArray();
			for (int k = 0; k < letters.length; k++) {
				char c = letters[k];
				int letterKey;
				switch (k % 5) {
				case 0:
					letterKey = 113;
					break;
				case 1:
					letterKey = 33;
					break;
				case 2:
					letterKey = 81;
					break;
				case 3:
					letterKey = 80;
					break;
				default:
					letterKey = 117;
				}
				letters[k] = (char) (c ^ letterKey);
			}
			final String decodedString = new String(letters).intern();
			strings[pos++] = decodedString;
		}
		return strings;
	}

	/**
	 * A text cell is true only when its lower-cased text equals table entry 0. If reading text
	 * throws, a number above zero is true. A null cell makes both reads throw, so it gives false.
	 */
	private boolean isTruthyCell(XSSFCell cell) {
		try {
			String s = cell.getRichStringCellValue().getString();
			return s.toLowerCase().equals(stringTable[0]);
		} catch (Exception ex) {
			try {
				return cell.getNumericCellValue() > 0;
			} catch (Exception ex2) {
				return false;
			}
		}
	}

	/**
	 * Unmapped columns give -1, which callers treat as "ignore this cell".
	 */
	private int columnType(int column) {
		Integer type = data.columnTypes.get(Integer.valueOf(column));
		if (type == null)
			return -1;
		else
			return type.intValue();
	}

	/**
	 * Only columns of types 0, 1, 3, 4 and 6 count, so a row with text only in other columns is
	 * still blank. A row with no cells has getLastCellNum of -1, so the loop never runs and the
	 * row counts as blank.
	 */
	private boolean isBlankRow(XSSFRow row) {
		short columnCount = row.getLastCellNum();
		StringBuffer buf = new StringBuffer();
		for (short i = 0; i < columnCount; i++) {
			XSSFCell cell = row.getCell(i);
			switch (columnType(i)) {
			case 0:
			case 1:
				try {
					buf.append(readCellText(cell));
				} catch (Exception ex) {
				}
				break;
			case 3:
				try {
					buf.append(readCellText(cell));
				} catch (Exception ex) {
				}
				break;
			case 4:
				try {
					buf.append(readCellText(cell));
				} catch (Exception ex) {
				}
				break;
			case 6:
				try {
					buf.append(readCellText(cell));
				} catch (Exception ex) {
				}
				break;
			}
		}
		return buf.toString().trim().length() == 0;
	}

	/**
	 * Numbers lose trailing zeros and use plain notation: 12.50 gives "12.5", 3.0 gives "3" and
	 * 1000.0 gives "1000". A null cell or an unreadable value gives "".
	 */
	private String readCellText(XSSFCell cell) {
		String text;
		try {
			text = cell.getRichStringCellValue().getString();
		} catch (Exception ex1) {
			try {
				double value = cell.getNumericCellValue();
				text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
			} catch (Exception ex2) {
				text = "";
			}
		}
		return text;
	}

	/**
	 * The parent is the text before the last '.', so "1.2.3" gives "1.2". A code without a dot, or
	 * a null argument, makes the code throw, and the method returns false.
	 */
	private boolean matchesParentPath(String path, String childPath) {
		try {
			String parentPath = childPath.substring(0, childPath.lastIndexOf('.'));
			return path.equals(parentPath);
		} catch (Exception ex1) {
		}
		return false;
	}

	/**
	 * Resets data and extraColumnCount on every call. Throws ImportException if the file cannot be
	 * opened or a required typed cell cannot be read.
	 */
	public ImportResult readWorkbook(String filename) throws ImportException {
		// Ids for new tag columns start at 1 and rise by one for each distinct tag name seen in
		// this call.
		int columnID = 1;
		XSSFWorkbook workbook = null;
		data = new ImportResult();
		extraColumnCount = 0;
		try {
			File f = new File(filename);
			// The canonical path goes through ExcelImporter.checkPath before opening. Any
			// exception raised here, including one from that check, is wrapped with message entry
			// 20.
			String path = f.getCanonicalPath();
			ExcelImporter.checkPath(path);
			FileInputStream input = new FileInputStream(new File(path).getCanonicalPath());
			workbook = new XSSFWorkbook(input);
		} catch (Exception ex) {
			throw new ImportException(ex, stringTable[20]);
		}

		XSSFSheet sheet = workbook.getSheetAt(0);

		Iterator<?> rows = sheet.rowIterator();

		// Counts the header plus processed rows. Blank and skipped rows do not advance it, so n +
		// 1 in messages, and n as the default code, can differ from the sheet's row number.
		int n = 0;
		String cellValue;
		double amount;
		String note;

		// Keyed by record code. A later row with the same code replaces the earlier one here, but
		// both stay in data.records.
		TreeMap<String, ImportedRecord> recordsByCode = new TreeMap<String, ImportedRecord>();
		for (;;) {
			if (!rows.hasNext()) {
				break;
			}
			String code = null;
			String clientName = null;
			Date dateOpened = null;
			Date dateClosed = null;
			String tags = null;
			String description = null;
			amount = 0;
			int percent = 0;
			int callSequence = 1;
			boolean skip = false;
			boolean active = false;
			boolean flagged = false;
			boolean verified = false;
			IndexGroup groups = null;
			note = null;

			XSSFRow row = (XSSFRow) rows.next();
			// Header matches are exact and case-sensitive. If two headers map to the same type,
			// the cell read last in the row wins for that field.
			if (n == 0) { // first row: map header names to column types
				for (int i = 0; i < row.getLastCellNum(); i++) {
					XSSFCell cell = row.getCell(i);
					if (cell != null) {
						cellValue = cell.getRichStringCellValue().getString();
						if (cellValue.equals(stringTable[3]))
							data.columnTypes.put(i, 4);

						else if (cellValue.equals(stringTable[14]))
							data.columnTypes.put(i, 3);

						else if (cellValue.equals(stringTable[19]))
							data.columnTypes.put(i, 1);

						else if (cellValue.equals(stringTable[2]))
							data.columnTypes.put(i, 0);

						else if (cellValue.equals(stringTable[7]))
							data.columnTypes.put(i, 2);

						else if (cellValue.equals(stringTable[4]))
							data.columnTypes.put(i, 5);

						else if (cellValue.equals(stringTable[23]))
							data.columnTypes.put(i, 6);

						else if (cellValue.equals(stringTable[12])) {
							data.columnTypes.put(i, 7);
						}
						else if (cellValue.equals(stringTable[10])) {
							data.columnTypes.put(i, 8);
						}
						else if (cellValue.equals(stringTable[5])) {
							data.columnTypes.put(i, 9);
						}
						else if (cellValue.equals(stringTable[1])) {
							data.columnTypes.put(i, 10);
						}

						else if (cellValue.equals(stringTable[18])) {
							data.columnTypes.put(i, 11);
						}
						else if (cellValue.equals(stringTable[25])) {
							data.columnTypes.put(i, 12);
						}
						else if (cellValue.equals(stringTable[24])) {
							data.columnTypes.put(i, 43);
						}
						else if (cellValue.equals(stringTable[11])) {
							data.columnTypes.put(i, 44);
						}

						else if (extraColumnCount < data.extraColumnNames.length) {
							data.columnTypes.put(i, 13 + extraColumnCount);
							data.extraColumnNames[extraColumnCount] = cellValue;
							extraColumnCount++;
						}
					}
				}
				++n;
				continue;
			}
			// Starts from ImportResult.emptyAttributes, so extras with no cell keep that default.
			// The 30 slots match types 13 to 42.
			String extraText[] = new String[30];
			System.arraycopy(ImportResult.emptyAttributes, 0, extraText, 0, extraText.length);

			// Defaults that a code column (type 8) or a rank column (type 11) replace.
			code = Integer.toString(n);
			int rank = n;

			XSSFCell cell;
			short c = 0;

			// Returns before n is incremented, so blank rows do not shift later row numbers.
			if (isBlankRow(row)) {
				continue;
			}
			while (c < row.getLastCellNum()) {
				cell = row.getCell(c);
				int columnType = columnType(c);
				// Null cells and unmapped columns leave the defaults set above.
				if (columnType != -1 && null != cell) {
					skip = false;
					switch (columnType) {
					case 0:
						try {
							// A non-numeric amount becomes 0, which later forces the flag on.
							amount = cell.getNumericCellValue();
						} catch (Exception ex4) {
							amount = 0;
						}
						break;
					case 1:
						try {
							// A bad date aborts the whole import; the message is entry 22, the row
							// number n + 1, then entry 21.
							dateClosed = cell.getDateCellValue();
						} catch (Exception ex2) {
							throw new ImportException(ex2, stringTable[22] + Integer.toString(n + 1) + stringTable[21]);
						}
						break;
					case 2:
						try {
							tags = cell.getRichStringCellValue().getString();
						} catch (Exception ex4) {
							tags = "";
						}
						break;
					case 3:
						try {
							dateOpened = cell.getDateCellValue();
						} catch (Exception ex3) {
							throw new ImportException(ex3, stringTable[8] + Integer.toString(n + 1) + stringTable[21]);
						}
						break;
					case 4:
						try {
							clientName = cell.getRichStringCellValue().getString();
						} catch (Exception ex7) {
							clientName = "";
						}
						break;
					case 5:
						try {
							description = cell.getRichStringCellValue().getString();
						} catch (Exception ex4) {
							description = null;
						}
						break;
					case 6:
						try {
							// Scales by 100 and truncates: 0.125 gives 12.5, then 12; 0.5 gives
							// 50.
							percent = BigDecimal.valueOf(cell.getNumericCellValue()).movePointRight(2).intValue();
						} catch (Exception ex1) {
							throw new ImportException(ex1, stringTable[13] + Integer.toString(n + 1) + stringTable[21]);
						}
						break;
					case 7:
						try {
							// The cast truncates, so 2.9 gives 2.
							callSequence = (int) cell.getNumericCellValue();
						} catch (Exception ex1) {
							throw new ImportException(ex1, stringTable[15] + Integer.toString(n + 1) + stringTable[21]);
						}
						break;
					case 8:
						try {
							code = cell.getRichStringCellValue().getString();
						} catch (Exception ex7) {
							try {
								double val = cell.getNumericCellValue();
								// A number is written in plain notation. If it ends with entry 9,
								// everything from the last '.' is dropped. If both reads fail, the
								// text-read exception is the one reported.
								code = BigDecimal.valueOf(val).toPlainString();
								if (code.endsWith(stringTable[9])) {
									code = code.substring(0, code.lastIndexOf('.'));
								}
							} catch (Exception ex8) {
								throw new ImportException(ex7, stringTable[17] + Integer.toString(n + 1) + stringTable[21]);
							}
						}
						break;
					case 9:
						cellValue = "";
						try {
							cellValue = cell.getRichStringCellValue().getString();
						} catch (Exception ex7) {
							try {
								double value = cell.getNumericCellValue();
								// A numeric group cell uses Double.toString and drops its last two
								// characters when it ends with entry 9. If both reads fail,
								// cellValue stays "" and groups becomes null.
								cellValue = Double.toString(value);
								if (cellValue.endsWith(stringTable[9])) {
									cellValue = cellValue.substring(0, cellValue.length() - 2);
								}
							} catch (Exception ex8) {
							}
						}
						if (cellValue != null && cellValue.trim().length() > 0 && !cellValue.equals("")) {
							// "3, 7,12" gives indexes 3, 7 and 12, with spaces trimmed. Any empty
							// or non-integer piece aborts the import; in "3," the empty piece
							// after the comma fails to parse.
							groups = new IndexGroup();
							int i = 0, p;
							String groupText;
							int groupIndex;
							if ((p = cellValue.indexOf(',')) >= 0) {
								for (;;) {
									groupText = cellValue.substring(i, p).trim();
									try {
										groupIndex = Integer.parseInt(groupText);
									} catch (NumberFormatException nfe) {
										throw new ImportException(nfe, stringTable[6] + Integer.toString(n + 1) + stringTable[21]);
									}
									groups.add(new ColumnIndex(groupIndex));
									i = p + 1;
									if ((p = cellValue.indexOf(',', i)) < 0) {
										groupText = cellValue.substring(i).trim();
										try {
											groupIndex = Integer.parseInt(groupText);
										} catch (NumberFormatException nfe) {
											throw new ImportException(nfe, stringTable[6] + Integer.toString(n + 1) + stringTable[21]);
										}
										groups.add(new ColumnIndex(groupIndex));
										break;
									}
								}
							} else {
								groupText = cellValue.substring(i).trim();
								try {
									groupIndex = Integer.parseInt(groupText);
								} catch (NumberFormatException nfe) {
									throw new ImportException(nfe, stringTable[6] + Integer.toString(n + 1) + stringTable[21]);
								}
								groups.add(new ColumnIndex(groupIndex));
							}
						} else {
							groups = null;
						}
						break;
					case 10:
						active = isTruthyCell(cell);
						break;
					case 11:
						try {
							// A non-numeric rank sets skip, which drops the whole row without
							// advancing n.
							rank = (int) cell.getNumericCellValue();
						} catch (Exception ex6) {
							skip = true;
						}
						break;
					case 12:
						try {
							note = cell.getRichStringCellValue().getString();
						} catch (Exception ex5) {
							try {
								double num = cell.getNumericCellValue();
								// A numeric note keeps Double.toString form, so 4.0 becomes "4.0".
								note = Double.toString(num);
							} catch (Exception ex6) {
								throw new ImportException(ex5, stringTable[16] + Integer.toString(n + 1) + stringTable[21]);
							}
						}
						break;
					case 43:
						flagged = isTruthyCell(cell);
						break;
					case 44:
						verified = isTruthyCell(cell);
						break;
					default:
						// column types 13 to 42 hold the extra columns
						if (columnType >= 13 && columnType <= 42) {
							extraText[columnType - 13] = readCellText(cell);
						}
					}
					// Leaves the cell loop, so the remaining cells of a skipped row are never
					// read.
					if (skip) {
						break;
					}
				}
				c++;
			}
			if (skip) {
				continue;
			}

			ImportedRecord record = new ImportedRecord(n, code, clientName, dateOpened, dateClosed, amount, description, percent);
			// Only non-empty codes take part in parent linking below.
			if (null != code && code.length() > 0) {
				recordsByCode.put(code, record);
			}
			record.setSequence(Integer.valueOf(callSequence));
			if (groups != null)
				record.setIndexGroup(groups);
			record.setActive(active);
			record.setFlagged(flagged);
			// Overrides the flag column whenever amount is 0, including when the amount cell is
			// missing or non-numeric; otherwise getFlag keeps the value set just before.
			record.setFlagged((amount == 0) ? Boolean.TRUE : record.getFlag());
			record.setVerified(verified);
			record.setRank(rank);
			if (note != null) {
				record.setNote(note);
			}
			// Only slots filled by the header are copied; the rest of extraText is unused.
			for (int i = 0; i < extraColumnCount; i++) {
				record.setAttribute(i, extraText[i]);
			}
			data.records.add(record);

			if (tags != null && tags.length() > 0) {
				int p;
				// With no comma, or a comma at index 0, the whole trimmed text is one tag name, so
				// ",a" names a single tag ",a".
				if ((p = tags.indexOf(',')) <= 0) {
					tags = tags.trim();
					if (tags.length() <= 0) {
						// Needed because continue skips the ++n at the end of the loop; the record
						// is already added.
						++n;
						continue;
					}
					Column column;
					// Tags are shared by exact name: the first use creates a Column with the next
					// id, and later uses reuse it.
					if (!data.columnsByName.containsKey(tags)) {
						column = new Column(columnID++, tags.trim());
						data.columnsByName.put(tags, column);
						data.columns.add(column);
					} else {
						column = data.columnsByName.get(tags);
					}
					ColumnLink link = new ColumnLink(record, column);
					data.columnLinks.add(link);
				} else {
					// "a, b,c" yields a, b and c. An empty piece, as in "a,,b", creates or reuses
					// a column named "".
					for (int i = 0;;) {
						String tagName = tags.substring(i, p).trim();
						boolean has = data.columnsByName.containsKey(tagName);
						Column column;
						if (!has) {
							column = new Column(columnID++, tagName);
							data.columnsByName.put(tagName, column);
							data.columns.add(column);
						} else {
							column = data.columnsByName.get(tagName);
						}
						ColumnLink link = new ColumnLink(record, column);
						data.columnLinks.add(link);
						i = p + 1;
						if ((p = tags.indexOf(',', i)) < 0) {
							String name = tags.substring(i).trim();
							has = data.columnsByName.containsKey(name);
							if (!has) {
								column = new Column(columnID++, name);
								data.columnsByName.put(name, column);
								data.columns.add(column);
							} else {
								column = data.columnsByName.get(name);
							}
							link = new ColumnLink(record, column);
							data.columnLinks.add(link);
							break;
						}
					}
				}

			}

			++n;
		}

		// Scans every code for every record. Record path "4" with codes "4.1", "4.2" and "5.1"
		// links 4.1 and 4.2, in the TreeMap's string order, so "4.10" comes before "4.2".
		Iterator<ImportedRecord> recordIterator = data.records.iterator();
		while (recordIterator.hasNext()) {
			ImportedRecord record = recordIterator.next();
			Iterator<String> codeIterator = recordsByCode.keySet().iterator();
			while (codeIterator.hasNext()) {
				String childCode = codeIterator.next();
				if (matchesParentPath(record.path, childCode)) {
					record.linkRecord(recordsByCode.get(childCode));
				}
			}
		}
		return data;
	}

}
