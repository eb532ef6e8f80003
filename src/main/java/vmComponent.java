import javax.swing.JComponent;

/**
 * Container of the frame and of each tab. It has no layout manager: every child is placed with
 * setBounds.
 */
public class vmComponent extends JComponent
{
}
