/**
 * Starts the properties window.
 */
public class VMWTools
{
	public static void main(String[] args) {
		// Showing the frame starts the AWT event thread, which keeps the program running after
		// main returns.
		new VMWToolsFrame().setVisible(true);
	}
}
