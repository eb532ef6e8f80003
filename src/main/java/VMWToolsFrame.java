/*
 * Builds a fixed-size, four-tab properties window whose data all comes from native methods in the
 * "vmhost" library, which is loaded once when the class is first initialized. Device checkboxes
 * and the time-sync checkbox only record edits: each click enables Apply, and Apply (or OK) writes
 * the changed values back through the native setters and disables Apply again. The shrink tab
 * lists the volumes the native side reports, passes the checked ones to a progress dialog, and
 * starts the native shrink unless that dialog reports a cancel. A daemon thread wakes every 5
 * seconds and, on the event thread, re-reads device and time-sync state, but only while Apply is
 * disabled, so the Apply button's enabled flag is the shared marker for unsaved edits. The small
 * adapter classes at the end forward each button's action event to the matching package-private
 * handler on the frame.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class VMWToolsFrame extends JFrame implements Runnable 
{
	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Root container for the four buttons and the tab pane; every child here is placed with
	 * absolute bounds inside the 470x375 frame.
	 */
	vmComponent vmcMainFrame = new vmComponent();
	JTabbedPane jtpToolsProperties = new JTabbedPane();

	JButton jbOk = new JButton();
	JButton jbCancel = new JButton();
	JButton jbApply = new JButton();
	JButton jbHelp = new JButton();

	
	vmComponent jcToolsTab = new vmComponent();
	JLabel jlDescription = new JLabel();
	JLabel jlVersion = new JLabel();
	JButton jbVMwareLink = new JButton();

	vmComponent jcDevicesTab = new vmComponent();
	JLabel jlDeviceInstruction = new JLabel();
	JScrollPane jspDevicesPane = new JScrollPane();
	JPanel jpDevices = new JPanel();
	GridBagLayout gblDevices = new GridBagLayout();
	/**
	 * Always sized NB_REMOVABLE_DVC by jbInit, with a checkbox in every slot even for devices that
	 * have no name, so Apply and the refresh loop can index 0..11 without null checks.
	 */
	JCheckBox[] jcbDevices = null;

	
	vmComponent jcShrinkTab = new vmComponent();
	JTabbedPane jtpPartitions = new JTabbedPane();
	JButton jbShrink = new JButton();
	vmComponent jcSupportedPartitions = new vmComponent();
	/**
	 * Stays null when the native side reports no shrinkable volumes; jbShrink_actionPerformed
	 * returns early on that null.
	 */
	JCheckBox[] jcbPartition = null;
	JScrollPane jspSupportedScrollPane = new JScrollPane();
	JLabel jlPartitionSelect = new JLabel();
	JPanel jpSupported = new JPanel();
	GridBagLayout gblSupported = new GridBagLayout();

	vmComponent jcOtherTab = new vmComponent();
	JPanel jpUnsupported = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jlUnsupported1 = new JLabel();
	JLabel jlUnsupported2 = new JLabel();
	JPanel jpOptions = new JPanel();
	GridBagLayout gblOptions = new GridBagLayout();
	JCheckBox jcbTimeSync = new JCheckBox();
	JTextArea jtaMessage = new JTextArea();

	VMWToolsHelp helpDialog = null;

	/**
	 * Shown by jbHelp_actionPerformed when tab index 0 is selected; the index order follows the
	 * order the tabs are added in jbInit.
	 */
	String toolsHelp = "Introduction\n" +
	"\n" +
	"VMware Tools is a set of small applications that run on your NetWare guest operating system. VMware Tools enhance the functioning of your guest operating system in the virtual machine. These functions include:\n" +
	"·   Drivers -- smooth operations, for example the screen display. \n" +
	"·   Service -- runs in the background of your virtual machine. \n" +
	"·   Properties -- provides a graphical interface for viewing and configuring selected VMware Tools functions. \n" +
	"\n" +
	"VMware Tools Drivers \n" +
	"When you install VMware Tools, system drivers are also installed to enhance mouse and graphics performance. \n" +
	"\n" +
	"VMware Tools Service \n" +
	"The VMware Tools Service enables the following: \n" +
	"Mouse auto ungrab -- this allows the mouse to be released from the virtual machine automatically as it travels across your screen. When this is not enabled, you must press Ctrl-Alt to release the mouse. \n" +
	"Time synchronization -- this automatically synchronizes the guest operating system with the host operating system when the virtual machine is power on. \n" +
	"Drag and drop -- this allows the mouse to drag and drop content within the virtual machine. \n" +
	"\n" +
	"VMware Tools Properties \n" +
	"The VMware Tools Properties are grouped into tabs by function: \n" +
	"VMware Tools tab -- This displays the VMware Tools version level and a direct link to click to get to the VMware web site. \n" +
	"Devices tab -- This connects or disconnects removable devices (such as floppy and CD-ROM drives) to or from your virtual machine. \n" +
	"Shrink tab -- This reduces the amount of space your virtual disk occupies on your host operating system. \n" +
	"Other tab -- This turns on or off the following option: \n" +
	".   Time synchronization between the virtual machine and the host operating system \n" +
	"\n" +
	"Viewing the VMware Tools Properties \n" +
	".   Operating system control panel -- From the Novell start menu, select \n" +
	"Novell > Settings > VMware Tools. \n" +
	"\n" +
	"Running VMware Tools\n" +
	"The VMware Tools service runs in the background after they've been \n" +
	"installed. The VMware Tools drivers are installed during the VMware \n" +
	"Tools installation. ";

	/**
	 * Help text for tab index 1.
	 */
	String devicesHelp = "Devices panel\n" +
	"\n" +
	"Through the Devices tab you can view a list of all removable devices (such as floppy and CD-ROM drives) available to the virtual machine and whether they are connected or disconnected. You can also connect or disconnect any of the listed devices. \n" +
	"\n" +
	"If the box next to a device is selected (checked), the removable device is connected and the virtual machine can access that particular device. \n" +
	"\n" +
	"The state of a device can be changed by clicking the box next to the device name. To verify the change, close and reopen the VMware Tools Properties box and select the Devices tab. The devices check boxes should match your selections. \n" +
	"\n" +
	"When the virtual machine is in windowed mode (not full screen mode), you can connect or disconnect a device through the VMware Workstation window. Select Edit > Removable Devices.";

	/**
	 * Help text for tab index 2.
	 */
	String shrinkHelp = "Shrink panel\n" +
	"\n" +
	"Through the Shrink tab you can prepare your virtual machine to shrink your virtual disk(s). \n" +
	"Shrinking a virtual disk means reducing the size that a virtual hard disk file occupies on the host operating system. Shrinking a virtual disk requires two steps: the first step (the shrink preparation) occurs inside the virtual machine with the help of the VMware Tools, and the second step (the shrink phase) occurs outside the virtual machine. \n" +
	"Note: You can only shrink virtual disks. You cannot shrink raw (physical) disks. \n" +
	"Note:In some circumstances a shrink cannot be performed on the disks. In these cases a message indicates why the shrink is not possible. \n" +
	"When VMware Tools Properties can prepare to shrink your virtual disk(s), it displays a list of volumes under the tab, Supported Volumes. \n" +
	"\n" +
	"VMware Tools is able to prepare these volumes in your virtual disk for shrinking. By default, all supported volumes are prepared for shrinking. If you do not want to shrink some of your volumes, click the box to the left of the volume name.  The shrink phase is more efficient if more volumes are prepared for shrinking.\n" +
	"\n" +
	"To shrink a volume: \n" +
	".   Select the volumes you wish to shrink, then click on the Prepare to shrink button. VMware Tools prepares each selected volume for shrinking, one after the other.\n" +
	"\n" +
	"    A progress bar will be displayed for each volume. You can abort the operation at any time by clicking on the Cancel button.\n" +
	"\n" +
	".   Once all the selected volumes have been prepared, VMware is ready to shrink your virtual disk(s). VMware Tools asks  if you want to shrink your virtual hard disk(s) now. \n" +
	"    If you answer Yes, the virtual machine freezes, and VMware shrinks your virtual hard disk(s). After that, the virtual machine continues to run as if nothing happened. \n" +
	"    If you choose No, this allow you to delay shrinking the virtual disk(s).  You may do so at a later time by using the Shrink tab, or by defragmenting the disk when the virtual machine is powered off. \n" +
	"\n" +
	"To use the Defragment option to shrink a disk, in the VMware Workstation  window, with the virtual machine shutdown, select Edit > Virtual Machine Settings and choose the virtual disk you wish to shrink, then click the Defragment button. ";



	/**
	 * Help text for tab index 3.
	 */
	String otherHelp = "Other panel\n" +
	"\n" +
	"The Other tab lists configurable options available within the virtual machine, and the current state (enabled or disabled). Note that these options are only available when the application is running. \n" +
	"If the box next to an option is selected (has a check in it), the option is enabled. The state of an option can be changed by clicking in the option's box. The currently available option is: \n" +
	"\n" +
	"Time synchronization between the virtual machine and the host operating system -- This option checks if the guest operating system time is lagging behind the host operating system time. If it is, the guest operating system time is bumped to match the host operating system time. \n" +
	"You should only enable this option if you notice that time does not elapse inside your virtual machine as fast as it does in your host operating system. \n";

	// the host's library answers the native functions
	static {
		// Runs before any instance exists, so every native method below is bound before jbInit
		// first calls one.
		System.loadLibrary("vmhost");
	}

	// declaration of native functions
	native int	GetPartitionList(String[] partList, long maxCount);
	/**
	 * Called only from jbShrink_actionPerformed, after the progress dialog has closed without a
	 * cancel.
	 */
	native void	startVMShrink();

	// removable devices and options
	static int		NB_REMOVABLE_DVC = 12;
	/**
	 * Each of these device methods takes an index in 0..NB_REMOVABLE_DVC-1. A null name means
	 * there is no device at that index. Every loop in this class calls RegisterDevices before it
	 * reads the names.
	 */
	native String	GetDeviceName( int index );
	native boolean	GetDeviceEnabled( int index );
	native void		SetDeviceEnabled( int index, boolean value );
	native void		RegisterDevices();
	native boolean	GetSyncTimeOn();
	native boolean	SetSyncTimeOn( boolean value );
	native int		GetCopyright( String[] Lines, long MaxLines );
	native String	GetVersion();

	// threading variables
	Thread deviceUpdateThread;
	/**
	 * Set by each exit path before System.exit, and read by run() both before and after every
	 * sleep.
	 */
	boolean	shuttingDown = false;

	public VMWToolsFrame() {
		// Without this mask, window events would not reach the overridden processWindowEvent
		// unless a listener had been added.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			  // An exception here is only printed, so the constructor still returns, possibly with
			  // a partly built frame and no refresh thread.
			  jbInit();
		} catch(Exception e) {
		    e.printStackTrace();
		}
	}

	// Component initialization
	private void jbInit() throws Exception
	{
		// The help dialog is created once and reused: each Help click only swaps its text and
		// title.
		helpDialog = new VMWToolsHelp();
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(470, 375));
		this.setResizable(false);
		this.setTitle("VMware Tools Properties");
		contentPane.add(vmcMainFrame, BorderLayout.CENTER);
		// The four buttons are 80 px wide and 20 px apart at x = 80, 180, 280 and 380 on one row
		// at y = 310, below the 285 px high tab pane.
		jbOk.setBounds(new Rectangle(80, 310, 80, 30));
		jbOk.setText("OK");
		jbOk.addActionListener(new VMWToolsFrame_jbOk_actionAdapter(this));
		vmcMainFrame.add(jbOk, null);
		jbCancel.setBounds(new Rectangle(180, 310, 80, 30));
		jbCancel.setText("Cancel");
		jbCancel.addActionListener(new VMWToolsFrame_jbCancel_actionAdapter(this));
		vmcMainFrame.add(jbCancel, null);
		jbApply.setBounds(new Rectangle(280, 310, 80, 30));
		jbApply.setEnabled(false);
		jbApply.setText("Apply");
		jbApply.addActionListener(new VMWToolsFrame_jbApply_actionAdapter(this));
		vmcMainFrame.add(jbApply, null);
		jbHelp.setBounds(new Rectangle(380, 310, 80, 30));
		jbHelp.setText("Help");
		jbHelp.addActionListener(new VMWToolsFrame_jbHelp_actionAdapter(this));
		vmcMainFrame.add(jbHelp, null);
		jtpToolsProperties.setBounds(new Rectangle(10, 15, 450, 285));
		vmcMainFrame.add(jtpToolsProperties, null);

		// TOOLS TAB

		jtpToolsProperties.add(jcToolsTab, "VMware Tools");
		jlDescription.setFont(new Font("Dialog", Font.PLAIN, 14));
		jlDescription.setText("VMware Tools for NetWare");
		jlDescription.setBounds(new Rectangle(15, 20, 290, 25));
		jcToolsTab.add(jlDescription, null);
		jlVersion.setFont(new Font("Dialog", Font.PLAIN, 14));
		// The version label is right-aligned in the strip to the right of the description, so the
		// version text ends near the tab's right edge whatever its length.
		jlVersion.setText(GetVersion());
		jlVersion.setBounds(new Rectangle(305, 20, 130, 25));
		jlVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		jcToolsTab.add(jlVersion, null);

		int copySize = 10;
		String[] sCopyright = new String[copySize];
		// The native call fills at most copySize entries and returns how many it filled. Only that
		// many labels are made, 20 px apart from y = 60, so the third line (i = 2) sits at y =
		// 100.
		int linesCount = GetCopyright(sCopyright, copySize);
		for(int i = 0; i < linesCount; i++) {
			JLabel item = new JLabel(sCopyright[i]);
			item.setFont(new Font("Dialog", Font.PLAIN, 14));
			item.setBounds(new Rectangle(15, 60 + i*20, 420, 20));
			jcToolsTab.add(item, null);
		}

		jbVMwareLink.setBounds(new Rectangle(225, 205, 170, 30));
		jbVMwareLink.setText("www.vmware.com");
		jbVMwareLink.addActionListener(new VMWToolsFrame_jbVMwareLink_actionAdapter(this));
		jcToolsTab.add(jbVMwareLink, null);


		// DEVICES TAB

		jtpToolsProperties.add(jcDevicesTab, "Devices");
		jlDeviceInstruction.setText("Check a device to connect it to the virtual machine.");
		jlDeviceInstruction.setBounds(new Rectangle(20, 20, 350, 20));
		jcDevicesTab.add(jlDeviceInstruction, null);
		jspDevicesPane.setBounds(new Rectangle(20, 55, 400, 190));
		jcDevicesTab.add(jspDevicesPane, null);
		jpDevices.setLayout(gblDevices);
		jspDevicesPane.getViewport().add(jpDevices, null);


		// add the Devices CheckBoxes dynamically to the panel
		jcbDevices = new JCheckBox[NB_REMOVABLE_DVC];
		// Called before the first GetDeviceName, as it is before every later read of device state.
		RegisterDevices();
		// A named device gets an enabled checkbox set to its current native state, in grid row i.
		// An unnamed one is disabled and never added to the panel, which is what makes Apply skip
		// it.
		for(int i = 0; i < NB_REMOVABLE_DVC; i++)
		{
			jcbDevices[i] = new JCheckBox();
			// Every checkbox gets the listener, even disabled ones, because the refresh thread may
			// later enable a slot once a name appears there.
			jcbDevices[i].addActionListener(new VMWToolsFrame_jcbDevice_actionAdapter(this));
			String deviceName = GetDeviceName(i);
			if(deviceName != null)
			{
				jcbDevices[i].setText(deviceName);
				jcbDevices[i].setEnabled( true );
				jcbDevices[i].setSelected( GetDeviceEnabled( i ) );

				// grid layout specifications
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.gridx = 0;
				constraints.gridy = i;
				constraints.gridwidth = 4;
				constraints.gridheight = 1;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.ipadx = 200;
				jpDevices.add(jcbDevices[i], constraints);
			}
			else
			{
				jcbDevices[i].setEnabled( false );
			}
		}


		// SHRINK TAB

		jtpToolsProperties.add(jcShrinkTab, "Shrink");

		// get the list of partitions eligible for shrinking
		String[] partList = new String[10];
		// Only the first partCount entries of partList are read, so the count must stay within the
		// 10 slots passed in.
		int partCount = GetPartitionList(partList, 10);

		// if partition list was contructed
		if(partCount > 0) {
			jtpPartitions.setBounds(new Rectangle(10, 10, 420, 190));
			jtpPartitions.add(jcSupportedPartitions, "Supported Volumes");
			jbShrink.setBounds(new Rectangle(135, 215, 170, 30));
			jbShrink.setText("Prepare to shrink");
			jbShrink.addActionListener(new VMWToolsFrame_jbShrink_actionAdapter(this));
			jspSupportedScrollPane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Volumes"));
			jspSupportedScrollPane.setBounds(new Rectangle(10, 50, 400, 110));
			jlPartitionSelect.setText("Select the volumes you wish to prepare for shrinking");
			jlPartitionSelect.setBounds(new Rectangle(10, 10, 395, 15));
			jcShrinkTab.add(jtpPartitions, null);
			jcShrinkTab.add(jbShrink, null);
			jcSupportedPartitions.add(jspSupportedScrollPane, null);
			jcSupportedPartitions.add(jlPartitionSelect, null);
			jspSupportedScrollPane.getViewport().add(jpSupported, null);
			jpSupported.setLayout(gblSupported);

			// add Supported Column Partition CheckBoxes to the panel
			jcbPartition = new JCheckBox[partCount];
			for(int i = 0; i < partCount; i++) {
				jcbPartition[i] = new JCheckBox();

				// grid layout specifications
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.gridx = 0;
				constraints.gridy = i;
				constraints.gridwidth = 4;
				constraints.gridheight = 1;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.ipadx = 200;

				jcbPartition[i].setText(partList[i]);
				// Every listed volume starts checked, so an immediate Prepare to shrink covers all
				// of them.
				jcbPartition[i].setSelected(true);
				jpSupported.add(jcbPartition[i], constraints);
			}
		} else {
			jtaMessage.setText("The shrink feature is not enabled because one of the virtual hard disks of your\n" +
					   "virtual machine is not shrinkable.\n" +
					   "\n" +
					   "This can happen if one of your disk(s) is not a virtual disk or CD-ROM.");
			jtaMessage.setLineWrap(true);
			jtaMessage.setBounds(new Rectangle(10, 10, 430, 200));
			jtaMessage.setAutoscrolls(true);
			jtaMessage.setEditable(false);
			jtaMessage.setEnabled(false);
			// The area is both non-editable and disabled, so the message shows as greyed, fixed
			// text.
			jcShrinkTab.add(jtaMessage, null);
		}

		// OTHER TAB
		jtpToolsProperties.add(jcOtherTab, "Other");
		jpOptions.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Miscellaneous Options"));
		jpOptions.setBounds(new Rectangle(10, 10, 430, 80));
		jpOptions.setLayout(gblOptions);

		jcbTimeSync.setSelected(GetSyncTimeOn());
		jcbTimeSync.addActionListener(new VMWToolsFrame_jcbTimeSync_actionAdapter(this));
		jcOtherTab.add(jpOptions, null);
		GridBagConstraints gbc;

		// One constraints object is reused for all four cells. weightx = 1.0 set here carries over
		// to each of them, and later steps change only anchor and gridwidth.
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// The checkbox goes in the first column, anchored right, so it sits just left of the label
		// text that follows.
		jpOptions.add(jcbTimeSync, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		// REMAINDER ends the first row after the first half of the label text.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		JComponent comp = new JLabel("Time synchronization between the virtual");
		comp.setForeground(jcbTimeSync.getForeground());
		jpOptions.add(comp, gbc);

		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.EAST;
		// The empty label fills the first column of the second row, so the second half of the text
		// lines up under the first half instead of under the checkbox.
		jpOptions.add(new JLabel(""), gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		comp = new JLabel("machine and the host operating system");
		comp.setForeground(jcbTimeSync.getForeground());
		jpOptions.add(comp, gbc);

		// Started last, after every component the refresh touches has been built. As a daemon, the
		// thread does not keep the JVM alive by itself.
		deviceUpdateThread = new Thread(this, "VMDeviceRefresh");
		deviceUpdateThread.setDaemon(true);
		deviceUpdateThread.start();
	}

	// Overriden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) {
		// The default handling runs first. On closing, the flag is then set and the JVM exits
		// without saving any pending edits.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			shuttingDown = true;
			System.exit( 0 );
		}
	}

	// BUTTON ACTIONS

	void jbOk_actionPerformed(ActionEvent e) {
		shuttingDown = true;
		// The same event is passed on so OK writes every pending change exactly as Apply would,
		// before the JVM exits.
		jbApply_actionPerformed(e);
		System.exit( 0 );
	}

	void jbCancel_actionPerformed(ActionEvent e) {
		shuttingDown = true;
		System.exit( 0 );
	}

	void jbApply_actionPerformed(ActionEvent e) {
		// A device is written only if its checkbox is enabled and its state differs from the
		// native value. For example, a connected device left checked causes no SetDeviceEnabled
		// call.
		for(int i = 0; i < NB_REMOVABLE_DVC; ++i)
		{
			if( jcbDevices[i].isEnabled() )
			{
				if( jcbDevices[i].isSelected() != GetDeviceEnabled( i ) )
				{
					SetDeviceEnabled( i, jcbDevices[i].isSelected() );
				}
			}
		}
		RegisterDevices();

		// Time sync is written on every Apply, whether or not it changed, and the boolean the
		// native call returns is not checked.
		SetSyncTimeOn(jcbTimeSync.isSelected());

		// Disabling Apply clears the unsaved-edit marker, which lets the background refresh update
		// the checkboxes again.
		jbApply.setEnabled(false);
	}

	void jbHelp_actionPerformed(ActionEvent e) {
		// The cases follow the order the tabs were added: Tools, Devices, Shrink, Other. Any other
		// index leaves the dialog's previous text and title as they were.
		switch (jtpToolsProperties.getSelectedIndex()) {
			case 0:
				helpDialog.setText( toolsHelp );
				helpDialog.setTitle( "Help - Tools" );
				break;

			case 1:
				helpDialog.setText( devicesHelp );
				helpDialog.setTitle( "Help - Devices" );
				break;

			case 2:
				helpDialog.setText( shrinkHelp );
				helpDialog.setTitle( "Help - Shrink" );
				break;

			case 3:
				helpDialog.setText( otherHelp );
				helpDialog.setTitle( "Help - Other" );
				break;

			default:
				break;
		}

		// toFront brings an already open help dialog forward when Help is clicked again.
		helpDialog.setVisible(true);
		helpDialog.toFront();
	}

	void jbVMwareLink_actionPerformed(ActionEvent e) {
		try {	
			// Starts a separate Java process with its own class path and browser properties,
			// passing the link address as its last argument. The process is not waited on, and its
			// output is not read.
			Runtime.getRuntime().exec("java -envCLASSPATH=$CLASSPATH;sys:\\java\\classes\\viewport.jar;sys:\\java\\njclv2\\lib\\jndi.jar;sys:\\java\\njclv2\\lib\\njclv2.jar;sys:\\ni\\update\\lib\\ni.jar;sys:\\java\\classes\\xerces.jar -Dice.browser.pjava=true -Dice.pilots.html4.scrollButton=left -Dice.pilots.html4.swing.heavy=true -Dice.browser.verbose=false com.novell.application.webbrowser.Browser http://www.vmware.com");

		} catch (IOException ioe) {
			// A failure to start the process is ignored, so the click then has no visible effect.
			;
		}
	}

	/**
	 * Any device click enables Apply, even one that returns the box to its original state. That
	 * keeps the refresh paused until Apply, OK or Cancel is used.
	 */
	void jcbDevice_actionPerformed(ActionEvent e) {
		jbApply.setEnabled(true);
	}

	/**
	 * Same marker as for device clicks: the refresh also stops overwriting the time-sync box until
	 * the edit is applied.
	 */
	void jcbTimeSync_actionPerformed(ActionEvent e) {
		jbApply.setEnabled(true);
	}

	void jbShrink_actionPerformed(ActionEvent e) {

		// make sure partitions have been loaded
		if(jcbPartition == null)
			return;

		// create and load string vector for checked partitions
		Vector<String> partActive = new Vector<>(jcbPartition.length);
		// Checked names are gathered in list order. With three volumes and only the second
		// unchecked, the array built below holds the first and third names.
		for(int i = 0; i < jcbPartition.length; i++) {
			if( jcbPartition[i].isSelected() )
				partActive.addElement(jcbPartition[i].getText());
		}

		// check for empty vector
		if(partActive.size() < 1)
			return;

		// construct native string array to reference selected partitions
		String[] nPartitions = new String[partActive.size()];
		// The progress dialog takes a plain String array, so the Vector is copied into one of
		// exactly the selected size.
		for(int i = 0; i < partActive.size(); i++)
			nPartitions[i] = partActive.elementAt(i);

		VMWToolsWipeProgress dial = new VMWToolsWipeProgress(this, nPartitions);
		
		dial.setVisible(true);
		// The cancel flag is read after setVisible returns and before dispose. The native shrink
		// starts only when the flag is false.
		boolean cancel = dial.getCanceled();
		dial.dispose();
		// Redraws the frame once the dialog has been disposed.
		this.repaint();
		
		if (!cancel)
			startVMShrink();
	}


	public void run() {
		
		// An interrupted sleep is ignored, and the loop simply tests the flag again. Setting
		// shuttingDown is the only way the loop ends.
		while(!shuttingDown) {
			try {
				Thread.sleep(5000);
			} 
			catch (InterruptedException ie)
			{}

			// skip the refresh while there are unapplied changes; the check and the update run
			// together on the event thread, so a click cannot come between them and be undone
			if(!shuttingDown)
			SwingUtilities.invokeLater(() -> {
			// The refresh mirrors the device setup in jbInit, so a device that appears gets
			// enabled and shown, and one that disappears is disabled.
			if (!jbApply.isEnabled())
			{
				RegisterDevices();
				for(int i = 0; i < NB_REMOVABLE_DVC; i++)
				{
					String deviceName = GetDeviceName(i);
					if(deviceName != null)
					{
						// Each refresh of a named device re-adds the checkbox to jpDevices.
						// Re-adding a component that already has this parent keeps a single copy
						// in the panel, and its one action listener was added when it was created.
						jcbDevices[i].setText(deviceName);
						jcbDevices[i].setEnabled( true );
						jcbDevices[i].setSelected( GetDeviceEnabled( i ) );

						// grid layout specifications
						GridBagConstraints constraints = new GridBagConstraints();
						constraints.gridx = 0;
						constraints.gridy = i;
						constraints.gridwidth = 4;
						constraints.gridheight = 1;
						constraints.anchor = GridBagConstraints.WEST;
						constraints.ipadx = 200;
						jpDevices.add(jcbDevices[i], constraints);
					}
					else
					{
						jcbDevices[i].setEnabled( false );
					}
				}
				jpDevices.repaint();
				// Time sync is re-read under the same guard, so an unapplied click on it is never
				// overwritten.
				jcbTimeSync.setSelected(GetSyncTimeOn());
				jcbTimeSync.repaint();
			}
			});
		}
	}
}

/**
 * Forwards OK clicks to the frame it was created with.
 */
class VMWToolsFrame_jbOk_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jbOk_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbOk_actionPerformed(e);
	}
}

/**
 * Forwards Cancel clicks to the frame.
 */
class VMWToolsFrame_jbCancel_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jbCancel_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbCancel_actionPerformed(e);
	}
}

/**
 * Forwards Apply clicks to the frame.
 */
class VMWToolsFrame_jbApply_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jbApply_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbApply_actionPerformed(e);
	}
}

/**
 * Forwards Help clicks to the frame.
 */
class VMWToolsFrame_jbHelp_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jbHelp_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbHelp_actionPerformed(e);
	}
}

/**
 * Forwards link-button clicks to the frame.
 */
class VMWToolsFrame_jbVMwareLink_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jbVMwareLink_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbVMwareLink_actionPerformed(e);
	}
}

/**
 * One instance is attached to each device checkbox, and all of them call the same frame handler.
 */
class VMWToolsFrame_jcbDevice_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jcbDevice_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jcbDevice_actionPerformed(e);
	}
}

/**
 * Forwards time-sync checkbox clicks to the frame.
 */
class VMWToolsFrame_jcbTimeSync_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jcbTimeSync_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jcbTimeSync_actionPerformed(e);
	}
}

/**
 * Attached to the shrink button only when at least one volume is listed.
 */
class VMWToolsFrame_jbShrink_actionAdapter implements ActionListener {
	VMWToolsFrame adaptee;

	VMWToolsFrame_jbShrink_actionAdapter(VMWToolsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jbShrink_actionPerformed(e);
	}
}
