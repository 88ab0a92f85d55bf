import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

//The program binds its ports once a JVM: one flow, in order, with the test playing the audio server
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AudioSwitcher_ControlTest {
	
	//Files that don't end with a newline; cues 0 and 2.5 have no row
	static final String CUES = "0, \"Preset\";\n1, \"Intro\";\n2, song.wav;\n2.5, \"Half\";\n320, \"Bows\";";
	/**
	 * Five numbers a group: the id, then the trim, level, mute and solo flags. The describe
	 * results for groups 1, 2 and 3 bear this out; group 2's 0, 1, 1, 0 shows level and M only.
	 */
	static final String CONFIG = "client.vGroups 1, 1, 1, 1, 1, 2, 0, 1, 1, 0, 3, 0, 0, 0, 0;\nclient.vGroupNames \"Main Mix\" \"Vocals\" \"FX\";";
	
	/**
	 * Fed by the stream installed in startProgram and never cleared, so checks look for text with
	 * contains.
	 */
	static ByteArrayOutputStream console = new ByteArrayOutputStream();		//What the program prints
	/**
	 * Filled by the accepter thread started in test 2; receive takes lines from it in arrival
	 * order.
	 */
	static BlockingQueue<String> received = new LinkedBlockingQueue<String>();	//Lines the program sent to port 7000
	/**
	 * Set once in startProgram and shared by all tests.
	 */
	static JMenu menu;
	static JTable table;
	static JPanel levelsPanel;
	
	@BeforeAll
	static void startProgram() throws Exception {
		
		// Kept so the program's output still reaches the real console as well as the capture.
		PrintStream out = System.out;
		// Each byte goes to both streams; autoflush is on.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				out.write(b);
			}
		}, true));
		
		AudioSwitcher_Control.main(new String[] {"127.0.0.1"});
		
		// get() throws if no frame has this exact title.
		JFrame frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("AudioSwitcher Control")).findFirst().get();
		menu = frame.getJMenuBar().getMenu(0);
		table = find(frame, JTable.class).get(0);
		// The levels tab is index 1 of the first tabbed pane; its viewport holds one container per
		// group.
		JScrollPane levels = (JScrollPane) find(frame, JTabbedPane.class).get(0).getComponentAt(1);
		levelsPanel = (JPanel) levels.getViewport().getView();
		
	}
	
	@Test @Order(1)
	void startShowsServersAndDefaultTabs() throws Exception {
		
		assertEquals(3, menu.getItemCount());
		assertEquals("Local 127.0.0.1", menu.getItem(0).getText());
		assertNull(menu.getItem(1));			//Separator
		assertEquals("Disconnect", menu.getItem(2).getText());
		assertDefaultTabs();
		
	}
	
	@Test @Order(2)
	void choosingServerConnectsAndPings() throws Exception {
		
		//Nothing listening: the choice is cleared, and later actions send nothing
		edt(() -> { menu.getItem(0).doClick(); return null; });
		// Port 7000 is not bound yet, so the connection fails and the item ends up deselected.
		assertFalse(edt(() -> menu.getItem(0).isSelected()));
		
		ServerSocket server = new ServerSocket(7000);
		// Reads one line per connection, the way the program sends. Once accept or the read
		// throws, the thread ends.
		Thread accepter = new Thread(() -> {
			while (true)
			{
				try (Socket socket = server.accept()) {
					String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
					if (line != null)
						received.add(line);
				} catch (Exception e) {
					return;
				}
			}
		});
		// A daemon thread, so it won't keep the JVM alive; server is never closed.
		accepter.setDaemon(true);
		accepter.start();
		// With no connection, this selection sends nothing. If it did, connect's receive("") would
		// meet a cue line before clientAdd and fail.
		edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		
		connect();
		assertTrue(edt(() -> menu.getItem(0).isSelected()));
		// Pings can arrive at any time; receive skips them unless asked for by this prefix.
		assertEquals("clientPing 127.0.0.1", receive("clientPing"));
		
	}
	
	@Test @Order(3)
	void cueListFillsTable() throws Exception {
		
		sendFile("show.clientCues.txt", CUES);
		// Rows grow to the highest cue number, so cue 320 lands in row 319.
		waitFor(() -> table.getRowCount() == 320 && "\"Bows\"".equals(table.getValueAt(319, 1)));
		assertEquals("\"Intro\"", edt(() -> table.getValueAt(0, 1)));
		assertEquals("song.wav", edt(() -> table.getValueAt(1, 1)));
		// Row 2 is cue 3, which the list lacks, so its label is empty.
		assertEquals("", edt(() -> table.getValueAt(2, 1)));
		// Column 0 may hold a number rather than a String, hence valueOf.
		assertEquals("320", edt(() -> String.valueOf(table.getValueAt(319, 0))));
		
	}
	
	@Test @Order(4)
	void configurationBuildsGroups() throws Exception {
		
		//Groups 4 to 400 follow; an update of group 400 that comes while the groups are built is skipped
		String more = "";
		// Appends 397 groups, e.g. id 4 gives ", 4, 0, 1, 0, 0", which shows a level control only.
		for (int id = 4; id <= 400; id++)
			more += ", " + id + ", 0, 1, 0, 0";
		// " 0, 0, 0, 0;" occurs once in CONFIG, at the end of group 3, so the extra groups are
		// inserted before the closing semicolon.
		sendFile("show.clientConfig.txt", CONFIG.replace(" 0, 0, 0, 0;", " 0, 0, 0, 0" + more + ";"));
		// Building has started, so the update sent next arrives while groups are still being
		// added.
		waitFor(() -> levelsPanel.getComponentCount() > 0);
		sendLine("vGroup 400 level -10.0");
		waitFor(() -> levelsPanel.getComponentCount() == 400);
		// Sent after all 400 groups exist, so this one must be applied; group(399) is id 400.
		sendLine("vGroup 400 level -5.0");
		waitFor(() -> dBLabel(group(399)).getText().equals("-5.00 dB"));
		assertEquals("\"Main Mix\" trim level M S", describe(group(0)));
		assertEquals("\"Vocals\" level M", describe(group(1)));
		assertEquals("\"FX\" trim level M S", describe(group(2)));		//All four 0: all four shown
		
	}
	
	@Test @Order(5)
	void cueHistoryIsPrinted() throws Exception {
		
		sendFile("show.AudioSwitcher_Server_Log.txt", "2026/12/12 08:00:00 - (cue 1) \"Intro\"\n");
		// The program prints this marker after the history, so waiting for it covers the whole
		// block.
		waitFor(() -> console.toString().contains("Finished printing"));
		String printed = console.toString();
		int start = printed.indexOf("Printing cue/subcue history"), line = printed.indexOf("(cue 1) \"Intro\"");
		// The whole capture is the failure message.
		assertTrue(start >= 0 && start < line && line < printed.indexOf("Finished printing"), printed);
		
	}
	
	@Test @Order(6)
	void selectingRowFiresCue() throws Exception {
		
		// Row 319 holds cue 320, so the program is expected to send "cue 320".
		edt(() -> { table.setRowSelectionInterval(319, 319); return null; });
		assertEquals("cue 320", receive("cue"));
		// The program clears the selection once the cue is sent.
		assertEquals(-1, (int) edt(() -> table.getSelectedRow()));
		
	}
	
	@Test @Order(7)
	void levelControlsSendChanges() throws Exception {
		
		JSlider slider = find(group(0), JSlider.class).get(0);
		edt(() -> { slider.setValue(700); return null; });
		// The check compares the label with the level that was sent, formatted to two decimals, so
		// it holds whatever the slider-to-dB mapping is.
		String level = receive("vGroup 1 level ");
		assertEquals(String.format("%.2f dB", Double.parseDouble(level.split(" ")[3])), edt(() -> dBLabel(group(0)).getText()));
		
		for (JToggleButton button : find(group(0), JToggleButton.class))
		{
			// Any button not labelled M is taken as solo.
			String control = button.getText().equals("M") ? "mute" : "solo";
			edt(() -> { button.doClick(); return null; });
			// Each click sends 1 when the button turns on and 0 when it turns off.
			assertEquals("vGroup 1 " + control + " 1", receive("vGroup"));
			edt(() -> { button.doClick(); return null; });
			assertEquals("vGroup 1 " + control + " 0", receive("vGroup"));
		}
		
		//Press on the knob's centre, drag 10 pixels up, release
		Component knob = knob(group(0));
		mouse(knob, MouseEvent.MOUSE_PRESSED, 20);
		// Pressing sends the knob's current trim, still 0.0.
		assertEquals("vGroup 1 trim 0.0", receive("vGroup"));
		mouse(knob, MouseEvent.MOUSE_DRAGGED, 10);
		// A 10-pixel upward drag from y 20 to y 10 should send 0.5 / 2.617994 * 20, about 3.8197,
		// within 1e-9.
		assertEquals(0.5 / 2.617994 * 20, Double.parseDouble(receive("vGroup 1 trim ").split(" ")[3]), 1e-9);
		mouse(knob, MouseEvent.MOUSE_RELEASED, 10);
		// The release sends one more trim line; it is drained so later receives start clean.
		receive("vGroup 1 trim ");
		
	}
	
	@Test @Order(8)
	void serverUpdatesControlsWithoutReportingBack() throws Exception {
		
		sendLine("vGroup 1 level -10.0");
		sendLine("vGroup 1 mute 1");
		sendLine("vGroup 3 solo 1");
		sendLine("vGroup 1 trim 6.5");
		JSlider slider = find(group(0), JSlider.class).get(0);
		JToggleButton mute = find(group(0), JToggleButton.class).get(0), solo = find(group(2), JToggleButton.class).get(1);
		// group(2) is id 3, and its second toggle is S; -10 dB should put the slider at 520.
		waitFor(() -> dBLabel(group(0)).getText().equals("-10.00 dB") && slider.getValue() == 520 && mute.isSelected() && solo.isSelected());
		// Read through reflection because the knob's own class declares value and shows no public
		// getter here.
		Field value = knob(group(0)).getClass().getDeclaredField("value");
		value.setAccessible(true);
		waitFor(() -> value.getDouble(knob(group(0))) == 6.5);
		
		//The next line sent is the cue fired now: nothing was reported back
		edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		// receive("") takes the first line that is not a ping. Any echo of the four updates above
		// would arrive first and fail this check.
		assertEquals("cue 1", receive(""));
		
		//The program closes each line's connection once read
		try (Socket socket = new Socket("127.0.0.1", 7001)) {
			socket.getOutputStream().write("2026/12/12 08:00:01 - (cue 2) song.wav\n".getBytes());
			// The timeout makes a connection left open fail the test instead of hanging it; -1
			// means the program closed the stream.
			socket.setSoTimeout(5000);
			assertEquals(-1, socket.getInputStream().read());
		}
		sendLine("2026/12/12 08:00:02 - Error: no cue 9");
		waitFor(() -> console.toString().contains("2026/12/12 08:00:01 - (cue 2) song.wav\n") && console.toString().contains("2026/12/12 08:00:02 - Error: no cue 9\n"));
		
	}
	
	@Test @Order(9)
	void serverDownResetsTabs() throws Exception {
		
		sendLine("2026/12/12 08:00:03 - serverDown");
		// serverDown should restore 300 empty rows, remove every group and deselect the server.
		waitFor(() -> table.getRowCount() == 300 && levelsPanel.getComponentCount() == 0 && !menu.getItem(0).isSelected());
		assertDefaultTabs();
		
	}
	
	@Test @Order(10)
	void disconnectRemovesClientAndResetsTabs() throws Exception {
		
		// The accepter from test 2 still serves port 7000, so reconnecting works.
		connect();
		sendFile("show.clientCues.txt", CUES);
		sendFile("show.clientConfig.txt", CONFIG);
		// Only the three CONFIG groups this time.
		waitFor(() -> table.getRowCount() == 320 && levelsPanel.getComponentCount() == 3);
		
		edt(() -> { menu.getItem(2).doClick(); return null; });
		assertEquals("clientRemove 127.0.0.1", receive("clientRemove"));
		assertFalse(edt(() -> menu.getItem(0).isSelected()));
		assertDefaultTabs();
		
	}
	
	//======//
	//BEGIN HELPERS
	//======//
	
	static void connect() throws Exception {
		
		edt(() -> { menu.getItem(0).doClick(); return null; });
		// clientAdd must be the first line after any pings.
		assertEquals("clientAdd 127.0.0.1", receive(""));
		
	}
	
	static void assertDefaultTabs() throws Exception {
		
		// The asserts run on the event thread. A failure there is rethrown by FutureTask.get as an
		// ExecutionException, so the test still fails.
		edt(() -> {
			assertEquals(300, table.getRowCount());
			for (int row = 0; row < 300; row++)
			{
				// Default rows number 1 to 300 in column 0.
				assertEquals(String.valueOf(row + 1), String.valueOf(table.getValueAt(row, 0)));
				assertEquals("", table.getValueAt(row, 1));
			}
			assertEquals(0, levelsPanel.getComponentCount());
			return null;
		});
		
	}
	
	//Next line the program sent, pings aside unless asked for; it must start with start
	static String receive(String start) throws Exception {
		
		while (true)
		{
			// Each line gets its own 5-second wait; null means nothing came.
			String line = received.poll(5, TimeUnit.SECONDS);
			assertNotNull(line, "nothing sent starting with " + start);
			if (line.startsWith("clientPing") && !start.equals("clientPing"))
				continue;
			assertTrue(line.startsWith(start), "unexpected: " + line);
			return line;
		}
		
	}
	
	static void sendLine(String line) throws Exception {
		
		// One connection per line, closed right after writing.
		try (Socket socket = new Socket("127.0.0.1", 7001)) {
			socket.getOutputStream().write((line + "\n").getBytes());
		}
		
	}
	
	//File name padded to 1024 bytes, then the content
	static void sendFile(String name, String content) throws Exception {
		
		try (Socket socket = new Socket("127.0.0.1", 7002)) {
			// copyOf pads the name with zero bytes to 1024, or cuts a longer name.
			socket.getOutputStream().write(Arrays.copyOf(name.getBytes(), 1024));
			socket.getOutputStream().write(content.getBytes());
		}
		
	}
	
	/**
	 * Polls every 20 ms and fails once 5 seconds have passed.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		
		//The program changes the window off the event thread: a read in mid-change counts as not yet
		Callable<Boolean> settled = () -> {
			try {
				return condition.call();
			} catch (RuntimeException e) {
				return false;
			}
		};
		// Wall-clock deadline, 5 seconds from now.
		long end = System.currentTimeMillis() + 5000;
		while (!edt(settled))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
		
	}
	
	static <T> T edt(Callable<T> task) throws Exception {
		
		FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeAndWait(future);
		// get returns the task's result or throws an ExecutionException wrapping what the task
		// threw. invokeAndWait cannot be called from the event thread itself.
		return future.get();
		
	}
	
	static void mouse(Component knob, int id, int y) throws Exception {
		
		// x 45 with the given y; button 1 held, click count 1.
		edt(() -> { knob.dispatchEvent(new MouseEvent(knob, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 45, y, 1, false, MouseEvent.BUTTON1)); return null; });
		
	}
	
	static Container group(int index) {
		// Groups sit in panel order, so index 0 is id 1.
		return (Container) levelsPanel.getComponent(index);
	}
	
	static JLabel dBLabel(Container group) {
		// The first label is the group name, as describe reads it; the second is the dB readout.
		return find(group, JLabel.class).get(1);
	}
	
	//Trim knob, in the second panel of a group, or null
	static Component knob(Container group) {
		Container trimPanel = (Container) group.getComponent(1);
		// An empty trim panel means the group hides trim.
		return trimPanel.getComponentCount() == 0 ? null : trimPanel.getComponent(0);
	}
	
	//Group name, then the controls shown
	static String describe(Container group) {
		
		String controls = find(group, JLabel.class).get(0).getText();
		if (knob(group) != null)
			controls += " trim";
		if (!find(group, JSlider.class).isEmpty())
			controls += " level";
		for (JToggleButton button : find(group, JToggleButton.class))
			controls += " " + button.getText();
		return controls;
		
	}
	
	static <T> List<T> find(Container parent, Class<T> type) {
		
		List<T> found = new ArrayList<T>();
		// Depth-first in component order; a matching component's own children are not searched.
		for (Component child : parent.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
		
	}
	
} //========// END AudioSwitcher_ControlTest CLASS //========//
