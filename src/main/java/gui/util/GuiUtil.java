/*
 * Static helpers for a Swing GUI. They read and write the system clipboard, format byte counts,
 * speeds, remaining times, percentages, dates and times for display, and position windows. They
 * also save and restore JTable column order and widths, and wrap small popup, combo box and
 * container tasks. One clipboard handle, the number formats, and a single Calendar with its date
 * formats are shared by all callers. getColumnPositions and getColumnWidths produce the arrays
 * that setColumnPosAndWidths later takes back.
 */
package gui.util;

import java.awt.Desktop;
import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

public final class GuiUtil {
	public static final int K_BYTE = 1024;
	public static final int M_BYTE = 1024 * K_BYTE;
	public static final int G_BYTE = 1024 * M_BYTE;

	/**
	 * formatBytes picks one of these by range. Plain bytes show no decimals, and the larger units
	 * show one.
	 */
	private static DecimalFormat dfBytes = new DecimalFormat("0 B");
	private static DecimalFormat dfKBytes = new DecimalFormat("0.0 KB");
	private static DecimalFormat dfMBytes = new DecimalFormat("0.0 MB");
	private static DecimalFormat dfGBytes = new DecimalFormat("0.0 GB");

	/**
	 * The date methods below share this Calendar. Each call sets the time first, so the result
	 * depends only on the argument.
	 */
	private static Calendar cal = GregorianCalendar.getInstance();
	private static DateFormat df = DateFormat.getDateInstance();
	private static DateFormat tf = DateFormat.getTimeInstance();

	public static final Border DEFAULT_EMPTY_BORDER = BorderFactory.createEmptyBorder(10, 10, 10, 10);

	private static Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();

	/**
	 * Returns null when the clipboard holds no text or reading it fails.
	 */
	public static String getClipboardString() {
		try {
			if (!cb.isDataFlavorAvailable(DataFlavor.stringFlavor))
				return null;

			return cb.getData(DataFlavor.stringFlavor).toString();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void addClipboardListener(FlavorListener l) {
		cb.addFlavorListener(l);
	}

	public static void removeClipboardListener(FlavorListener l) {
		cb.removeFlavorListener(l);
	}

	public static void setClipboardString(String s) {
		cb.setContents(new StringSelection(s), null);
	}

	/**
	 * Joins the items with newlines and adds none at the end, so ["a","b"] becomes "a\nb". An
	 * empty collection leaves the clipboard unchanged.
	 */
	public static void setClipboardString(Collection<String> list) {
		if (list.size() > 0) {

			StringBuilder sb = new StringBuilder();
			Iterator<String> it = list.iterator();
			while (true) {
				sb.append(it.next());

				if (!it.hasNext())
					break;
				else
					sb.append('\n');
			}

			setClipboardString(sb.toString());
		}
	}

	public static String formatSpeed(double speedInBytes) {
		return formatBytes(speedInBytes) + "/s";

	}

	/**
	 * Uses 1024-based units, so 1536 gives "1.5 KB". Negative values and NaN fall through to "0
	 * B".
	 */
	public static String formatBytes(double bytes) {
		if (bytes < K_BYTE) {
			if (bytes >= 0)
				return dfBytes.format(bytes);
			else
				return dfBytes.format(0);

		} else if (bytes < M_BYTE)
			return dfKBytes.format(bytes / K_BYTE);
		else if (bytes < G_BYTE)
			return dfMBytes.format(bytes / M_BYTE);
		else if (bytes >= G_BYTE)
			return dfGBytes.format(bytes / G_BYTE);
		else
			return dfBytes.format(0);
	}

	/**
	 * Divides the remaining bytes by the average speed into whole seconds. A non-positive speed or
	 * a negative remainder gives the infinity sign. For example, 200 s gives "3:20 min", and 7500
	 * s gives "2:05 h", with the seconds beyond the minute dropped.
	 */
	public static String formatETA(long avgSpeed, long filesize, long bytesFinished) {
		if (avgSpeed <= 0)
			return "\u221E";

		long seconds = (filesize - bytesFinished) / avgSpeed;

		if (seconds < 0)
			return "\u221E";
		else if (seconds < 60)
			return seconds + " s";
		else if (seconds < 3600) {
			long mins = seconds / 60;
			long restSecs = seconds % 60;
			// Exact minutes, such as 120 s, print as "2 min" without seconds.
			if (restSecs > 0) {
				String formattedSecs = "";
				if (restSecs < 10)
					formattedSecs = "0";
				formattedSecs += restSecs;
				return mins + ":" + formattedSecs + " min";
			} else
				return mins + " min";
		} else {
			long hours = seconds / 3600;
			long mins = (seconds % 3600) / 60;
			String formattedMins = "";
			if (mins < 10)
				formattedMins = "0";
			formattedMins += mins;
			return hours + ":" + formattedMins + " h";
		}

	}

	/**
	 * Integer division truncates, so 999 of 1000 gives "99 %".
	 */
	public static String formatPercent(long bytes, long size) {
		if (size <= 0)
			return "0 %";
		else
			return (bytes * 100 / size) + " %";
	}

	public static void centerWindow(Window window) {
		// Centers on the full display size of the default screen.
		DisplayMode d = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		window.setLocation((d.getWidth() - window.getWidth()) / 2, (d.getHeight() - window.getHeight()) / 2);
	}

	/**
	 * Centers within the parent's bounds in screen coordinates. A window larger than its parent
	 * gets a position above or left of the parent's corner.
	 */
	public static void centerWindow(Window window, Window parent) {
		window.setLocation((parent.getWidth() - window.getWidth()) / 2 + parent.getX(),
				(parent.getHeight() - window.getHeight()) / 2 + parent.getY());
	}

	public static String formatDate(long millis) {
		cal.setTimeInMillis(millis);
		return df.format(cal.getTime());
	}

	public static String formatTime(long millis) {
		cal.setTimeInMillis(millis);
		return tf.format(cal.getTime());
	}

	public static String formatDateTime(long millis) {
		cal.setTimeInMillis(millis);
		return df.format(cal.getTime()) + " " + tf.format(cal.getTime());
	}

	public static void openBrowser(Path path) {
		try {
			Desktop.getDesktop().browse(path.toUri());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each view position, finds the model index of the column whose header text matches. The
	 * table model must be a DefaultTableModel, and findColumn gives the first match or -1.
	 */
	public static int[] getColumnPositions(JTable table) {

		int[] columnPos = new int[table.getColumnCount()];
		for (int i = 0; i < table.getColumnCount(); i++) {
			columnPos[i] = ((DefaultTableModel) table.getModel())
					.findColumn(table.getColumnModel().getColumn(i).getHeaderValue().toString());
		}

		return columnPos;
	}

	public static int[] getColumnWidths(JTable table) {
		int[] columnWidth = new int[table.getColumnCount()];

		for (int i = 0; i < table.getColumnCount(); i++)
			columnWidth[i] = table.getColumnModel().getColumn(i).getWidth();

		return columnWidth;
	}

	/**
	 * Processes positions left to right, moving the column for model index colPos[i] into view
	 * slot i, so earlier slots stay fixed. Widths apply only when colPos is given, and columnWidth
	 * needs an entry for every column.
	 */
	public static void setColumnPosAndWidths(JTable table, int[] colPos, int[] columnWidth) {
		if (colPos != null) {
			for (int i = 0; i < colPos.length; i++) {
				int k = table.getColumnModel().getColumnIndex(table.getModel().getColumnName(colPos[i]));
				if (k != i) {
					table.getColumnModel().moveColumn(k, i);
				}
			}

			if (columnWidth != null)
				for (int i = 0; i < table.getColumnCount(); i++)
					table.getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
		}
	}

	public static <E> E getSelectedValue(JComboBox<E> cb) {
		return (E) cb.getSelectedItem();
	}

	/**
	 * Shows the popup only when the event is the platform's popup trigger.
	 */
	public static void showPopup(JPopupMenu popup, MouseEvent e) {
		if (e.isPopupTrigger())
			popup.show(e.getComponent(), e.getX(), e.getY());
	}

	public static void addAll(JComponent comp, JComponent... compAdd) {
		for (int i = 0; i < compAdd.length; i++)
			comp.add(compAdd[i]);
	}

}
