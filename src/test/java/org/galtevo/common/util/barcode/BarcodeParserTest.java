/*
 * Checks that BarcodeParser.getBarcode splits scanned text on the platform line separator, trims
 * every line and gives no entry for blank lines.
 */
package org.galtevo.common.util.barcode;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BarcodeParserTest {

	@Test
	public void linesAreSplitAndTrimmedAndBlankLinesGiveNoEntry() {
		String sep = System.getProperty("line.separator");
		String scanned = " BC0001 " + sep + sep + "\tBC0002" + sep + "  BC0003  " + sep;
		assertArrayEquals(new String[] {"BC0001", "BC0002", "BC0003"}, BarcodeParser.getBarcode(scanned));
	}
}
