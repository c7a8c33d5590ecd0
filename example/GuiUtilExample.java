/*
 * Lists a folder's entries into a three-column table model on the main thread, then builds and
 * shows the window on the Swing event thread. The popup's two actions use the table's current
 * selection and the folder path fixed at start. The file count in the status bar is read once when
 * the window is built, so it matches the rows loaded before display.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import gui.util.GuiUtil;

/**
 * Example: shows the files of a folder (the first argument, or the current one) with their sizes
 * and dates; right-click copies the selected names or opens the folder.
 * Run: java -cp target/classes example/GuiUtilExample.java [folder]
 */
public class GuiUtilExample {
	public static void main(String[] args) throws IOException {
		// With no argument the working directory is used; making it absolute and normalized gives
		// the title and status label a full path.
		Path dir = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Size", "Modified" }, 0);
		// The stream is closed even on error; an IOException from reading a size or a date ends
		// main before any window appears.
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
			for (Path f : files)
				model.addRow(new Object[] { f.getFileName().toString(), GuiUtil.formatBytes(Files.size(f)),
						GuiUtil.formatDateTime(Files.getLastModifiedTime(f).toMillis()) });
		}
		// Swing components are created and shown on the event dispatch thread; the model is
		// already fully filled when that happens.
		SwingUtilities.invokeLater(() -> show(dir, model));
	}

	private static void show(Path dir, DefaultTableModel model) {
		JTable table = new JTable(model);
		JPopupMenu popup = new JPopupMenu();
		popup.add("Copy names").addActionListener(e -> {
			List<String> names = new ArrayList<>();
			// The selected view rows serve directly as model rows, which holds here because the
			// table has no sorter or filter.
			for (int row : table.getSelectedRows())
				names.add(model.getValueAt(row, 0).toString());
			GuiUtil.setClipboardString(names);
		});
		popup.add("Open folder").addActionListener(e -> GuiUtil.openBrowser(dir));
		// The popup trigger arrives on press on some platforms and on release on others, so both
		// events are passed along and showPopup decides.
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				GuiUtil.showPopup(popup, e);
			}

			public void mouseReleased(MouseEvent e) {
				GuiUtil.showPopup(popup, e);
			}
		});

		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The row count is read once, so the label does not follow later model changes.
		GuiUtil.addAll(bar, new JLabel(model.getRowCount() + " files in " + dir),
				new JLabel("(right-click for the menu)"));

		JFrame frame = new JFrame(dir.toString());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(new JScrollPane(table), BorderLayout.CENTER);
		frame.add(bar, BorderLayout.SOUTH);
		frame.setSize(600, 400);
		// The size is set first because centering uses the window's current size.
		GuiUtil.centerWindow(frame);
		frame.setVisible(true);
	}
}
