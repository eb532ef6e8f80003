import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Modal dialog that prepares the checked volumes for shrinking, one after the other, each with
 * its progress bar. Once all are prepared it asks whether to shrink the virtual disk(s) now;
 * getCanceled() is false only when the answer is Yes. Cancel, or closing the dialog, aborts.
 */
public class VMWToolsWipeProgress extends JDialog implements Runnable
{
	String[] volumes;
	JProgressBar[] jpbVolumes;
	JPanel jpVolumes = new JPanel(new GridLayout(0, 1, 0, 5));
	JPanel jpButtons = new JPanel();
	JButton jbCancel = new JButton();
	/**
	 * Volatile because the event thread sets it and the preparing thread reads it.
	 */
	volatile boolean canceled = false;

	public VMWToolsWipeProgress(Frame owner, String[] volumes) {
		super(owner, "Prepare to shrink", true);
		// Without this mask, processWindowEvent gets no window events unless a listener is added.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// the preparing thread closes the dialog once it has cleaned up
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Leaves 50 pixels per volume for its label and bar; two volumes give 400 by 200.
		this.setSize(new Dimension(400, 100 + 50 * volumes.length));
		this.setLocationRelativeTo(owner);
		this.volumes = volumes;
		jpVolumes.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jpbVolumes = new JProgressBar[volumes.length];
		for(int i = 0; i < volumes.length; i++) {
			jpbVolumes[i] = new JProgressBar();
			jpbVolumes[i].setStringPainted(true);
			jpVolumes.add(new JLabel(volumes[i]));
			jpVolumes.add(jpbVolumes[i]);
		}
		jbCancel.setText("Cancel");
		jbCancel.addActionListener(new VMWToolsWipeProgress_jbCancel_actionAdapter(this));
		jpButtons.add(jbCancel);
		this.getContentPane().add(jpVolumes, BorderLayout.CENTER);
		this.getContentPane().add(jpButtons, BorderLayout.SOUTH);
	}

	// Preparing starts once the dialog is open; closing it cancels.
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// WINDOW_OPENED comes only on the first show, so one preparing thread runs per dialog.
		if (e.getID() == WindowEvent.WINDOW_OPENED)
			new Thread(this, "VMShrinkPrepare").start();
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			canceled = true;
	}

	void jbCancel_actionPerformed(ActionEvent e) {
		canceled = true;
	}

	public boolean getCanceled() {
		return canceled;
	}

	public void run() {
		// Stops before the next volume once canceled; volumes already filled are not revisited.
		for(int i = 0; i < volumes.length && !canceled; i++)
			prepare(new File(volumes[i]), jpbVolumes[i]);
		// Asks only when no cancel came; answering No or closing the question counts as canceled.
		if (!canceled)
			canceled = JOptionPane.showConfirmDialog(this,
					"The selected volumes are prepared. Shrink the virtual disk(s) now?",
					getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
		// Hiding the modal dialog returns control to whoever showed it, after the worker has
		// finished.
		this.setVisible(false);
	}

	/**
	 * Fills the volume's free space with zeros, in a temporary file on it, until the volume is
	 * full or the user cancels, then deletes the file.
	 */
	void prepare(File volume, JProgressBar bar) {
		// At least 1 so the division below never divides by zero on a full volume.
		long free = Math.max(volume.getUsableSpace(), 1);
		byte[] zeros = new byte[65536];
		long written = 0;
		File fill = null;
		try {
			fill = File.createTempFile("shrink", ".tmp", volume);
			try (FileOutputStream out = new FileOutputStream(fill)) {
				while (!canceled) {
					out.write(zeros);
					written += zeros.length;
					// With 1,048,576 bytes free, eight 65,536-byte writes give 50. The bar keeps
					// values above 100 at 100.
					bar.setValue((int) (written * 100 / free));
				}
			}
		} catch (IOException full) {
			// writing stops when the volume is full
		}
		// The file is null when createTempFile itself failed; otherwise it is removed, full or
		// canceled.
		if (fill != null)
			fill.delete();
	}
}

class VMWToolsWipeProgress_jbCancel_actionAdapter implements ActionListener {
	VMWToolsWipeProgress adaptee;

	VMWToolsWipeProgress_jbCancel_actionAdapter(VMWToolsWipeProgress adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbCancel_actionPerformed(e);
	}
}
