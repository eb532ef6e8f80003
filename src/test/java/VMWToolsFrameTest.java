/*
 * Drives the properties window end to end: each test writes a host state file, starts the program
 * through VMWTools.main, finds the showing VMWToolsFrame, works its controls and reads the state
 * file back to see what was applied. A security manager installed once for the class turns
 * System.exit into a SecurityException and records the status, so OK, Cancel and closing can be
 * checked without ending the JVM. After each test the frame and its help dialog are disposed and
 * any tmpfs the test mounted is unmounted.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the properties window as VMWTools starts it, against the host stand-in library and a
 * state file of each test's own (VMHOST_STATE, set in pom.xml).
 */
public class VMWToolsFrameTest
{
	/**
	 * Path.of throws NullPointerException when VMHOST_STATE is unset, so the class then fails to
	 * load.
	 */
	static final Path STATE = Path.of(System.getenv("VMHOST_STATE"));
	static final String HOST = "version=9.8 build 7\ncopyright=Line one\ncopyright=Line two\n"
			+ "device.0=Floppy\ndevice.0.connected=yes\ndevice.1=Disc\ndevice.1.connected=no\n"
			+ "device.3=Stick\ndevice.3.connected=no\ntimesync=off\n";
	/**
	 * Null means no exit has been seen; start resets it, so each assertion sees only its own
	 * test's exit.
	 */
	static Integer exitStatus;
	VMWToolsFrame frame;
	List<File> mounts = new ArrayList<>();

	// OK, Cancel and closing call System.exit: it is recorded and stopped here.
	@BeforeClass
	public static void trapExit() {
		// The empty checkPermission allows every other permission, so only exiting is refused.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {}
			// The exception climbs out of the click that called System.exit, which is what
			// assertThrows catches.
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void releaseExit() {
		System.setSecurityManager(null);
	}

	/**
	 * The state is written before main runs so the frame reads it while starting.
	 */
	void start(String state) throws Exception {
		Files.writeString(STATE, state);
		exitStatus = null;
		VMWTools.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f instanceof VMWToolsFrame)
				frame = (VMWToolsFrame) f;
		assertTrue(frame.isShowing());
	}

	@After
	public void stop() throws Exception {
		frame.shuttingDown = true;
		frame.helpDialog.dispose();
		frame.dispose();
		// Each tmpfs is unmounted even when the test failed, since @After always runs; the exit
		// status of umount is ignored.
		for (File dir : mounts)
			new ProcessBuilder("umount", dir.getPath()).inheritIO().start().waitFor();
	}

	static String state() throws Exception {
		return Files.readString(STATE);
	}

	/**
	 * String.replace changes every occurrence, so each from text is meant to appear once.
	 */
	static void edit(String from, String to) throws Exception {
		Files.writeString(STATE, state().replace(from, to));
	}

	/**
	 * Polls every 100 ms, at most seconds * 10 times (10 seconds gives 100 polls), then checks
	 * once more so a last-moment success still passes.
	 */
	static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void startShowsTitleTabsAndButtons() throws Exception {
		start(HOST);
		// The frame title is the first tab's title followed by " Properties".
		assertEquals(frame.jtpToolsProperties.getTitleAt(0) + " Properties", frame.getTitle());
		assertEquals(4, frame.jtpToolsProperties.getTabCount());
		assertEquals(frame.jcToolsTab, frame.jtpToolsProperties.getComponentAt(0));
		assertEquals("Devices", frame.jtpToolsProperties.getTitleAt(1));
		assertEquals("Shrink", frame.jtpToolsProperties.getTitleAt(2));
		assertEquals("Other", frame.jtpToolsProperties.getTitleAt(3));
		assertTrue(frame.jbOk.isShowing() && frame.jbCancel.isShowing() && frame.jbHelp.isShowing());
		assertTrue(frame.jbApply.isShowing());
		// Apply stays disabled until something is changed.
		assertFalse(frame.jbApply.isEnabled());
	}

	@Test
	public void toolsTabShowsVersionAndCopyrightFromHost() throws Exception {
		start(HOST);
		assertEquals("9.8 build 7", frame.jlVersion.getText());
		List<String> texts = new ArrayList<>();
		for (Component c : frame.jcToolsTab.getComponents())
			if (c instanceof JLabel)
				texts.add(((JLabel) c).getText());
		assertTrue(texts.contains("Line one") && texts.contains("Line two"));
	}

	@Test
	public void linkButtonAsksBrowserForItsAddress() throws Exception {
		start(HOST);
		File log = new File(System.getenv("BROWSER_LOG"));
		// The old log is deleted so readLog returns "" until the browser command writes the new
		// address.
		log.delete();
		frame.jbVMwareLink.doClick();
		waitFor(() -> readLog(log).equals("http://" + frame.jbVMwareLink.getText() + "\n"), 10);
	}

	/**
	 * Any read failure, a missing file included, yields "", so waitFor simply keeps polling.
	 */
	static String readLog(File log) {
		try {
			return Files.readString(log.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void devicesTabAppliesOnlyChangedDevices() throws Exception {
		start(HOST);
		Component[] shown = frame.jpDevices.getComponents();
		assertEquals(3, shown.length);
		assertArrayEquals(new Object[] { frame.jcbDevices[0], frame.jcbDevices[1], frame.jcbDevices[3] }, shown);
		assertEquals("Disc", frame.jcbDevices[1].getText());
		assertTrue(frame.jcbDevices[0].isSelected());
		assertFalse(frame.jcbDevices[1].isSelected() || frame.jcbDevices[3].isSelected());

		// Apply with nothing changed leaves the file as it was.
		frame.jbApply_actionPerformed(null);
		// With no change pending, Apply leaves the file byte for byte as it was.
		assertEquals(HOST, state());

		frame.jcbDevices[1].doClick();
		assertTrue(frame.jbApply.isEnabled());
		// Changed by hand meanwhile: Apply leaves a device it has no change for alone.
		edit("device.3.connected=no", "device.3.connected=yes");
		frame.jbApply.doClick();
		// Replacing every connected=no turns both device 1 (clicked) and device 3 (edited by hand)
		// to yes, so the hand edit survived Apply.
		assertEquals(HOST.replace("connected=no", "connected=yes"), state());
		assertFalse(frame.jbApply.isEnabled());
	}

	@Test
	public void otherTabAppliesTimeSync() throws Exception {
		start(HOST.replace("timesync=off", "timesync=on"));
		assertTrue(frame.jcbTimeSync.isSelected());
		frame.jcbTimeSync.doClick();
		assertTrue(frame.jbApply.isEnabled());
		frame.jbApply.doClick();
		// The tab started with timesync=on; one click unchecks it, so Apply writes off and the
		// file equals HOST again.
		assertEquals(HOST, state());
	}

	@Test
	public void okAppliesThenExits() throws Exception {
		start(HOST);
		frame.jcbDevices[1].doClick();
		assertThrows(SecurityException.class, frame.jbOk::doClick);
		assertEquals(Integer.valueOf(0), exitStatus);
		// The change is in the file, so OK applied before it exited.
		assertTrue(state().contains("device.1.connected=yes"));
	}

	@Test
	public void cancelAndClosingExitWithoutApplying() throws Exception {
		start(HOST);
		frame.jcbDevices[1].doClick();
		frame.jcbTimeSync.doClick();
		assertThrows(SecurityException.class, frame.jbCancel::doClick);
		assertEquals(Integer.valueOf(0), exitStatus);
		// Cleared so the next assertion proves that closing the window itself called exit.
		exitStatus = null;
		assertThrows(SecurityException.class,
				() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertEquals(Integer.valueOf(0), exitStatus);
		assertEquals(HOST, state());
	}

	@Test
	public void refreshShowsHostChangesUnlessAChangeIsPending() throws Exception {
		start(HOST);
		// Adds device 2 and a timesync=on line while the frame runs; the checks that follow must
		// wait for a refresh to show them.
		edit("device.1.connected=no", "device.1.connected=yes\ndevice.2=Tape\ntimesync=on");
		waitFor(() -> frame.jcbDevices[1].isSelected() && frame.jcbTimeSync.isSelected(), 8);
		assertEquals("Tape", frame.jcbDevices[2].getText());
		// After a refresh cycle, each device still has its one listener, a new one too.
		for (int i = 0; i < 4; i++)
			assertEquals(1, frame.jcbDevices[i].getActionListeners().length);

		frame.jcbDevices[0].doClick();
		// Device 0 is still connected=yes in the file, so staying unchecked after six seconds
		// shows that a refresh does not overwrite a pending change.
		Thread.sleep(6000);
		assertFalse(frame.jcbDevices[0].isSelected());
	}

	@Test
	public void helpShowsTheSelectedTabsText() throws Exception {
		start(HOST);
		frame.jtpToolsProperties.setSelectedIndex(2);
		frame.jbHelp.doClick();
		assertTrue(frame.helpDialog.isShowing());
		// The help title is "Help - " followed by the selected tab's title.
		assertEquals("Help - Shrink", frame.helpDialog.getTitle());
		assertEquals(frame.shrinkHelp, frame.helpDialog.jtaHelp.getText());
	}

	@Test
	public void shrinkTabWithoutVolumesShowsMessage() throws Exception {
		start(HOST);
		// HOST has no volume= lines, so the Shrink tab shows the message and never adds the
		// button.
		assertEquals(frame.jcShrinkTab, frame.jtaMessage.getParent());
		assertTrue(frame.jtaMessage.getText().contains("not shrinkable"));
		assertNull(frame.jbShrink.getParent());
	}

	// A small tmpfs of the test's own, so preparing never fills the machine's disk.
	File tmpfs(String name) throws Exception {
		// Kept under target and made absolute, so it can be passed to mount and to the frame as a
		// volume path.
		File dir = new File("target", name).getAbsoluteFile();
		dir.mkdirs();
		// size=1m caps how much preparing can write before the volume is full.
		Process mount = new ProcessBuilder("mount", "-t", "tmpfs", "-o", "size=1m", "tmpfs", dir.getPath())
				.inheritIO().start();
		assertEquals(0, mount.waitFor());
		// Recorded at once so stop unmounts it even if the test fails later.
		mounts.add(dir);
		return dir;
	}

	/**
	 * doClick blocks while the modal dialog it opens is shown, so it runs on its own thread and
	 * the test thread stays free to answer the question.
	 */
	static Thread click(JButton button) {
		Thread clicker = new Thread(button::doClick);
		clicker.start();
		return clicker;
	}

	/** Clicks Prepare to shrink, waits for the question and answers it; returns the dialog. */
	VMWToolsWipeProgress prepareAndAnswer(int option) throws Exception {
		Thread clicker = click(frame.jbShrink);
		JDialog[] question = new JDialog[1];
		// The confirm dialog is recognised as a showing JDialog whose first content component is a
		// JOptionPane; filling can take a while, so up to 30 seconds are allowed.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					question[0] = (JDialog) w;
			return question[0] != null;
		}, 30);
		// The question's owner is the progress dialog, because run passes this to
		// showConfirmDialog.
		VMWToolsWipeProgress progress = (VMWToolsWipeProgress) question[0].getOwner();
		// once its own events on being shown, which reset its value, are through
		Thread.sleep(200);
		// Setting the option pane's value on the event thread closes its dialog just as clicking
		// that button would.
		SwingUtilities.invokeAndWait(
				() -> ((JOptionPane) question[0].getContentPane().getComponent(0)).setValue(option));
		clicker.join(10000);
		assertFalse(clicker.isAlive());
		return progress;
	}

	@Test
	public void preparingFillsEachVolumeAndYesRequestsShrink() throws Exception {
		File[] volumes = { tmpfs("volume1"), tmpfs("volume2") };
		start(HOST + "volume=" + volumes[0] + "\nvolume=" + volumes[1] + "\n");
		for (int i = 0; i < 2; i++) {
			assertEquals(volumes[i].getPath(), frame.jcbPartition[i].getText());
			assertTrue(frame.jcbPartition[i].isSelected());
		}
		VMWToolsWipeProgress progress = prepareAndAnswer(JOptionPane.YES_OPTION);
		for (int i = 0; i < 2; i++) {
			// Writing stops only when the volume is full; with 1 MiB free, 16 blocks of 65536
			// bytes give 100, and any larger value is held at the bar's maximum of 100.
			assertEquals(100, progress.jpbVolumes[i].getValue());
			// Empty again: each fill file was deleted after its volume was full.
			assertEquals(0, volumes[i].list().length);
		}
		assertTrue(state().contains("shrink=requested"));
	}

	@Test
	public void noToShrinkRequestsNothing() throws Exception {
		File volume = tmpfs("volume1");
		start(HOST + "volume=" + volume + "\n");
		// With no volume checked, Prepare to shrink does nothing.
		frame.jcbPartition[0].setSelected(false);
		Thread clicker = click(frame.jbShrink);
		clicker.join(5000);
		assertFalse(clicker.isAlive());

		frame.jcbPartition[0].setSelected(true);
		VMWToolsWipeProgress progress = prepareAndAnswer(JOptionPane.NO_OPTION);
		assertEquals(100, progress.jpbVolumes[0].getValue());
		assertEquals(0, volume.list().length);
		// Answering No leaves canceled true, so no shrink= entry is written.
		assertFalse(state().contains("shrink="));
	}
}
