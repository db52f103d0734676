package app.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import app.cache.entry.CacheEntry;
import app.cache.entry.CacheEntry2;
import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.explorer.InternetExplorerParseTask;
import app.cache.explorer.paths.InternetExplorerCacheFinder;
import app.cache.ie.InternetExplorerParser;
import app.browser.ie.IeCacheFinder;
import app.cache.firefox.FirefoxParseTask;
import app.cache.firefox.FirefoxCacheFinder;
import browser.parser.ParseListener;
import browser.parser.ParseTask;

/**
 * 
 * The primary frame of the application. Represents state for stat and results
 * display and task firing
 * 
 * 
 */
public class MainFrame extends JFrame {

	// Various UI components
	private JButton startButton;
	private JLabel recordCountLabel;
	private JLabel dataErrorLabel;
	private JLabel versionErrorLabel;
	/**
	 * These counters are reset at the start of each run in StartListener.
	 */
	private int dataErrorCount;
	private int versionErrorCount;

	private List<ParseTask<CacheEntry>> parseTasks;
	/** Each task's paths from its finder, which every selection dialog offers. */
	private Map<ParseTask<CacheEntry>, List<String>> homePaths = new HashMap<ParseTask<CacheEntry>, List<String>>();
	private ResultListener resultListener;

	private RecordTableModel recordModel;

	/**
	 * Constructor
	 */
	public MainFrame() {

		// Init UI stuff
		startButton = new JButton("Start");
		recordCountLabel = new JLabel();
		dataErrorLabel = new JLabel();
		versionErrorLabel = new JLabel();
		// Each task starts with its finder's home paths. Those paths are replaced by the user's
		// selection for a run, and given back before the next selection dialog.
		parseTasks = new ArrayList<ParseTask<CacheEntry>>();
		resultListener = new ResultListener();

		recordModel = null;

		// Register the parse tasks
		FirefoxCacheFinder ffFinder = new FirefoxCacheFinder();
		// The task name is what SelectionDialog matches selected rows against, so it must stay
		// stable.
		ParseTask<CacheEntry> ffParseTask = new FirefoxParseTask(0, ffFinder.getHomePaths());
		ffParseTask.addListener(resultListener);
		parseTasks.add(ffParseTask);

		IeCacheFinder ieFinder = new IeCacheFinder();
		ParseTask<CacheEntry> ieParseTask = new InternetExplorerParser(0, ieFinder.getHomePaths());
		ieParseTask.addListener(resultListener);
		parseTasks.add(ieParseTask);

		InternetExplorerCacheFinder safariFinder = new InternetExplorerCacheFinder();
		ParseTask<CacheEntry> safariParseTask = new InternetExplorerParseTask(0, safariFinder.getHomePaths());
		safariParseTask.addListener(resultListener);
		parseTasks.add(safariParseTask);
		for (ParseTask<CacheEntry> pt : parseTasks)
			homePaths.put(pt, pt.getPaths());

		// Start building it
		initFrame();
	}

	/**
	 * Initializes the frame
	 */
	private void initFrame() {

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(500, 500);

		// Register listeners
		startButton.addActionListener(new StartListener());

		// Create the table model
		recordModel = new RecordTableModel();

		// Create the table to hold it
		JTable jt = new JTable(recordModel);
		JScrollPane fileScrollPane = new JScrollPane(jt);
		// Single selection keeps double-click tied to one record.
		jt.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jt.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					Point pt = e.getPoint();
					// Opens a viewer for the row under the pointer on a double-click.
					int rowId = jt.rowAtPoint(pt);
					openRecord(rowId);
				}
			}
		});

		// Add the components
		add(fileScrollPane, BorderLayout.CENTER);
		add(createStatsPanel(), BorderLayout.NORTH);
		add(createButtonPanel(), BorderLayout.SOUTH);

		// Centers the frame on the screen before showing it.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Opens up the content for the cache item located at rowId
	 * 
	 * @param rowId
	 */
	protected void openRecord(int rowId) {
		ViewerFrame vf = ViewerFactory.createViewer(recordModel.getRecord(rowId));
		if (vf != null)
			vf.setVisible(true);
	}

	private JPanel createStatsPanel() {
		// Set the size and resp label text of the stats panel
		JPanel jp = new JPanel();
		jp.setLayout(new FlowLayout(FlowLayout.LEFT));

		jp.add(new JLabel("Num Records: "));
		jp.add(recordCountLabel);

		jp.add(new JLabel("Version Errors: "));
		jp.add(versionErrorLabel);

		jp.add(new JLabel("Data Errors: "));
		jp.add(dataErrorLabel);

		return jp;
	}

	private JPanel createButtonPanel() {

		// Create the panel for the buttons
		JPanel jp = new JPanel();
		jp.setLayout(new FlowLayout(FlowLayout.RIGHT));
		jp.add(startButton);
		return jp;
	}

	public static void main(String[] args) {
		new MainFrame();
	}

	/**
	 * 
	 * Result listener for getting results from parse tasks
	 * 
	 */
	class ResultListener implements ParseListener<CacheEntry> {

		@Override
		public void onFinished() {
		}

		/**
		 * Routes results by entry type. Error entries only bump their counters, CacheEntry2 rows
		 * go into the table, and other entry types are ignored.
		 */
		@Override
		public void onResult(CacheEntry ce) {
			if (ce instanceof DataErrorEntry) {
				dataErrorLabel.setText(Integer.toString(++dataErrorCount));
			} else if (ce instanceof VersionErrorEntry) {
				versionErrorLabel.setText(Integer.toString(++versionErrorCount));
			} else if (ce instanceof CacheEntry2) {
				recordModel.addRecord((CacheEntry2) ce);
				recordCountLabel.setText(Integer.toString(recordModel.getRowCount()));
			}
		}
	}

	/**
	 * 
	 * Listener for firing parse off
	 * 
	 */
	class StartListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			for (ParseTask<CacheEntry> pt : parseTasks)
				pt.setPaths(homePaths.get(pt));
			// Modal, so setVisible blocks until Start or Cancel hides the dialog.
			SelectionDialog sd = new SelectionDialog(MainFrame.this, parseTasks);
			sd.setModal(true);
			sd.setVisible(true);

			if (sd.isConfirmed()) {

				// Clears the previous run's rows and counters before any task is started.
				recordModel.clearRecords();

				recordCountLabel.setText("0");
				dataErrorLabel.setText("0");
				versionErrorLabel.setText("0");

				versionErrorCount = 0;
				dataErrorCount = 0;

				Iterator<ParseTask<CacheEntry>> it = parseTasks.iterator();

				// Go through all of the parser tasks...
				while (it.hasNext()) {

					ParseTask<CacheEntry> pt = it.next();

					// Check out the paths that were selected
					List<String> pathList = sd.getSelectedPaths(pt.getName());
					// Tasks with no checked paths are not started. Each remaining task gets its
					// selected paths and runs on its own new thread.
					if (pathList != null && pathList.size() > 0) {
						pt.setPaths(pathList);
						new Thread(pt).start();
					}
				}

			}
		}
	}

}
