import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help dialog of the properties window. It shows the help text of one tab, wrapped and
 * scrollable, and is not modal, so the frame stays usable beside it.
 */
public class VMWToolsHelp extends JDialog
{
	JTextArea jtaHelp = new JTextArea();

	/**
	 * Has no owner and is not modal, so the frame stays usable while it is open.
	 */
	public VMWToolsHelp() {
		jtaHelp.setLineWrap(true);
		jtaHelp.setWrapStyleWord(true);
		jtaHelp.setEditable(false);
		this.getContentPane().add(new JScrollPane(jtaHelp));
		this.setSize(new Dimension(450, 400));
	}

	public void setText(String text) {
		jtaHelp.setText(text);
		// Moves the view back to the top, so each new text opens at its first line.
		jtaHelp.setCaretPosition(0);
	}
}
