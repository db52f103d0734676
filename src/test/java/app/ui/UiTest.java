/*
 * Exercises the Swing side: how MainFrame routes results into its table and counter labels, the
 * ticked paths and buttons of SelectionDialog, reopening that dialog through Start, and the
 * browser column of RecordTableModel. find walks a component tree so the tests reach tables,
 * labels and buttons without touching the windows' fields.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

import app.cache.entry.CacheEntry;
import app.cache.entry.CacheEntry2;
import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.entry.firefox.FirefoxEntry;
import app.cache.entry.ie.InternetExplorerEntry;
import app.cache.entry.safari.Safari2Entry;
import app.cache.entry.safari.Safari3Entry;
import app.cache.firefox.FirefoxParseTask;
import app.cache.ie.InternetExplorerParser;
import browser.parser.ParseTask;

public class UiTest {

	/**
	 * Depth-first in component order, so positions in the result follow the layout; every Swing
	 * component is a Container, so the search also descends into tables and buttons.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	@Test
	public void mainFrameRoutesResultsToRowsAndCounters() {
		MainFrame frame = new MainFrame();
		try {
			MainFrame.ResultListener listener = frame.new ResultListener();
			// Two data errors, a version error and one record, with the record between errors, so
			// each kind must be counted on its own.
			listener.onResult(new DataErrorEntry("a"));
			listener.onResult(new VersionErrorEntry("b"));
			listener.onResult(new FirefoxEntry("http://example.com/", 1, new Date(), null));
			listener.onResult(new DataErrorEntry("c"));

			// Only the Firefox entry becomes a row; the 2 at label 5 can only come from the two
			// data errors.
			assertEquals(1, find(frame, JTable.class).get(0).getRowCount());
			List<JLabel> labels = find(frame, JLabel.class);
			assertEquals("Num Records: ", labels.get(0).getText());
			assertEquals("1", labels.get(1).getText());
			assertEquals("1", labels.get(3).getText());
			assertEquals("2", labels.get(5).getText());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void dialogGivesTheTickedPathsOfEachTask() {
		List<ParseTask<CacheEntry>> tasks = Arrays.asList(new FirefoxParseTask(0, Arrays.asList("/a", "/b")),
				new InternetExplorerParser(0, Arrays.asList("/c")));
		SelectionDialog dialog = new SelectionDialog(null, tasks);
		JTable table = find(dialog.getContentPane(), JTable.class).get(0);
		// One row per path, listed task by task: /a, /b, then /c.
		assertEquals(3, table.getRowCount());

		// Ticks column 0 of row 1, the /b row, leaving /a and /c unticked.
		table.setValueAt(true, 1, 0);

		assertEquals(List.of("/b"), dialog.getSelectedPaths("Firefox"));
		assertEquals(List.of(), dialog.getSelectedPaths("Internet Explorer"));
		// Each click is checked straight after it, so the order find returns the buttons in does
		// not matter.
		for (JButton button : find(dialog.getContentPane(), JButton.class)) {
			button.doClick();
			if (button.getText().equals("Start"))
				assertTrue(dialog.isConfirmed());
			if (button.getText().equals("Cancel"))
				assertFalse(dialog.isConfirmed());
		}
		dialog.dispose();
	}

	/** Runs Start's dialog, ticks the row of the path tick and starts, or cancels for null; returns the rows offered. */
	private static int runDialog(MainFrame frame, String tick) throws Exception {
		// actionPerformed runs on its own thread so this one can find and drive the dialog it
		// opens; the loop polls every 20 ms with no limit of its own, leaving the test's timeout
		// to end it.
		Thread start = new Thread(() -> frame.new StartListener().actionPerformed(null));
		start.start();
		SelectionDialog dialog = null;
		while (dialog == null) {
			Thread.sleep(20);
			for (Window w : Window.getWindows())
				if (w instanceof SelectionDialog && w.isShowing())
					dialog = (SelectionDialog) w;
		}
		JTable table = find(dialog.getContentPane(), JTable.class).get(0);
		int rows = table.getRowCount();
		// Column 2 holds the path; with tick null, equals is always false and nothing is ticked.
		for (int r = 0; r < rows; r++)
			if (table.getValueAt(r, 2).equals(tick))
				table.setValueAt(true, r, 0);
		for (JButton button : find(dialog.getContentPane(), JButton.class))
			if (button.getText().equals(tick == null ? "Cancel" : "Start"))
				button.doClick();
		// Waits for StartListener to return before disposing, so the next call starts with no
		// dialog open.
		start.join();
		dialog.dispose();
		return rows;
	}

	@SuppressWarnings("unchecked")
	@Test(timeout = 20000)
	public void dialogOffersEveryPathAgainAfterARunOfSome() throws Exception {
		MainFrame frame = new MainFrame();
		try {
			// parseTasks is private, so reflection adds two paths to the first task; getPaths must
			// return the live list for them to reach the dialog.
			Field tasks = MainFrame.class.getDeclaredField("parseTasks");
			tasks.setAccessible(true);
			((List<ParseTask<CacheEntry>>) tasks.get(frame)).get(0).getPaths().addAll(List.of("/a", "/b"));

			int offered = runDialog(frame, "/a");
			// A run with only /a ticked must not change how many rows the next dialog offers.
			assertEquals(offered, runDialog(frame, null));
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void browserColumnNamesTheEntryType() {
		RecordTableModel model = new RecordTableModel();
		Date now = new Date();
		model.addRecord(new FirefoxEntry("u", 0, now, null));
		model.addRecord(new InternetExplorerEntry("u", 0, now, null));
		model.addRecord(new Safari2Entry("u", 0, now, null));
		model.addRecord(new Safari3Entry("u", 0, now, null));
		// An anonymous subclass matches no known browser, giving Unknown.
		model.addRecord(new CacheEntry2("u", 0, now, null) {
		});

		List<Object> browsers = new ArrayList<Object>();
		for (int row = 0; row < model.getRowCount(); row++)
			browsers.add(model.getValueAt(row, 0));
		assertEquals(List.of("Firefox", "Internet Explorer", "Safari 2.0", "Safari 3.0", "Unknown"), browsers);
	}
}
