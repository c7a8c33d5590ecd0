/*
 * JUnit tests that drive GuiUtil through the real AWT toolkit: the system clipboard, the screen
 * size, live Swing components and an external browser whose opened paths are written to a log
 * named by an environment variable. Clipboard tests share the process-wide system clipboard, so
 * contents left by one test are visible to the next. Window and clipboard tests need a display,
 * and the browser test needs that variable set.
 */
package gui.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiUtilTest {
	/** Clipboard contents that offer no text. */
	private static final Transferable NO_TEXT = new Transferable() {
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			throw new UnsupportedFlavorException(flavor);
		}
	};

	private static void putNoText() {
		// A null owner means no lost-ownership callback is registered.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(NO_TEXT, null);
	}

	@Test
	void clipboardText() {
		GuiUtil.setClipboardString("one");
		assertEquals("one", GuiUtil.getClipboardString());
		// Expects the list joined by newlines with no trailing newline.
		GuiUtil.setClipboardString(List.of("a", "b", "c"));
		assertEquals("a\nb\nc", GuiUtil.getClipboardString());
		// Expects an empty list to leave the previous contents in place.
		GuiUtil.setClipboardString(List.of());
		assertEquals("a\nb\nc", GuiUtil.getClipboardString());
		putNoText();
		assertNull(GuiUtil.getClipboardString());
	}

	@Test
	void clipboardListener() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		CountDownLatch told = new CountDownLatch(1);
		FlavorListener l = e -> {
			calls.incrementAndGet();
			told.countDown();
		};
		// Starting from non-text contents makes the following text copy a change of available
		// flavors, which is what a FlavorListener reports.
		putNoText();
		GuiUtil.addClipboardListener(l);
		GuiUtil.setClipboardString("text");
		// Notification is asynchronous, so the test waits up to five seconds rather than checking
		// at once.
		assertTrue(told.await(5, TimeUnit.SECONDS));

		GuiUtil.removeClipboardListener(l);
		// An empty task run with invokeAndWait drains events already queued, so notifications from
		// the first change are counted before the baseline is taken.
		SwingUtilities.invokeAndWait(() -> {});
		int before = calls.get();
		putNoText();
		// The pause and second drain give any late notification time to arrive; after removal the
		// count must stay the same.
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(before, calls.get());
	}

	@Test
	void formatBytesAndSpeed() {
		assertEquals("512 B", GuiUtil.formatBytes(512));
		// Units step by 1024: 1536 / 1024 = 1.5 KB, while values under 1024 show whole bytes and
		// negatives clamp to 0 B.
		assertEquals("1.5 KB", GuiUtil.formatBytes(1536));
		assertEquals("3.0 MB", GuiUtil.formatBytes(3 * GuiUtil.M_BYTE));
		assertEquals("2.0 GB", GuiUtil.formatBytes(2.0 * GuiUtil.G_BYTE));
		assertEquals("0 B", GuiUtil.formatBytes(-5));
		assertEquals("1.5 KB/s", GuiUtil.formatSpeed(1536));
	}

	@Test
	void formatETA() {
		// The expectations read as (second - third) / first seconds: a zero first argument, or a
		// third argument above the second, gives the infinity sign; 50 / 10 = 5 s; 125 s = 2:05
		// min; exactly 120 s drops the seconds; 3725 s = 1:02 h with the seconds dropped.
		assertEquals("\u221E", GuiUtil.formatETA(0, 100, 0));
		assertEquals("\u221E", GuiUtil.formatETA(10, 100, 200));
		assertEquals("5 s", GuiUtil.formatETA(10, 50, 0));
		assertEquals("2:05 min", GuiUtil.formatETA(1, 125, 0));
		assertEquals("2 min", GuiUtil.formatETA(1, 120, 0));
		assertEquals("1:02 h", GuiUtil.formatETA(1, 3725, 0));
	}

	@Test
	void formatPercent() {
		// 999 of 1000 is 99.9 percent, expected as 99, so the value is truncated; a zero total
		// gives 0 instead of failing.
		assertEquals("99 %", GuiUtil.formatPercent(999, 1000));
		assertEquals("0 %", GuiUtil.formatPercent(5, 0));
	}

	@Test
	void formatDateAndTime() {
		long t = 1609599845000L; // 2021-01-02 15:04:05 UTC
		// The expectations match this instant rendered in UTC in US English medium style.
		assertEquals("Jan 2, 2021", GuiUtil.formatDate(t));
		assertEquals("3:04:05 PM", GuiUtil.formatTime(t));
		assertEquals("Jan 2, 2021 3:04:05 PM", GuiUtil.formatDateTime(t));
	}

	@Test
	void centerWindow() {
		JWindow w = new JWindow();
		w.setSize(200, 100);
		GuiUtil.centerWindow(w);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Expects (screen - size) / 2 on each axis, using integer division.
		assertEquals(new Point((screen.width - 200) / 2, (screen.height - 100) / 2), w.getLocation());

		JWindow parent = new JWindow();
		parent.setBounds(100, 50, 400, 300);
		GuiUtil.centerWindow(w, parent);
		// Parent at (100, 50) sized 400 by 300: 100 + (400 - 200) / 2 = 200 and 50 + (300 - 100) /
		// 2 = 150.
		assertEquals(new Point(200, 150), w.getLocation());
	}

	@Test
	void openBrowser(@TempDir Path dir) throws Exception {
		Path page = Files.writeString(dir.resolve("page.html"), "<p>page</p>");
		GuiUtil.openBrowser(page);
		GuiUtil.openBrowser(dir);

		// Path.of throws a NullPointerException if the variable is unset.
		Path log = Path.of(System.getenv("STUB_BROWSER_LOG"));
		List<Path> opened = List.of();
		// Polls up to 100 times at 100 ms, about ten seconds, until two matching entries appear.
		for (int i = 0; i < 100 && opened.size() < 2; i++) {
			Thread.sleep(100);
			if (Files.exists(log))
				opened = Files.readAllLines(log).stream()
						.map(l -> l.startsWith("file:") ? Path.of(URI.create(l)) : Path.of(l))
						.filter(p -> p.startsWith(dir)).collect(Collectors.toList());
		}
		assertTrue(opened.contains(page) && opened.contains(dir), "opened: " + opened);
	}

	@Test
	void columnPositionsAndWidths() {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "A", "B", "C" }, 1);
		JTable table = new JTable(model);
		// Model column A moves to view position 2, giving view order B, C, A; positions are
		// reported as the model index at each view position.
		table.moveColumn(0, 2);
		int[] widths = { 120, 60, 40 };
		for (int i = 0; i < widths.length; i++)
			table.getColumnModel().getColumn(i).setWidth(widths[i]);
		int[] pos = GuiUtil.getColumnPositions(table);
		assertArrayEquals(new int[] { 1, 2, 0 }, pos);
		assertArrayEquals(widths, GuiUtil.getColumnWidths(table));

		JTable fresh = new JTable(model);
		GuiUtil.setColumnPosAndWidths(fresh, pos, widths);
		assertArrayEquals(pos, GuiUtil.getColumnPositions(fresh));
		for (int i = 0; i < widths.length; i++)
			assertEquals(widths[i], fresh.getColumnModel().getColumn(i).getPreferredWidth());

		JTable untouched = new JTable(model);
		// With null positions the order stays at the default, and the widths are not applied
		// either: 75 is JTable's default preferred column width.
		GuiUtil.setColumnPosAndWidths(untouched, null, widths);
		assertArrayEquals(new int[] { 0, 1, 2 }, GuiUtil.getColumnPositions(untouched));
		assertEquals(75, untouched.getColumnModel().getColumn(0).getPreferredWidth());
	}

	@Test
	void getSelectedValue() {
		JComboBox<String> box = new JComboBox<>(new String[] { "a", "b" });
		box.setSelectedIndex(1);
		assertEquals("b", GuiUtil.getSelectedValue(box));
	}

	@Test
	void showPopup() throws Exception {
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		frame.add(panel);
		frame.setSize(200, 200);
		JPopupMenu popup = new JPopupMenu();
		popup.add("item");
		// Runs on the event thread as Swing requires, with the frame showing so the popup has an
		// on-screen owner.
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			// A non-trigger event leaves the popup hidden; a trigger event shows it.
			GuiUtil.showPopup(popup, mouse(panel, false));
			assertFalse(popup.isVisible());
			GuiUtil.showPopup(popup, mouse(panel, true));
			assertTrue(popup.isVisible());
			popup.setVisible(false);
			frame.dispose();
		});
	}

	private static MouseEvent mouse(Component c, boolean popupTrigger) {
		// A press at (10, 10) with no modifiers and one click; the trigger flag also picks the
		// right or left button.
		return new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, popupTrigger,
				popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
	}

	@Test
	void addAll() {
		JPanel panel = new JPanel();
		JLabel a = new JLabel("a");
		JButton b = new JButton("b");
		JLabel c = new JLabel("c");
		GuiUtil.addAll(panel, a, b, c);
		// Expects the components in argument order.
		assertArrayEquals(new Component[] { a, b, c }, panel.getComponents());
	}
}
