/*
 * Splits a barcode string on the platform line separator into trimmed lines; main runs one sample
 * input.
 */
package org.galtevo.common.util.barcode;

import java.util.StringTokenizer;

public class BarcodeParser {

	public static String[] getBarcode(String barcodeString) {

		// Consecutive separator characters yield no empty tokens, so " BCV " then "  BCG" gives
		// {"BCV","BCG"}.
		StringTokenizer st = new StringTokenizer(barcodeString, System.getProperty("line.separator"));
		
		String[] barcodeArray = new String[st.countTokens()]; 

		int i = 0;
		
		while (st.hasMoreTokens()) {
			barcodeArray[i] = st.nextToken().trim();
			i++;
		}

		return barcodeArray;
	}

	public static void main(String[] argv) {
	
		String lineSeperator = System.getProperty("line.separator");		
	
		try {
			getBarcode(" BCV " + lineSeperator + "  BCG");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
