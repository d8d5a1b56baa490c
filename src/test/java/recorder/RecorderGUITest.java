/*
 * Drives the recorder window from the test thread: each test opens a fresh window with
 * RecorderGUI.main, finds its buttons, labels and spinners by type and text, and clicks or answers
 * dialogs on the event thread. Results come later, so the tests poll through RecordingTest.await
 * and awaitDialog. The microphone and speaker follow the system properties stub.microphone and
 * stub.speaker, which must be set before a line opens. Checks are made on the status label, the
 * buttons' enabled state and the untitled WAV file in the temporary directory.
 */
package recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's jobs, in the window that RecorderGUI.main opens, on the sound card stand-in */
public class RecorderGUITest {

	private RecorderGUI gui;
	/**
	 * The file the window records into until the recording is saved or discarded; tests read its
	 * length and existence directly.
	 */
	private final File untitled = new File(System.getProperty("java.io.tmpdir"), "untitled.wav");

	@BeforeClass
	public static void setUp() throws Exception {
		// Pins the clock so that schedules built from now do not cross noon or midnight, and sets
		// the microphone to a one-second tone before any line opens, because the microphone reads
		// the property only when it opens.
		ScheduleTest.pinClock();
		System.setProperty("stub.microphone", RecordingTest.writeTone(File.createTempFile("tone", ".wav"), 1).getPath());
	}

	@Before
	public void open() throws Exception {
		RecorderGUI.main(new String[0]);
		// The lookup runs on the event thread after the events already queued, and it keeps only a
		// visible RecorderGUI, so frames disposed by earlier tests are skipped.
		SwingUtilities.invokeAndWait(() -> {
			for(Frame frame : Frame.getFrames())
				if(frame instanceof RecorderGUI && frame.isVisible())
					gui = (RecorderGUI)frame;
		});
		// one sample of a second in every two seconds
		SwingUtilities.invokeAndWait(() -> {
			spinner(7).setValue(1);
			spinner(9).setValue(1);
		});
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> gui.dispose());
	}

	/** The first component below root of the given type whose text, if it has any, contains text */
	static Component find(Container root, Class type, String text) {
		// Searches depth-first in component order and tests each component before its children, so
		// the first match wins. Only buttons and labels give text, so a non-null text never
		// matches a component of another type.
		for(Component c : root.getComponents()) {
			String t = c instanceof AbstractButton ? ((AbstractButton)c).getText()
				: c instanceof JLabel ? ((JLabel)c).getText() : null;
			if(type.isInstance(c) && (text == null || t != null && t.contains(text)))
				return c;
			if(c instanceof Container) {
				Component found = find((Container)c, type, text);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	private JSpinner spinner(int index) {
		// Indexes count only the JSpinners that share a parent with the first spinner found. i++
		// == index compares before counting, so index 0 is the first spinner, and an index past
		// the last gives null.
		Container times = find(gui, JSpinner.class, null).getParent();
		int i = 0;
		for(Component c : times.getComponents())
			if(c instanceof JSpinner && i++ == index)
				return (JSpinner)c;
		return null;
	}

	private JButton button(String text) {
		return (JButton)find(gui, JButton.class, text);
	}

	private void press(String text) {
		JButton button = button(text);
		// The click is queued on the event thread so that a modal dialog it opens does not hold up
		// the test thread, which must go on to answer that dialog.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	private String status() {
		return ((JLabel)find(gui, JLabel.class, "Status:")).getText();
	}

	private void awaitStatus(String status) throws Exception {
		RecordingTest.await("status " + status, () -> status().contains(status));
	}

	/** Waits for a modal dialog that holds a component of the given type */
	private Component awaitDialog(Class type) throws Exception {
		// Polls every 20 ms for up to 15 s, searching the components of every showing dialog.
		long deadline = System.currentTimeMillis() + 15000;
		while(System.currentTimeMillis() < deadline) {
			for(Window window : Window.getWindows()) {
				Component c = window instanceof JDialog && window.isShowing() ? find((JDialog)window, type, null) : null;
				if(c != null)
					return c;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog with a " + type.getName());
	}

	/** Waits until no dialog shows and the events before now have run */
	private void settle() throws Exception {
		RecordingTest.await("dialogs closed", () -> {
			for(Window window : Window.getWindows())
				if(window instanceof JDialog && window.isShowing())
					return false;
			return true;
		});
		// After no dialog shows, an empty invokeAndWait lets every event queued before it run
		// first, such as the work that follows a dialog's closing.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Closes a window from its title bar */
	private void close(Window window) {
		// Sends WINDOW_CLOSING as the title bar's close box would, so the window's own closing
		// handler decides what happens.
		SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/** Answers the question of New or Exit, and returns the question */
	private String answer(String answer) throws Exception {
		JOptionPane pane = (JOptionPane)awaitDialog(JOptionPane.class);
		JButton button = (JButton)find(pane, JButton.class, answer);
		SwingUtilities.invokeLater(() -> button.doClick());
		// The message is read from the pane object, which still holds it after the click has been
		// queued.
		return pane.getMessage().toString();
	}

	private void recordOneSample() throws Exception {
		press("Record");
		// Waiting for pausing ensures that a sample has been taken before Stop is pressed.
		awaitStatus("Recording - pausing");
		press("Stop");
		awaitStatus("Stopped");
	}

	@Test
	public void opensAndPlansTheSchedule() throws Exception {
		assertEquals("Sample Recorder v0.5", gui.getTitle());
		assertTrue(status().contains("Not started"));
		JLabel plan = (JLabel)find(gui, JLabel.class, "Play Time");
		String before = plan.getText();
		// Setting spinner 9 to 3 must rewrite the plan label, and the new text must still report
		// the file size.
		SwingUtilities.invokeAndWait(() -> spinner(9).setValue(3));
		assertTrue(plan.getText().contains("File Size"));
		assertNotEquals(before, plan.getText());
	}

	@Test
	public void recordsStopsAndPlays() throws Exception {
		press("Record");
		// Two sampling-and-pausing cycles before Stop, so at least two samples are in the file.
		awaitStatus("Recording - sampling");
		awaitStatus("Recording - pausing");
		awaitStatus("Recording - sampling");
		awaitStatus("Recording - pausing");
		press("Stop");
		awaitStatus("Stopped");
		assertTrue(button("Play").isEnabled() && button("New").isEnabled() && !button("Record").isEnabled());
		// Integer division counts the whole samples after the 44-byte header, e.g. (176444 - 44) /
		// 88200 = 2. The equality then rules out a partial sample: 176500 bytes would also give 2
		// but would fail.
		long samples = (untitled.length() - 44) / 88200;
		assertTrue(samples >= 2);
		assertEquals(44 + samples * 88200, untitled.length());

		// Set before Play so the speaker line opens onto a fresh, empty file.
		File speaker = RecordingTest.newSpeaker();
		press("Play");
		awaitStatus("Playing");
		awaitStatus("Stopped");
		byte[] data = RecordingTest.dataOf(untitled);
		// The speaker must receive exactly the recording's data after its header, in order.
		assertArrayEquals(data, RecordingTest.awaitSpeaker(speaker, data.length));
	}

	/** Answers Yes to the question of New, and approves the file in the chooser */
	private JFileChooser saveAs(File file) throws Exception {
		press("New");
		answer("Yes");
		// The chooser appears after Yes. The file is selected and approved on the event thread,
		// and the chooser is returned so its filter can be checked.
		JFileChooser chooser = (JFileChooser)awaitDialog(JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return chooser;
	}

	@Test
	public void newAsksToSaveThenDiscardsOrSaves() throws Exception {
		recordOneSample();
		press("New");
		// No discards the recording: the untitled file is gone and Record is enabled again.
		assertTrue(answer("No").contains("Do you want to save it?"));
		awaitEnabled("Record");
		assertFalse(untitled.exists());

		File folder = Files.createTempDirectory("saved").toFile();
		recordOneSample();
		// A path through a folder that does not exist makes the save fail.
		JFileChooser chooser = saveAs(new File(folder, "no such folder/saved.wav"));
		assertEquals("WAVE sound files", chooser.getFileFilter().getDescription());
		assertTrue(answer("OK").contains("File not saved.  Perhaps you don't have permissions?"));
		settle();
		// the recording that was not saved is kept
		assertFalse(button("Record").isEnabled());
		assertTrue(untitled.exists());

		long length = untitled.length();
		File saved = new File(folder, "saved.wav");
		// A one-byte file already at the target makes the window ask before overwriting. After
		// Yes, the saved file must have the recording's full length and the untitled file must be
		// gone.
		Files.write(saved.toPath(), new byte[1]);
		saveAs(saved);
		assertTrue(answer("Yes").contains("already exists"));
		awaitEnabled("Record");
		assertEquals(length, saved.length());
		assertFalse(untitled.exists());
	}

	@Test
	public void closingFromTheTitleBarKeepsTheRecording() throws Exception {
		recordOneSample();
		press("New");
		// Closing the question from its title bar, instead of answering it, leaves the recording
		// in place, so Record stays disabled.
		close(SwingUtilities.getWindowAncestor(awaitDialog(JOptionPane.class)));
		settle();
		assertFalse(button("Record").isEnabled());

		close(gui);
		// Cancel on the question asked while the main window closes keeps both the window and the
		// recording.
		assertTrue(answer("Cancel").contains("Do you want to save it?"));
		settle();
		assertTrue(gui.isDisplayable() && untitled.exists());
	}

	@Test
	public void stopsAfterASoundError() throws Exception {
		String microphone = System.getProperty("stub.microphone");
		// A missing file makes the microphone fail to open, and the window reports this as another
		// program using sound. The finally block restores the tone for the tests that follow.
		System.setProperty("stub.microphone", new File(untitled.getParent(), "no such file.wav").getPath());
		try {
			press("Record");
			assertTrue(answer("OK").contains("Another program is using sound."));
		}
		finally {
			System.setProperty("stub.microphone", microphone);
		}
		settle();
		// The click runs through invokeAndWait so that the status is read only after the click has
		// run.
		SwingUtilities.invokeAndWait(() -> button("Stop").doClick());
		assertTrue(status().contains("Stopped"));
	}

	private void awaitEnabled(String text) throws Exception {
		// Looks the button up again on each poll.
		RecordingTest.await(text + " enabled", () -> button(text).isEnabled());
	}
}
