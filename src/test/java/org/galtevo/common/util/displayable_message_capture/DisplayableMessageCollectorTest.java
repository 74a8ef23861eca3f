/*
 * Checks DisplayableMessageCollector, which keeps one HTML user log per numeric order id in that
 * id's scratch folder, and its MessageFormatter. The main test opens a collector, logs info,
 * errors and a long id list, ends it, then matches the whole file, including the begin and end
 * lines the collector adds itself. Further tests cover unknown and non-numeric ids and the
 * formatter's prefix rule.
 */
package org.galtevo.common.util.displayable_message_capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galtevo.common.util.scratch.ScratchUtils;
import org.junit.Test;

public class DisplayableMessageCollectorTest {

	/**
	 * Ids must be numeric, and the log lives under a scratch path built from the id, so a fresh
	 * nanoTime value keeps runs from reusing an earlier log.
	 */
	private static String newOrderId() {
		return Long.toString(System.nanoTime());
	}

	@Test
	public void orderLogIsWrittenAndReadBack() {
		String orderId = newOrderId();
		DisplayableMessageCollector collector = DisplayableMessageCollector.getOrCreateInstance(orderId);
		collector.logDisplayableInfo("Read 1 archived");
		// getInstance is expected to return the active collector that getOrCreateInstance opened,
		// so this error lands in the same log.
		DisplayableMessageCollector.getInstance(orderId).logDisplayableError("Read 2 failed");
		List<Long> ids = new ArrayList<Long>();
		StringBuilder reported = new StringBuilder("Unreadable: 1");
		// Ids 1 to 53: the expected text lists only 1 to 50, and the remaining 3 are counted in
		// the "omitted" note.
		for (long id = 1; id <= 53; id++) {
			ids.add(id);
			if (id > 1 && id <= 50) {
				reported.append(", ").append(id);
			}
		}
		collector.logDisplayableIdsError("Unreadable: ", ids);
		// endLogging returns the log's absolute path and leaves the collector inactive.
		String path = collector.endLogging();
		assertFalse(collector.isActive());

		// The expected path is the scratch folder for the numeric id and LOCATION_SUBDIR, holding
		// Order_<id>_userlog.html.
		File log = new File(ScratchUtils.getScratchLocation(Long.valueOf(orderId), DisplayableMessageCollector.LOCATION_SUBDIR),
				"Order_" + orderId + "_userlog.html");
		assertEquals(log.getAbsolutePath(), path);

		String contents = DisplayableMessageCollector.getLogContents(orderId);
		// Any prefix text holding no "<" and ending in &nbsp; precedes each entry; info and errors
		// differ only in the span class.
		String message = "<span class=\"orderuserlogmessage\">[^<]*&nbsp;";
		String error = "<span class=\"orderuserlogerror\">[^<]*&nbsp;";
		Matcher matcher = Pattern.compile("<div class='message'>"
				+ message + "Begin Job: " + orderId + "</span>"
				+ message + "Read 1 archived</span>"
				+ error + "Read 2 failed</span>"
				+ error + Pattern.quote(reported + "...3 count IDs omitted for brevity") + "</span>"
				+ message + "End Job: " + orderId + "</span>"
				+ "</div>").matcher(contents);
		assertTrue(contents, matcher.matches());

		// A second getOrCreateInstance appends to the log without a new header.
		DisplayableMessageCollector.getOrCreateInstance(orderId).logDisplayableInfo("Reopened");
		String appended = DisplayableMessageCollector.getLogContents(orderId);
		assertTrue(appended.startsWith(contents));
		assertFalse(appended.substring(contents.length()).contains("Begin Job"));
		// Only the log file is removed; the scratch folders created for the id stay under the
		// temporary directory.
		log.delete();
	}

	@Test
	public void unknownOrNonNumericIdsAreRefused() {
		String orderId = newOrderId();
		// A numeric id with no collector and a non-numeric id are both refused by getInstance.
		for (Object id : new Object[] {orderId, "order-7"}) {
			try {
				DisplayableMessageCollector.getInstance(id);
				fail("gave a collector for " + id);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			DisplayableMessageCollector.getOrCreateInstance("order-7");
			fail("created a log for a non-numeric id");
		} catch (IllegalArgumentException expected) {
		}
		// An unknown id gives this status text rather than an exception.
		assertEquals("Cannot report on status of " + orderId, DisplayableMessageCollector.getLogContents(orderId));
	}

	@Test
	public void formatterPrefixNeedsItsDatePlaceholder() {
		MessageFormatter formatter = new MessageFormatter();
		formatter.setErrorPrefix("[{0}] ");
		formatter.setErrorSuffix("!");
		// The {0} in the prefix is filled with non-empty text, and the suffix follows the message.
		assertTrue(formatter.getHumanReadableError("disk full").matches("\\[.+\\] disk full!"));
		try {
			formatter.setMessagePrefix("<span>");
			fail("accepted a prefix without {0}");
		} catch (IllegalArgumentException expected) {
		}
	}
}
