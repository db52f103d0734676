/*
 * Lets the user tick which of each parse task's paths to process before a run. The table model
 * turns each of a task's current paths into its own unchecked row, tagged with the task's name,
 * and ticking a checkbox edits that row in place. Start and Cancel both set the confirmed flag and
 * hide the dialog, so a caller that showed it modally resumes and then reads isConfirmed and
 * getSelectedPaths. The rows are built once, from the paths the tasks hold when the dialog is
 * constructed.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import app.cache.entry.CacheEntry;
import browser.parser.ParseTask;

/**
 *
 * Dialog to manage the selection of paths for the different browser cache
 * parsers.
 * 
 */
public class SelectionDialog extends JDialog {

	/**
	 * Stays false unless Start is pressed, so pressing Cancel and closing the window both read as
	 * not confirmed.
	 */
	private boolean confirmed;
	
	private JPanel controlPanel;
	private JButton startButton;
	private JButton cancelButton;
	private JTable table;
	private List<ParseTask<CacheEntry>> items;
	private ItemTableModel tableModel;

	public SelectionDialog(Component owner, List<ParseTask<CacheEntry>> tasks) {

		this.items = tasks;
		layoutComponents();
		setLocationRelativeTo(owner);
		pack();
	}

	private void layoutComponents() {

		JPanel mainPanel = (JPanel) this.getContentPane();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
		mainPanel.add(getControlPanel(), BorderLayout.SOUTH);
	}

	private JPanel getControlPanel() {
		if (controlPanel == null) {
			controlPanel = new JPanel(new FlowLayout());
			controlPanel.add(getStartButton());
			controlPanel.add(getCancelButton());
		}
		return controlPanel;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmed = false;
					hideDialog();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Hiding the dialog ends the caller's modal setVisible call, and the caller then reads the
	 * result.
	 */
	protected void hideDialog() {
		this.setVisible(false);
	}

	private JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton("Start");
			startButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmed = true;
					hideDialog();
				}
			});
		}
		return startButton;
	}

	private JTable getTable() {
		if (table == null) {
			table = new JTable(getTableModel());
		}
		return table;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	private ItemTableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new ItemTableModel(items);
		}
		return tableModel;
	}

	/**
	 * Names are matched ignoring case, so a task named Firefox also matches rows tagged FIREFOX;
	 * an unknown name gives an empty list, never null.
	 */
	public List<String> getSelectedPaths(String parserName) {
		return getTableModel().getMatchingPaths(parserName);
	}

	class ItemTableModel extends AbstractTableModel {

		protected List<SelectedItem> rows;
		protected String[] columnNames = { "Process", "Parser", "Path" };

		public ItemTableModel(List<ParseTask<CacheEntry>> tasks) {
			rows = new ArrayList<SelectedItem>();
			// Initialize with the check-boxes unselected
			Iterator<ParseTask<CacheEntry>> it = tasks.iterator();
			while (it.hasNext()) {
				ParseTask<CacheEntry> pt = it.next();
				// Each path of a task becomes its own row, so a task with three paths yields three
				// rows and a task with no paths yields none.
				for (String s : pt.getPaths()) {
					rows.add(new SelectedItem(pt.getName(), s, false));
				}
			}
		}

		public List<String> getMatchingPaths(String parser) {
			List<String> paths = new ArrayList<String>();
			for (SelectedItem item : rows) {
				if (item.getParser().equalsIgnoreCase(parser) && item.isChecked()) {
					paths.add(item.getPath());
				}
			}
			return paths;
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int ndx) {
			return columnNames[ndx];
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public Object getValueAt(int rowNdx, int colNdx) {
			Object val = "";
			// Rows past the end give the empty string, which getColumnClass relies on when the
			// table has no rows.
			if (rowNdx >= rows.size())
				return val;

			SelectedItem item = rows.get(rowNdx);
			switch (colNdx) {
				case 0:
					val = item.isChecked();
					break;
				case 1:
					val = item.getParser();
					break;
				case 2:
					val = item.getPath();
					break;
			}
			return val;
		}

		@Override
		public Class<? extends Object> getColumnClass(int colIndex) {
			// The column class is taken from row 0, so column 0 reports Boolean and JTable draws
			// and edits it as a checkbox; with no rows, every column reports String.
			return getValueAt(0, colIndex).getClass();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int colIndex) {
			// Selection checkbox is editable, other fields are not
			return colIndex == 0;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int colIndex) {
			SelectedItem item;
			switch (colIndex) {
				case 0:
					// Selection checkbox
					item = rows.get(rowIndex);
					if (item != null) {
						// The checkbox editor supplies a Boolean, and the new value is stored only
						// in the row, not in the parse task.
						item.setChecked(((Boolean) value).booleanValue());
					}
					break;
				default:
					// Non-editable item...
					break;
			}

		}

	}

	/**
	 * 
	 * Internal class to keep track of parsers/paths and whether or not they are
	 * selected.
	 * 
	 *
	 */
	private static class SelectedItem {
		/**
		 * Holds the task's name, which getMatchingPaths uses as the key to match rows.
		 */
		protected String parser;
		protected String path;
		protected boolean checked;

		public SelectedItem(String parser, String path, boolean checked) {
			setParser(parser);
			setPath(path);
			setChecked(checked);
		}

		public String getParser() {
			return parser;
		}

		public void setParser(String parser) {
			this.parser = parser;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

}
