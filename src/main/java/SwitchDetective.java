import Snmp.SnmpAPI;
import Snmp.SnmpException;
import Snmp.SnmpInt;
import Snmp.SnmpPDU;
import Snmp.SnmpSession;
import Snmp.SnmpString;
import Snmp.SnmpUnsignedInt;
import Snmp.SnmpVar;
import Snmp.SnmpVarBind;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Applet that returns information about a switch.
 * The applet uses SNMP to obtain information
 * about a switch and then presents that information to the user.
 */
public class SwitchDetective extends Applet
	implements Runnable, ActionListener, ItemListener
{
    //
    // Constants
    //

    // Grey color for entry panels
    private static final Color GREYCOLOR = new Color (0xe0e0e0);

    // Identifiers for background threads
    // These values also index activeThreads and size it to four entries.
    private static final int SYSTEM_INFO = 0;
    private static final int PORT_INFO = 1;
    private static final int BRIDGE_INFO = 2;
    private static final int ANIMATION = 3;

    //
    // Class variables
    //

    // Number used to uniquely name threads
    // The counters only make thread names unique; being static, they keep counting across applet
    // restarts in the same VM.
    private static int animationCounter = 1;
    private static int systemInfoCounter = 1;
    private static int bridgeInfoCounter = 1;
    private static int portInfoCounter = 1;

    // Keeps track of active background threads
    private Thread[] activeThreads;

    // Flag to the background thread to abort its current task
    private boolean abortFlag = false;

    // Currently selected port (port 1 through N)
    int portNumber;

    // Currently selected index (module.port, e.g. 1.3, 3.4)
    // This index is used to obtain the bridging information
    String portIndex = "0/0";

    // Task to perform
    int dispatch = 0;

    // Pending moves of the status ball
    int progressMarker;

    //
    // Variables used for communicating with the webviews applet
    //

    // List of names to query for
    static final String[] requestList =
    {
        "sysName",		// Name of the device (name)
	"sysDescr",		// System description
	"sysLocation",		// System location
	"sysContact",		// System contact
	"sysUpTime",		// How long the system has been running

	"c2900InfoAddrCapacity",	// MAC address capacity
	"c2900BandwidthUsageCurrent"	// Current bandwidth usage
    };

    // Hash table mapping a CLI name to a display index
    Hashtable cliValues;

    // Whether or not SNMP is available
    boolean snmpAvail = false;

    //
    // Traffic status indicator
    //

    String[] imageNames =
    {
        "getinfo0.gif",  
        "getinfo1.gif",  
        "getinfo2.gif",  
        "getinfo3.gif",  
        "getinfo4.gif",  
        "getinfo5.gif",  
        "getinfo6.gif",  
        "getinfo7.gif",  
        "getinfo8.gif",  
        "getinfo9.gif",  
        "getinfo10.gif",  
        "getinfo11.gif",  
        "getinfo12.gif",  
        "getinfo13.gif",  
        "getinfo14.gif",  
        "getinfo15.gif",  
        "getinfo16.gif",  
        "getinfo17.gif",  
        "getinfo18.gif"
    };

    Image[] traffic;

    //
    // GUI Components
    //

    Choice InfoTypeSel;
    Label IpAddressTxt;		// Host IP address
    Label StatusTxt;		// Status text

    // System information section
    Panel SysPanel;		// Whole system information section
    Label UpLabel;
    Label UpTxt;
    Label AddrCapLabel;
    Label AddrCapTxt;
    Label BandwidthLabel;
    Label BandwidthTxt;
    Label UnitsLabel;
    Label MacAddrLabel;
    Label FlashAvailLabel;
    Label FlashTotalLabel;
    Label NVRAMBufLabel;
    Label ImageFileLabel;
    Label WebConsoleLabel;
    Label FirmwareLabel;
    Label FirmwareTxt;
    Label WebConsoleTxt;
    Label FlashAvailTxt;
    Label FlashTotalTxt;
    Label NVRAMBufTxt;
    Label ImageFileTxt;

    // Port information section
    Panel PortPanel;		// Whole section
    Label PortSelectLabel;	// "Select a port"
    Panel PortStatusPanel;
    Label PortLabel;
    TextField PortTxt;
    Button MacAddrBtn;
    List MacAddrList;
    Panel PortLabelPanel;
    Label SpeedLabel;
    Label SpeedTxt;
    Label PhysAddrLabel;	// MAC address
    Label PhysAddrTxt;
    Label FullDupLabel;
    Panel PortLabelPanel1;
    Panel PortStatusPanel1;
    Panel PortLabelPanel2;
    Panel PortStatusPanel2;
    Label MBLabel;		// next to SpeedTxt
    Label AdminStatusLabel;
    Label AdminStatusTxt;
    TextField FullDupMode;

    // Global configuration information
    Panel ConfigPanel;
    Label NameLabel;
    Label DescLabel;
    Label LocLabel;
    Label ContactLabel;
    Label NameTxt;
    Label ContactTxt;
    Label LocTxt;
    Label IpAddressLabel;
    Label IpMaskLabel;
    Label DefaultGatewayLabel;
    Label DomainNameLabel;
    Label CDPEnableLabel;
    Label STPEnableLabel;
    Label IpAddrTxt;
    Label IpMaskTxt;
    Label DefaultGateTxt;
    Label DomainNameTxt;
    Label CDPEnableTxt;
    Label STPEnableTxt;
    TextArea DescTxt;

    // Traffic status area
    TrafficAnimator StatusArea;

    //
    // Valuable things
    //

    // SNMP enabling stuff
    SnmpAPI api;
    String ipAddress;
    SnmpSession session;

    // List of buttons and labels indicating port status (for ports 1 through N)
    Button[] portStatusArray;
    Label[] portLabelArray;
    Vector ifIndexVector;

    // List of port numbers, indexed by the port number used by webviews
    // (which counts from 1 to N through all 3 logical modules).
    // Each element in this vector is a module.port number combo, e.g. "1.3".
    // In other words, element #3 in the vector contains the module.port
    // number for port 3 in the webviews list.
    Vector modulePortVector;

    // Logical containers for the port labels and their switch status display
    // for each of 3 modules in the switch
    Panel[] portLabelPanels = new Panel[3];
    Panel[] portStatusPanels = new Panel[3];

    public void init()
    {
	// Enable local layout manager
	setLayout(null);
	setSize(500,360);
	setBackground(new Color(0x6AC2E3));

	// These item strings must match the ones compared in itemStateChanged.
	InfoTypeSel = new Choice();
	InfoTypeSel.addItem("Config Information");
	InfoTypeSel.addItem("System Information");
	InfoTypeSel.addItem("Port Information");
	add(InfoTypeSel);
	InfoTypeSel.setBounds(328, 12, 164, 24);
	InfoTypeSel.setForeground(new Color (0x000000));
	InfoTypeSel.setBackground(GREYCOLOR);

	// IP address of switch
	IpAddressTxt = new Label("", Label.RIGHT);
	IpAddressTxt.setBounds(210, 12, 108, 24);
	IpAddressTxt.setFont(new Font("Dialog", Font.BOLD, 12));
	add(IpAddressTxt);

	// Status text
	StatusTxt = new Label("");
	StatusTxt.setBounds(140, 12, 68, 24);
	StatusTxt.setFont(new Font("Dialog", Font.PLAIN, 12));
	add(StatusTxt);

	//
	// System information panel
	//

	SysPanel = new Panel();
	SysPanel.setLayout(null);
	SysPanel.setVisible(false);
	// The three info panels share the same bounds. Only the one matching the Choice selection is
	// visible, and ConfigPanel starts visible as the first item.
	SysPanel.setBounds(0, 48, 500, 312);
	add(SysPanel);

	UpLabel = new Label("System up since:", Label.RIGHT);
	UpLabel.setBounds(4, 36, 172, 16);
	UpLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(UpLabel);

	UpTxt = new Label("");
	UpTxt.setBounds(192, 36, 300, 16);
	SysPanel.add(UpTxt);

	AddrCapLabel = new Label("Address capacity:", Label.RIGHT);
	AddrCapLabel.setBounds(4, 232, 172, 16);
	AddrCapLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(AddrCapLabel);

	AddrCapTxt = new Label("");
	AddrCapTxt.setBounds(192, 232, 48, 16);
	SysPanel.add(AddrCapTxt);

	BandwidthLabel = new Label("Bandwidth in use:", Label.RIGHT);
	BandwidthLabel.setBounds(4, 260, 172, 16);
	BandwidthLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(BandwidthLabel);

	BandwidthTxt = new Label("");
	BandwidthTxt.setBounds(192, 260, 48, 16);
	SysPanel.add(BandwidthTxt);

	UnitsLabel = new Label("megabits per second");
	UnitsLabel.setBounds(244, 260, 168, 16);
	UnitsLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	SysPanel.add(UnitsLabel);

	MacAddrLabel = new Label("MAC addresses maximum");
	MacAddrLabel.setBounds(244, 232, 168, 16);
	MacAddrLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	SysPanel.add(MacAddrLabel);

	FlashAvailLabel = new Label("Flash space (available):", Label.RIGHT);
	FlashAvailLabel.setBounds(4, 204, 172, 16);
	FlashAvailLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(FlashAvailLabel);

	FlashTotalLabel = new Label("Flash space (total):", Label.RIGHT);
	FlashTotalLabel.setBounds(4, 176, 172, 16);
	FlashTotalLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(FlashTotalLabel);

	NVRAMBufLabel = new Label("NVRAM buffer size:", Label.RIGHT);
	NVRAMBufLabel.setBounds(4, 148, 172, 16);
	NVRAMBufLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(NVRAMBufLabel);

	ImageFileLabel = new Label("IOS Image filename:", Label.RIGHT);
	ImageFileLabel.setBounds(4, 120, 172, 16);
	ImageFileLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(ImageFileLabel);

	WebConsoleLabel = new Label("Switch Manager Release:", Label.RIGHT);
	WebConsoleLabel.setBounds(4, 92, 172, 16);
	WebConsoleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(WebConsoleLabel);

	FirmwareLabel = new Label("IOS Release:", Label.RIGHT);
	FirmwareLabel.setBounds(4, 64, 172, 16);
	FirmwareLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	SysPanel.add(FirmwareLabel);

	FirmwareTxt = new Label("");
	FirmwareTxt.setBounds(192, 64, 252, 16);
	SysPanel.add(FirmwareTxt);

	WebConsoleTxt = new Label("");
	WebConsoleTxt.setBounds(192, 92, 252, 16);
	SysPanel.add(WebConsoleTxt);

	FlashAvailTxt = new Label("");
	FlashAvailTxt.setBounds(192, 204, 144, 16);
	SysPanel.add(FlashAvailTxt);

	FlashTotalTxt = new Label("");
	FlashTotalTxt.setBounds(192, 176, 144, 16);
	SysPanel.add(FlashTotalTxt);

	NVRAMBufTxt = new Label("");
	NVRAMBufTxt.setBounds(192, 148, 204, 16);
	SysPanel.add(NVRAMBufTxt);

	ImageFileTxt = new Label("");
	ImageFileTxt.setBounds(192, 120, 288, 16);
	SysPanel.add(ImageFileTxt);

	//
	// Port information panel
	//

	PortPanel = new Panel();
	PortPanel.setLayout(null);
	PortPanel.setVisible(false);
	PortPanel.setBounds(0, 48, 500, 312);
	add(PortPanel);

	PortSelectLabel = new Label("Select a port:", Label.CENTER);
	PortSelectLabel.setBounds(84, 24, 108, 24);
	PortSelectLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
	PortPanel.add(PortSelectLabel);

	PortStatusPanel = new Panel();
	PortStatusPanel.setLayout(null);
	PortStatusPanel.setBounds(0, 72, 500, 12);
	PortPanel.add(PortStatusPanel);

	PortLabel = new Label("Port:", Label.RIGHT);
	PortLabel.setBounds(72, 144, 48, 24);
	PortLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	PortPanel.add(PortLabel);

	PortTxt = new TextField();
	PortTxt.setEditable(false);
	PortTxt.setBounds(132, 142, 72, 28);
	PortTxt.setBackground(GREYCOLOR);
	PortPanel.add(PortTxt);

	MacAddrBtn = new Button();
	MacAddrBtn.setActionCommand("button");
	MacAddrBtn.setLabel("List learned addresses");
	MacAddrBtn.setBounds(276, 108, 168, 24);
	MacAddrBtn.setFont(new Font("Dialog", Font.BOLD, 12));
	MacAddrBtn.setBackground(new Color(0xc0c0c0));
	PortPanel.add(MacAddrBtn);

	MacAddrList = new List(0, false);
	PortPanel.add(MacAddrList);
	MacAddrList.setBounds(276, 144, 168, 132);
	MacAddrList.setBackground(GREYCOLOR);

	PortLabelPanel = new Panel();
	PortLabelPanel.setLayout(null);
	PortLabelPanel.setBounds(0, 60, 500, 12);
	PortPanel.add(PortLabelPanel);

	SpeedLabel = new Label(" Speed:", Label.RIGHT);
	SpeedLabel.setBounds(48, 216, 60, 24);
	SpeedLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	PortPanel.add(SpeedLabel);

	SpeedTxt = new Label("", Label.RIGHT);
	SpeedTxt.setBounds(132, 216, 48, 24);
	PortPanel.add(SpeedTxt);

	PhysAddrLabel = new Label("MAC address:", Label.RIGHT);
	PhysAddrLabel.setBounds(12, 108, 120, 24);
	PhysAddrLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	PortPanel.add(PhysAddrLabel);

	PhysAddrTxt = new Label("");
	PhysAddrTxt.setBounds(140, 108, 128, 24);
	PortPanel.add(PhysAddrTxt);

	FullDupLabel = new Label("Full duplex");
	FullDupLabel.setBounds(120, 180, 84, 24);
	FullDupLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	PortPanel.add(FullDupLabel);

	PortLabelPanel1 = new Panel();
	PortLabelPanel1.setLayout(null);
	PortLabelPanel1.setBounds(216, 24, 128, 12);
	PortPanel.add(PortLabelPanel1);
	PortStatusPanel1 = new Panel();
	PortStatusPanel1.setLayout(null);
	PortStatusPanel1.setBounds(216, 36, 128, 12);
	PortPanel.add(PortStatusPanel1);

	PortLabelPanel2 = new Panel();
	PortLabelPanel2.setLayout(null);
	PortLabelPanel2.setBounds(372, 24, 128, 12);
	PortPanel.add(PortLabelPanel2);
	PortStatusPanel2 = new Panel();
	PortStatusPanel2.setLayout(null);
	PortStatusPanel2.setBounds(372, 36, 128, 12);
	PortPanel.add(PortStatusPanel2);

	MBLabel = new Label("MB");
	MBLabel.setBounds(192, 216, 36, 24);
	MBLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	PortPanel.add(MBLabel);

	AdminStatusLabel = new Label("Admin status:", Label.RIGHT);
	AdminStatusLabel.setBounds(36, 246, 112, 24);
	AdminStatusLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	PortPanel.add(AdminStatusLabel);

	AdminStatusTxt = new Label("");
	AdminStatusTxt.setBounds(168, 246, 84, 24);
	PortPanel.add(AdminStatusTxt);

	FullDupMode = new TextField();
	FullDupMode.setEditable(false);
	FullDupMode.setBounds(96, 183, 14, 18);
	FullDupMode.setFont(new Font("Symbol", Font.BOLD, 14));
	FullDupMode.setBackground(GREYCOLOR);
	PortPanel.add(FullDupMode);
	FullDupMode.setEnabled(false);

	//
	// Configuration status panel
	//

	ConfigPanel = new Panel();
	ConfigPanel.setLayout(null);
	ConfigPanel.setBounds(0, 48, 500, 312);
	add(ConfigPanel);

	NameLabel = new Label("Name:", Label.RIGHT);
	NameLabel.setBounds(4, 16, 124, 16);
	NameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(NameLabel);

	DescLabel = new Label("Description:", Label.RIGHT);
	DescLabel.setBounds(4, 44, 124, 16);
	DescLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(DescLabel);

	LocLabel = new Label("Location:", Label.RIGHT);
	LocLabel.setBounds(4, 120, 124, 16);
	LocLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(LocLabel);

	ContactLabel = new Label("Contact:", Label.RIGHT);
	ContactLabel.setBounds(4, 148, 124, 16);
	ContactLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(ContactLabel);

	NameTxt = new Label("");
	NameTxt.setBounds(144, 16, 276, 16);
	ConfigPanel.add(NameTxt);

	ContactTxt = new Label("");
	ContactTxt.setBounds(144, 148, 276, 16);
	ConfigPanel.add(ContactTxt);

	LocTxt = new Label("");
	LocTxt.setBounds(144, 120, 276, 16);
	ConfigPanel.add(LocTxt);

	IpAddressLabel = new Label("Member IP address:", Label.RIGHT);
	IpAddressLabel.setBounds(4, 176, 124, 16);
	IpAddressLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(IpAddressLabel);

	IpMaskLabel = new Label("Mask:", Label.RIGHT);
	IpMaskLabel.setBounds(264, 176, 48, 16);
	IpMaskLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(IpMaskLabel);

	DefaultGatewayLabel = new Label("Default gateway:", Label.RIGHT);
	DefaultGatewayLabel.setBounds(4, 204, 124, 16);
	DefaultGatewayLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(DefaultGatewayLabel);

	DomainNameLabel = new Label("Domain name:", Label.RIGHT);
	DomainNameLabel.setBounds(4, 232, 124, 16);
	DomainNameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(DomainNameLabel);

	CDPEnableLabel = new Label("CDP:", Label.RIGHT);
	CDPEnableLabel.setBounds(48, 260, 78, 16);
	CDPEnableLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(CDPEnableLabel);

	STPEnableLabel = new Label("STP:", Label.RIGHT);
	STPEnableLabel.setBounds(240, 260, 72, 16);
	STPEnableLabel.setFont(new Font("Dialog", Font.BOLD, 12));
	ConfigPanel.add(STPEnableLabel);

	IpAddrTxt = new Label("");
	IpAddrTxt.setBounds(144, 176, 108, 16);
	ConfigPanel.add(IpAddrTxt);

	IpMaskTxt = new Label("");
	IpMaskTxt.setBounds(336, 176, 108, 16);
	ConfigPanel.add(IpMaskTxt);

	DefaultGateTxt = new Label("");
	DefaultGateTxt.setBounds(144, 204, 144, 16);
	ConfigPanel.add(DefaultGateTxt);

	DomainNameTxt = new Label("");
	DomainNameTxt.setBounds(144, 232, 144, 16);
	ConfigPanel.add(DomainNameTxt);

	CDPEnableTxt = new Label("");
	CDPEnableTxt.setBounds(144, 260, 96, 16);
	ConfigPanel.add(CDPEnableTxt);

	STPEnableTxt = new Label("");
	STPEnableTxt.setBounds(336, 260, 108, 16);
	ConfigPanel.add(STPEnableTxt);

	DescTxt = new TextArea();
	DescTxt.setEditable(false);
	DescTxt.setBounds(144, 44, 348, 68);
	DescTxt.setBackground(new Color(0xf0f0f0));
	ConfigPanel.add(DescTxt);

	// Register callbacks for the info selector
	// and the MAC address button
	InfoTypeSel.addItemListener(this);
	MacAddrBtn.addActionListener(this);

	// Get the IP address of the host to get info about
	ipAddress = getParameter("ipaddress");
	// Without an "ipaddress" parameter, the host that served the page is used. The same address is
	// used for images, SNMP and HTTP queries.
	if (ipAddress == null)
	    ipAddress = getDocumentBase().getHost();
	IpAddressTxt.setText(ipAddress);

	// Save the logical group panels for the port labels and status boxes
	portLabelPanels[0] = PortLabelPanel;
	portLabelPanels[1] = PortLabelPanel1;
	portLabelPanels[2] = PortLabelPanel2;

	portStatusPanels[0] = PortStatusPanel;
	portStatusPanels[1] = PortStatusPanel1;
	portStatusPanels[2] = PortStatusPanel2;

	// Initialize translations from CLI names to display indices
	cliValues = new Hashtable();
	// Each index selects an entry of targetArray in reportInfoSet, so the two lists must keep the
	// same order. Example: "IP mask" maps to 11, which is IpMaskTxt.
	cliValues.put("Default gateway", new Integer(0));
	cliValues.put("Domain name", new Integer(1));
	cliValues.put("CDP state", new Integer(2));
	cliValues.put("STP state", new Integer(3));
	cliValues.put("Firmware version", new Integer(4));
	cliValues.put("WebConsole version", new Integer(5));
	cliValues.put("Image filename", new Integer(6));
	cliValues.put("NVRAM buffer size", new Integer(7));
	cliValues.put("Flash total", new Integer(8));
	cliValues.put("Flash available", new Integer(9));
	cliValues.put("IP address", new Integer(10));
	cliValues.put("IP mask", new Integer(11));

	// Reset all the threads
	activeThreads = new Thread[4];
	for (int i = 0; i < 4; i++)
	    activeThreads[i] = null;

	traffic = new Image[imageNames.length];
	for (int i = 0; i < imageNames.length; i++)
	{
	    URL url = null;

	    // Attempt to get the URL for the image in question.
	    try
	    {
		url = new URL (new StringBuffer ("http://")
			.append (ipAddress)
			.append ("/")
			.append (imageNames[i])
			.toString());
	    }
	    catch (MalformedURLException e) { traffic[i] = null; continue; }

	    // Record the image if we got a URL
	    traffic[i] = getImage (url);
	}

	// Put in a traffic status area
	StatusArea = new TrafficAnimator (traffic);
	StatusArea.setBounds(6, 6, 128, 32);
	add(StatusArea);
     }

    // Applet startup
    // Here we fire off the animator and the actual thread to read info
    // about the switch.
    public void start()
    {
	try
	{
	    // The animator is started first and given 100 ms so it can move the ball while the system
	    // query runs.
	    StatusArea.zero();

	    // Fire up the animator
	    dispatch = ANIMATION;
	    activeThreads[ANIMATION] = new Thread
	    (
		this,
		"SwitchDetective-Animation-" + animationCounter++
	    );
	    activeThreads[ANIMATION].start();

	    // Give the animator a moment to start
	    try { Thread.sleep (100); } catch (InterruptedException e) { }

	    // Fire up the SystemInfo thread
	    dispatch = SYSTEM_INFO;
	    activeThreads[SYSTEM_INFO] = new Thread
	    (
		this,
		"SwitchDetective-SystemInfo-" + systemInfoCounter++
	    );
	    activeThreads[SYSTEM_INFO].start();

	    // Clear the graph widget
	    informGraphPort ("");
	}
	catch (Exception e)
	{
	    // Any failure while starting tears everything down again.
	    stop();
	}
    }

    // Applet teardown
    public void destroy()
    {
    }
    public void stop()
    {
	// Destroy each active background thread
	for (int i = 0; i < 4; i++)
	{
	    if (activeThreads[i] != null)
	    {
		// Each slot is cleared so a later start() or click sees no running thread.
		activeThreads[i].stop();
		activeThreads[i] = null;
	    }
	}

	// If we have an active SNMP session, close it.
	if (session != null)
	{
	    session.close();
	    session = null;
	}

	// If we have an active SNMP API, shut it down.
	if (api != null)
	{
	    api.stop();
	    api = null;
	}
    }

    // Determines which thread this caller is
    private int determineThreadCode()
    {
	int i;
	Thread thread;
	thread = Thread.currentThread();
	// Threads are found by identity. Each slot is assigned before its thread is started, so a new
	// thread always finds itself. If stop() has cleared the slot, the thread is treated as
	// SYSTEM_INFO.
	for (i = 0; i < activeThreads.length; i++)
	{
	    if (activeThreads[i] == thread)
		return i;
	}
	return SYSTEM_INFO;
    }

    // Thread functionality
    public void run()
    {
	int threadCode;

	try
	{
	    // Make sure we know what task we're doing
	    threadCode = determineThreadCode();

	    // ANIMATION
	    if (threadCode == ANIMATION)
	    {
		// The animation loop never returns on its own; only stop() ends it.
		while (true)
		{
		    try
		    {
			// This delay controls how fast the progress
			// indicator appears to move
			Thread.sleep (50);
			checkProgress();
		    }
		    catch (InterruptedException e)
		    {
			continue;
		    }
		}
	    }

	    // Other actions
	    else
	    {
		// Set up the status label
		Font fpln = new Font ("Dialog", Font.PLAIN, 12);
		Font fitl = new Font ("Dialog", Font.ITALIC, 12);
		StatusTxt.setFont (fitl);
		StatusTxt.setText ("Working...");

		// Clear the status indicator
		StatusArea.zero();

		// A task that fails still reaches the status update and frees its slot below.
		try
		{
		switch (threadCode)
		{
		    case SYSTEM_INFO:
			snmpAvail = getInformation();
			break;
		    case PORT_INFO:
			// Port and bridge queries run only after the system query set snmpAvail. Until then a
			// click only updates the status text.
			if (snmpAvail)
			    getPortInformation (portNumber);
			break;
		    case BRIDGE_INFO:
			if (snmpAvail)
			{
			    System.out.println ("getLearnedAddresses");
			    getLearnedAddresses (portIndex);
			}
			break;
		}
		}
		catch (RuntimeException e)
		{
		    e.printStackTrace();
		}

		// Assuming everything went okay, set up STATUS.
		if (snmpAvail)
		{
		    StatusTxt.setFont (fpln);
		    StatusTxt.setText ("Ready");
		}
		else
		{
		    Font fbld = new Font ("Dialog", Font.BOLD, 12);
		    StatusTxt.setFont (fbld);
		    StatusTxt.setText ("No SNMP");
		}

		// Stop the status indicator from animating so much
		try { Thread.sleep (100); } catch (InterruptedException e) { }
		StatusArea.zero();

		// Gracefully shut ourselves down
		activeThreads[threadCode] = null;
		System.gc();
	    }
	}
	catch (Error e)
	{
	    throw e;
	}
    }

    // Called when a button is pressed
    // The actual work is done on a background thread.
    public void actionPerformed(ActionEvent event)
    {
	String portKey;
	int slotNum;
	int portNum;
	Font font;

	// Don't do nothin' if we're busy...
	if (activeThreads[SYSTEM_INFO] != null || activeThreads[PORT_INFO] != null)
	    return;

	if (event.getSource() == MacAddrBtn)
	{
	    if (activeThreads[BRIDGE_INFO] != null)
		return;

	    // Clear the former list of addresses
	    MacAddrList.removeAll();

	    // Get a list of all the learned addresses
	    try
	    {
		// Figure out which port they want info on
		String str = PortTxt.getText();
		// PortTxt holds an interface name such as "Fa0/12": char 2 is the slot and chars from 4 on
		// are the port, giving slot 0, port 12. Text of another shape throws, and the catch below
		// then starts no thread.
		slotNum = Integer.parseInt (str.substring (2, 3));
		portNum = Integer.parseInt (str.substring (4));
		portNumber = computePortNum (slotNum, portNum);
		portIndex = new StringBuffer()
			.append (slotNum)
			.append (".")
			.append (portNum)
			.toString();

		// Fire up the thread to do this work, with no abort left over from the last one
		abortFlag = false;
		dispatch = BRIDGE_INFO;
		activeThreads[BRIDGE_INFO] = new Thread
		(
		    this,
		    "SwitchDetective-BridgeInfo-" + bridgeInfoCounter++
		);
		activeThreads[BRIDGE_INFO].start();
	    }
	    catch (Exception e)
	    {
	    }
	    return;
	}

	// Look to see if any of the port selection buttons
	// are responsible for this action.
	for (int i = 1; i <= portStatusArray.length; i++)
	{
	    if (event.getSource() == portStatusArray[i - 1])
	    {
		// If the bridge thread is running, we need to abort it.
		if (activeThreads[BRIDGE_INFO] != null)
		{
		    abortFlag = true;
		}

		// Figure out what logical port this is in a logical module
		// 
		// The modulePortVector element holds a module.port number:
		//
		// 1   2   3   4   ... N
		//                         maps into
		// 1.1 1.2 1.3 2.1 ... M.P
		//
		portKey = (String) modulePortVector.elementAt (i - 1);
		// The key has the form "m.p", for example "2.4" gives module 2, port 4.
		slotNum = Integer.parseInt (portKey.substring (0, 1));
		portNum = Integer.parseInt (portKey.substring (2));

		// Set this label to bold, and set the old one back
		font = new Font ("TimesRoman", Font.BOLD, 12);
		// portNumber 0 means nothing is selected yet. Otherwise the previous label goes back to
		// the plain 10-point font it was created with.
		if (portNumber != 0)
		{
		    font = new Font ("TimesRoman", Font.PLAIN, 10);
		    portLabelArray[portNumber - 1].setFont (font);
		}
		font = new Font ("TimesRoman", Font.BOLD, 12);
		portLabelArray[i - 1].setFont (font);

		// Clear the former list of addresses
		MacAddrList.removeAll();

		// Make a record of which port is selected
		portNumber = i;

		// Fire up the thread to go get this port information
		dispatch = PORT_INFO;
		activeThreads[PORT_INFO] = new Thread
		(
		    this,
		    "SwitchDetective-PortInfo-" + portInfoCounter++
		);
		activeThreads[PORT_INFO].start();

		// Use JavaScript to update the graph in the browser.
		informGraphPort ("FAS~"+slotNum+"/"+portNum);
		return;
	    }
	}
    }

    // Handle item selection
    public void itemStateChanged(ItemEvent event)
    {
	// Any change of panel aborts a learned-address query in progress.
	String item;

	// If the bridge thread is running, we need to abort it.
	if (activeThreads[BRIDGE_INFO] != null)
	{
	    abortFlag = true;
	}

	// Figure out which item was selected.
	item = (String) event.getItem();

	// Show the panel that matches the selection
	if (item.equals ("Config Information"))
	{
	    switch (event.getStateChange())
	    {
		case ItemEvent.SELECTED:
		    ConfigPanel.setVisible (true);
		    SysPanel.setVisible (false);
		    PortPanel.setVisible (false);
		    informGraphPort ("");
		    if (activeThreads[BRIDGE_INFO] != null)
			abortFlag = true;
		    break;
	    }
	}
	if (item.equals ("System Information"))
	{
	    switch (event.getStateChange())
	    {
		case ItemEvent.SELECTED:
		    ConfigPanel.setVisible (false);
		    SysPanel.setVisible (true);
		    PortPanel.setVisible (false);
		    informGraphPort ("");
		    if (activeThreads[BRIDGE_INFO] != null)
			abortFlag = true;
		    break;
	    }
	}
	if (item.equals ("Port Information"))
	{
	    switch (event.getStateChange())
	    {
		case ItemEvent.SELECTED:
		    ConfigPanel.setVisible (false);
		    SysPanel.setVisible (false);
		    PortPanel.setVisible (true);
		    informGraphPort ("");
		    if (activeThreads[BRIDGE_INFO] != null)
			abortFlag = true;
		    break;
	    }
	}
    }

    // Tell the host browser to update the graph
    private void informGraphPort (String portName)
    {
	JSObject window;
	Object[] args = new Object [1];
	// The name is passed wrapped in double quotes, so "FAS~0/3" reaches the page as "\"FAS~0/3\"".
	// An empty name selects launchDefaultGraph instead.
	args[0] = new StringBuffer() .append ("\"") .append (portName) .append ("\"") .toString();
	window = JSObject.getWindow (this);
	if (portName.equals (""))
	    window.call ("launchDefaultGraph", args);
	else
	    window.call ("launchGraph", args);
    }

    // Get general switch info that does not change per-session.
    // Returns false if SNMP initialization fails.
    private boolean getInformation()
    {
	// Create an API to handle SNMP requests
	api = new SnmpAPI();
	api.start();
	// Waits without limit, in 10 ms steps, until the API thread has set its client.
	while (api.client == null)
	{
	    try { Thread.sleep (10); } catch (InterruptedException e) { }
	}

	// Create a new session so we can be talking at someone
	session = new SnmpSession (api);
	session.peername = ipAddress;

	// Inject a community string from the HTML parameter list.
	String community = getParameter("snmp");
	session.community = community;

	try
	{
	    session.open();
	}
	catch (SnmpException e)
	{
	    return false;
	}

	// Issue request to get basic device info
	SnmpPDUExt reqPDU = new SnmpPDUExt (api);
	reqPDU.command = -96;	// GET request
	// The response values come back in request order. Entries 0 to 6 of requestList therefore fill
	// targetArray entries 0 to 6, and both lists must stay the same length and order.
	for (int i = 0; i < requestList.length; i++)
	    reqPDU.addRequest (requestList[i], 0);
	session.retries = 2;
	session.timeout = 4000;
	SnmpPDU respPDU = requestFromSNMP (reqPDU);
	if (respPDU == null)
	    return false;

	// Render the results
	{
	Component[] targetArray =
	{
	    NameTxt,
	    DescTxt,
	    LocTxt,
	    ContactTxt,
	    UpTxt,
	    AddrCapTxt,
	    BandwidthTxt
	};

	for (int i = 0; i < targetArray.length; i++)
	{
	    SnmpVarBind varBind;

	    varBind = (SnmpVarBind) respPDU.variables.elementAt (i);
	    if (targetArray[i] instanceof Label)
		((Label)targetArray[i]).setText (varBind.variable.toString());
	    else
		((TextArea)targetArray[i]).setText (varBind.variable.toString());
	}
	}

	// Tell the browser which device we are reporting on.
	{
	    JSObject window;
	    Object[] args = new Object [1];
	    // Unlike informGraphPort, the address is passed without added quotes.
	    args[0] = ipAddress;
	    window = JSObject.getWindow (this);
	    window.call ("transmitReportInfo", args);
	}

	// Check all ports and determine what they are.  We do this by
	// requesting the linkbeat status and port ifIndex for every port
	// on our list.
	{
	Vector linkStatusVector;
	String varPrefix, str, varName;
	SnmpVarBind varBind;
	SnmpPDU respInfo;

	linkStatusVector = new Vector();
	modulePortVector = new Vector();
	ifIndexVector = new Vector();

	session.retries = 2;
	session.timeout = 4000;
	varPrefix = SnmpPDUExt.getMibVar ("c2900PortLinkbeatStatus");

	// First scan module 0, two ports per request.
	// The port list may be sparse, so only successful
	// responses are recorded.
	for (int count = 0; count <= 12; count++)
	{
	    SnmpPDUExt subReqPDU = new SnmpPDUExt (api);
	    subReqPDU.command = -96;	// GET request

	    // Each request asks for two ports, linkbeat then ifIndex for each, so the response holds
	    // four values: port a link, port a ifIndex, port b link, port b ifIndex. Example: count 3
	    // asks for ports 7 and 8.
	    for (int i = 1 + count * 2; i <= (count + 1) * 2; i++)
	    {
		str = new StringBuffer () .append (".0.") .append (i) .toString();
		subReqPDU.addRequest ("c2900PortLinkbeatStatus", str);
		subReqPDU.addRequest ("c2900PortIfIndex", str);
	    }

	    // Request the port entries.
	    respInfo = requestFromSNMP (subReqPDU);
	    if (respInfo == null)
		break;

	    // Element i*2 is the link status and i*2+1 the ifIndex of the i-th port in the pair. A
	    // nonzero error status drops both ports of the pair, and the scan goes on with the next
	    // pair.
	    for (int i = 0; i < 2; i++)
	    {
		if (respInfo.errstat == 0)
		{
		    varBind = (SnmpVarBind) respInfo.variables.elementAt (i * 2 + 0);
		    linkStatusVector.addElement (new Integer (((SnmpInt)varBind.variable).intValue()));
		    varName = varBind.oid.toString();

		    varBind = (SnmpVarBind) respInfo.variables.elementAt (i * 2 + 1);
		    ifIndexVector.addElement (new Integer (((SnmpInt)varBind.variable).intValue()));

		    // Stripping the OID prefix leaves a key with a leading dot, for example ".0.5"; the
		    // dot is dropped so the key becomes "0.5".
		    varName = varName.substring (varPrefix.length());
		    modulePortVector.addElement (varName.substring (1));
		}
	    }
	}

	// Then scan modules 1 and 2, up to four ports each.
	int module, port;
	// Modules 1 and 2 are probed one port per request. An error status ends that module's scan,
	// but a null response only skips that port.
	for (module = 1; module <= 2; module++)
	{
	    for (port = 1; port <= 4; port++)
	    {
		SnmpPDUExt subReqPDU = new SnmpPDUExt (api);
		subReqPDU.command = -96;	// GET request
		str = new StringBuffer()
			.append (".")
			.append (module)
			.append (".")
			.append (port)
			.toString();

		subReqPDU.addRequest ("c2900PortLinkbeatStatus", str);
		subReqPDU.addRequest ("c2900PortIfIndex", str);
		respInfo = requestFromSNMP (subReqPDU);
		if (respInfo != null)
		{
		    if (respInfo.errstat == 0)
		    {
			varBind = (SnmpVarBind) respInfo.variables.elementAt (0);
			linkStatusVector.addElement (new Integer (((SnmpInt)varBind.variable).intValue()));
			varName = varBind.oid.toString();

			varBind = (SnmpVarBind) respInfo.variables.elementAt (1);
			ifIndexVector.addElement (new Integer (((SnmpInt)varBind.variable).intValue()));

			varName = varName.substring (varPrefix.length());
			modulePortVector.addElement (varName.substring (1));
		    }
		    else
			break;
		}
	    }
	}

	// Build a status button and a label for each port found,
	// placed in the panel of its module.
	{
	// linkStatusVector, modulePortVector and ifIndexVector grow together, so the same index refers
	// to the same port in all three and in both arrays built here.
	// A restart scans again, so the strips lose the labels and buttons of the last scan first.
	for (int i = 0; i < 3; i++)
	{
	    portLabelPanels [i] .removeAll();
	    portStatusPanels [i] .removeAll();
	}
	portLabelArray = new Label [linkStatusVector.size()];
	portStatusArray = new Button [linkStatusVector.size()];
	Font font = new Font ("TimesRoman", Font.PLAIN, 10);
	for (int i = 1; i <= linkStatusVector.size(); i++)
	{
	    String portKey = (String) modulePortVector.elementAt (i - 1);
	    // The module digit indexes portLabelPanels and portStatusPanels, so only modules 0 through
	    // 2 and single-digit module numbers fit this parsing.
	    int slotNum = Integer.parseInt (portKey.substring (0, 1));
	    int portNum = Integer.parseInt (portKey.substring (2));

	    // Create an unlabelled label so we can get the automagic fit
	    portLabelArray [i - 1] = new Label();
	    portLabelArray [i - 1].setAlignment (Label.CENTER);
	    portLabelArray [i - 1].setFont (font);
	    portLabelArray [i - 1].setText (Integer.toString (portNum));
	    portLabelPanels [slotNum] .add (portLabelArray [i - 1]);

	    portStatusArray [i - 1] = new Button();

	    // Link status 3 is cyan, 2 is green, and 1 or any other value is orange.
	    switch ((Integer) linkStatusVector.elementAt (i - 1))
	    {
		case 3:
		    portStatusArray [i - 1] .setBackground (Color.cyan);
		    break;

		case 2:
		    portStatusArray [i - 1] .setBackground (Color.green);
		    break;

		case 1:
		default:
		    portStatusArray [i - 1] .setBackground (Color.orange);
		    break;
	    }
	    portStatusPanels [slotNum] .add (portStatusArray [i - 1]);
	    portStatusArray [i - 1] .addActionListener (this);
	}

	adjustLayout();
	}
	}
	return true;
    }

    // Get information about a given port
    // User may have selected a new port...
    private void getPortInformation (int portNum)
    {
	String portKey;
	// Indexed directly by the ifAdminStatus value 1 to 3; entry 0 only fills the slot.
	String[] linkStatus = { "", "Up", "Down", "Testing" };

	// Issue request
	session.retries = 3;
	session.timeout = 2000;
	SnmpPDU respPDU = null;

	SnmpPDUExt reqPDU = new SnmpPDUExt (api);
	reqPDU.command = -96;	// GET request

	{
	    int ifIndex;

	    // portNum counts from 1, matching the webviews port list.
	    ifIndex = ((Integer) ifIndexVector.elementAt (portNum - 1)).intValue();
	    reqPDU.addRequest ("ifSpeed", ifIndex);
	    reqPDU.addRequest ("ifPhysAddress", ifIndex);
	    reqPDU.addRequest ("ifAdminStatus", ifIndex);
	    reqPDU.addRequest ("ifName", ifIndex);
	}
	respPDU = requestFromSNMP (reqPDU);
	if (respPDU != null)
	{
	    // Correct the ifName so it will be a CLI friendly name
	    SnmpVarBind varBind = (SnmpVarBind) respPDU.variables.elementAt (3);
	    String ifName = (String) ((SnmpString)varBind.variable).toValue();
	    // An ATM name without a slash gets "/1", for example "AT0" becomes "AT0/1".
	    // determinePortSpeed and the button handler both look for the slash.
	    if (ifName.startsWith ("AT"))
	    {
		// ATM names without a slot get "/1" appended
		if (ifName.indexOf ("/") == -1)
		    ifName = new StringBuffer()
			    .append (ifName) .append ("/1")
			    .toString();
	    }

	    PortTxt.setText (ifName);

	    // Determine the port speed
	    SpeedTxt.setText (determinePortSpeed (ifName));

	    {
	        int ival;

		varBind = (SnmpVarBind) respPDU.variables.elementAt (1);
	        PhysAddrTxt.setText (convertToPhysAddr (varBind.variable));

		varBind = (SnmpVarBind) respPDU.variables.elementAt (2);
		ival = ((SnmpInt)varBind.variable).intValue();

		AdminStatusTxt.setText (linkStatus[ival]);
	    }
	}

	// See if this port is running full duplex...
	{
	SnmpPDU respInfo;
	SnmpVarBind varBind;
	SnmpPDUExt subReqPDU = new SnmpPDUExt (api);
	subReqPDU.command = -96;	// GET request

	portKey = (String) modulePortVector.elementAt (portNum - 1);
	subReqPDU.addRequest ("c2900PortDuplexStatus", portKey);
	subReqPDU.addRequest ("c2900PortNumberOfLearnedAddresses", portKey);

	// Request the port entries.
	respInfo = requestFromSNMP (subReqPDU);

	if (respInfo != null)
	{
	    varBind = (SnmpVarBind) respInfo.variables.elementAt (0);
	    // The cast to SnmpInt is attempted only when Type is not 5.
	    if (varBind.variable.Type != 5)
	    {
		int ival = ((SnmpInt)varBind.variable).intValue();
		Color color = GREYCOLOR;
		// Only duplex value 1 shows green; every other value shows grey.
		switch (ival)
		{
		    case 1:
			color = Color.green;
			break;
		}
		FullDupMode.setBackground (color);
	    }

	    varBind = (SnmpVarBind) respInfo.variables.elementAt (1);
	    if (varBind.variable.Type != 5)
	    {
		((SnmpUnsignedInt)varBind.variable).longValue();
	    }
	}
	}
    }

    // Determine the speed of the port specified
    private String determinePortSpeed (String portName)
    {
	String   result;		// result string
	String   esNum;			// "ES" engine number
	int	 indx;			// offset
	String   urlName;
	String   value;

	// Figure out if this is a gigabit port
	value = portName.substring (0, 2);
	// Gigabit and ATM ports get a fixed speed and no HTTP query; all others are looked up as
	// FastEthernet.
	if (value.compareTo ("Gi") == 0)
	    return "1000";

	// Figure out if this is an ATM port
	if (value.compareTo ("AT") == 0)
	    return "155";

	// What is the ES number we want to access this from?
	// "UN" means no engine prefix in the URL.
	esNum = getParameter ("esNum");

	// Get port in the form <slot>/<port>
	value = "";
	// The cut starts one character before the slash, so "Fa0/12" gives "0/12". Below, char 0 is
	// the slot and chars from 2 on are the port, which holds only for single-digit slots.
	result = portName.substring (portName.indexOf("/") - 1);

	// "UN" leaves the engine segment out of the URL; any other esNum is inserted as the first path
	// segment.
	if (esNum.compareTo ("UN") == 0)
	{
	    urlName = new StringBuffer()
		    .append ("http://")
		    .append (ipAddress)
		    .append ("/exec/-/show/interfaces/FastEthernet/")
		    .append (result.substring(0,1))
		    .append ("%5c/")
		    .append (result.substring(2))
		    .append ("/speed/actual/CR")
		    .toString();
	}
	else
	{
	    urlName = new StringBuffer()
		    .append ("http://")
		    .append (ipAddress)
		    .append ("/")
		    .append (esNum)
		    .append ("/exec/-/show/interfaces/FastEthernet/")
		    .append (result.substring(0,1))
		    .append ("%5c/")
		    .append (result.substring(2))
		    .append ("/speed/actual/CR")
		    .toString();
	}

	// Try it out
	result = getHttpResponse (urlName);

	// We are looking for something like this:
	// ( speed actual )<option>10
	String matchName = " speed actual";
	// Example: "( speed actual )<option>10</option>" leaves " )<option>10</option>" after the
	// marker. The loop skips to the text after the next '>' and returns "10", the first non-blank
	// text before a '<'.
	indx = result.indexOf (matchName);
	if (indx != -1)
	{
	    // Bump up to the next real chunk
	    result = result.substring (indx + matchName.length());

	    // Take the first non-empty text between tags
	    indx = result.indexOf ("<");
	    while (indx != -1)
	    {
		result = result.substring (indx + 1);
		indx = result.indexOf (">");
		result = result.substring (indx + 1);

		// Get the value
		// Scan for the next <
		indx = result.indexOf ("<");
		if (indx != -1)
		{
		    value = result.substring(0, indx);
		    value = value.trim();
		    if ( ! value.equals(""))
			return value;
		}
		else
		    break;
	    }
	    // No non-blank text between tags after the marker, and no marker at all, both give "?".
	    // That includes the "?" and "" results of getHttpResponse.
	    result = "?";
	}
	else
	    result = "?";

	return result;
    }

    // Get a list of learned addresses
    private void getLearnedAddresses (String portIndex)
    {
	String str;		// result string
	String esNum;		// "ES" engine number
	String smac;		// source MAC address
	int	   indx;	// offset

	String urlName;
	String portType;

	// What is the ES number we want to access this from?
	// "UN" means no engine prefix in the URL.
	esNum = getParameter ("esNum");

	// Determine the port type in a general sort of way
	str = PortTxt.getText();
	str = str.substring (0, 2);
	portType = "FastEthernet";
	if (str.compareTo ("Gi") == 0)
	    portType = "GigabitEthernet";
	else if (str.compareTo ("AT") == 0)
	    portType = "ATM";

	// Build the URL for the port in the form <slot>/<port>
	str = "";
	if (esNum.compareTo ("UN") == 0)
	{
	    urlName = new StringBuffer()
		    .append ("http://")
		    .append (ipAddress)
		    .append ("/exec/-/show/mac-address-table/dynamic/interface/")
		    .append (portType)
		    .append ("/")
		    .append (portIndex.substring(0,1))
		    .append ("%5c/")
		    .append (portIndex.substring(2))
		    .append ("/CR")
		    .toString();
	}
	else
	{
	    urlName = new StringBuffer()
		    .append ("http://")
		    .append (ipAddress)
		    .append ("/")
		    .append (esNum)
		    .append ("/exec/-/show/mac-address-table/dynamic/interface/")
		    .append (portType)
		    .append ("/")
		    .append (portIndex.substring(0,1))
		    .append ("%5c/")
		    .append (portIndex.substring(2))
		    .append ("/CR")
		    .toString();
	}

	// Try it out
	str = getHttpResponse (urlName);

	// Insert the response into the list, showing only the source address
	indx = str.indexOf ("<option>");	
	// abortFlag is set from the event thread when the selection changes. Checking it on every
	// entry stops filling the list partway.
	while (indx != -1 && abortFlag == false)
	{
	    // We only need to look at 14 characters.
	    // Assume the result looks like this:
	    //  <option>xxxx.xxxx.xxxx ...
	    str = str.substring (indx);
	    // The 14 characters after "<option>" are taken as a dotted address, for example
	    // "0010.7b3a.4c01", which becomes "00:10:7b:3a:4c:01".
	    smac = str.substring (8, 22);

	    // Convert to standard MAC notation...
	    smac = new StringBuffer()
			.append (smac.substring (0, 2))
			.append (":")
			.append (smac.substring (2, 4))
			.append (":")
			.append (smac.substring (5, 7))
			.append (":")
			.append (smac.substring (7, 9))
			.append (":")
			.append (smac.substring (10, 12))
			.append (":")
			.append (smac.substring (12, 14))
			.toString();

	    // Add to the list
	    markProgress();
	    MacAddrList.addItem (smac);
	    // Skipping past this "<option>" makes the next search find the following entry rather than
	    // the same one.
	    str = str.substring (8);

	    // Next line
	    indx = str.indexOf ("<option>");	
	}

	// If we aborted, take out the items we were attempting to insert.
	if (abortFlag)
	{
	    MacAddrList.removeAll();
	    abortFlag = false;
	    return;
	}
    }

    // Get the HTML result of a URL
    private String getHttpResponse (String urlName)
    {
	URL urlobj = null;

	InputStream in = null;
	String value = "";

	try
	{
	    urlobj = new URL (urlName);
	}
	catch (MalformedURLException e)
	{
	    return "?";
	}
	try
	{
	    in = new BufferedInputStream (urlobj.openStream());

	    // Pull in the data the server writes
	    int ival = 0;
	    int sum = 0;
	    int nullct = 0;
	    // The loop polls every 200 ms. It ends only after some data has arrived and then five
	    // polls in a row, about one second, found nothing. Before the first byte it waits for one,
	    // and an empty body, which ends the stream before any byte, ends it at once.
	    do
	    {
		try
		{
		    markProgress();
		    Thread.sleep(200);
		}
		catch (InterruptedException ie)
		{
		}
		ival = in.available();
		sum += ival;
		if (ival != 0)
		{
		    nullct = 0;
		    byte[] buffer = new byte [ival];
		    in.read (buffer);
		    value = new StringBuffer()
			    .append (value)
			    .append (new String (buffer))
			    .toString();
		}
		else if (sum == 0)
		{
		    in.mark (1);
		    if (in.read() == -1)
			break;
		    in.reset();
		}
		else	
		    // This may say that we haven't finished yet
		    nullct++;
	    }
	    while (sum == 0 || nullct < 5);

	    // Close off the URL connection, since we're done with it.
	    in.close();

	    return value;
	}
	catch (IOException e)
	{
	    // Read failures give an empty string and a malformed URL gives "?", so callers never see
	    // null. A stream opened before the failure is closed.
	    try { if (in != null) in.close(); } catch (IOException ce) { }
	    return "";
	}
    }

    // Pull an address from an SNMP variable and translate it to readable form
    private String convertToPhysAddr (SnmpVar var)
    {
	int	   i;
	int	   ival;
	byte[]  hex;
	String str;
	String address = "";

	hex = var.toBytes();
	// Each byte becomes two lowercase hex digits, and colons go only between bytes. Masking with
	// 0xf keeps negative bytes correct, so 0x00 0x1a gives "00:1a". An empty value gives "".
	for (i = 0; i < hex.length; i++)
	{
	    ival = (hex[i] >> 4) & 0xf;
	    str = Integer.toHexString (ival);
	    address = new StringBuffer (address) .append (str) .toString();

	    ival = (hex[i] & 0xf);
	    str = Integer.toHexString (ival);
	    address = new StringBuffer (address) .append (str) .toString();

	    if (i + 1 != hex.length)
		address = new StringBuffer (address) .append (":") .toString();
	}
	return address;
    }

    // Compute the port number as seen by the webviews virtualized port list.
    // Webviews displays modules in one area, so if, for example, you have
    // 1/1 and 9/8, you have 10 ports.  This port number maps into
    // a module and a port number for use in processing.
    private int computePortNum (int slotNum, int portNum)
    {
	int i;
	String key;

	// Example: with keys "0.1", "0.2", "1.1", slot 1 port 1 returns 3.
	for (i = 0; i < modulePortVector.size(); i++)
	{
	    key = (String)modulePortVector.elementAt (i);
	    if (key.equals (new StringBuffer()
			    .append (slotNum)
			    .append (".")
			    .append (portNum)
			    .toString()) == true)
		return i + 1;
	}

	// Fall back to port 1 if the port is not in the list
	return 1;
    }

    // Create spaces in a panel so that they accurately
    // represent the status of a given port
    private void adjustLayout()
    {
	for (int i = 0; i < 3; i++)
	{
	    Component[] btnList = portStatusPanels[i].getComponents();
	    Component[] labelList = portLabelPanels[i].getComponents();
	    int panelSize = portStatusPanels[i].getSize().width;
	    if (btnList.length == 0)
	        continue;

	    // Module 0 uses the 500 px strip and modules 1 and 2 the 128 px strips; the width is split
	    // evenly up to the highest port, the last one found, for example 500 / 26 = 19 px per port.
	    int portSize = panelSize / Integer.parseInt (((Label) labelList[labelList.length - 1]).getText());
	    Dimension oDimensionSize = new Dimension (portSize, 12);
	    for (int j = 0; j < btnList.length; j++)
	    {
		Button oButton = (Button) btnList[j];
		// Labels and buttons are added in pairs, so the j-th label names the port of the j-th
		// button.
		Label oLabel = (Label) labelList[j];
		int portnum = Integer.parseInt (oLabel.getText());
		// Position comes from the port number, not the order found, so a gap in the numbering
		// leaves a gap in the strip. Example: a 128 px panel up to port 4 gives 32 px slots, and
		// port 3 starts at x = 64.
		Point oPosition = new Point ((portnum - 1) * portSize, 0);

		oButton.setLocation (oPosition);
		oButton.setSize (oDimensionSize);
		oLabel.setLocation(oPosition);
		oLabel.setSize(oDimensionSize);
	    }

	    portStatusPanels[i].repaint();
	    portLabelPanels[i].repaint();
	}
    }

    // Send a Snmp.SnmpPDU from an SnmpPDUExt created for webviews
    // and wait for a response.
    private SnmpPDU requestFromSNMP (SnmpPDU reqPDU)
    {
	int request;
	SnmpPDU snmpPDU = null;
	boolean isTimeout;

	try
	{
	    // A send failure returns null like a timeout; callers treat both as no data.
	    request = session.send (reqPDU);
	}
	catch (SnmpException e)
	{
	    // The user never ever wants to see SNMP problems.
	    return snmpPDU;
	}

	// Polls every 200 ms and bumps the progress counter each time. It returns the response or,
	// once the session reports a timeout, null.
	while (true)
	{
	    // Give the SNMP thread time to work and
	    // service any requests for animation.
	    try { Thread.sleep (200); } catch (InterruptedException e) { }
	    markProgress();

	    snmpPDU = session.receive (request);
	    isTimeout = session.checkTimeout (request);
	    if (snmpPDU != null || isTimeout == true)
	    {
		return snmpPDU;
	    }
	}
    }

    // Called from the browser using JavaScript to report
    // the value of a CLI setting.
    public void reportInfoSet (String varName, String varValue)
    {
	Integer index;
	String value;
	StringTokenizer parser;
	Label targetArray[] =
	{
	    DefaultGateTxt,
	    DomainNameTxt,
	    CDPEnableTxt,
	    STPEnableTxt,
	    FirmwareTxt,
	    WebConsoleTxt,
	    ImageFileTxt,
	    NVRAMBufTxt,
	    FlashTotalTxt,
	    FlashAvailTxt,
	    IpAddrTxt,
	    IpMaskTxt
	};

	// Translate the name requested to a value index
	index = (Integer) cliValues.get (varName);
	// Names not in cliValues are ignored.
	if (index != null)
	{
	    // Skip leading whitespace and show everything from the first token on
	    parser = new StringTokenizer (varValue);
	    // An empty or all-blank value leaves the field unchanged. Otherwise leading whitespace is
	    // dropped and the rest is kept as sent, so "  enabled" shows "enabled".
	    if (parser.hasMoreTokens() == false)
		return;
	    value = varValue.substring (varValue.indexOf (parser.nextToken()));
	    targetArray [index.intValue()] .setText (value);
	}
    }

    // If we're blocking something for a long time,
    // then advance the status ball to let the user know we're doing
    // something that may take a little while.
    // Here is the function responsible for actually moving the ball if needed.
    private synchronized void checkProgress()
    {
	// Drains every pending mark as one ball step each. It is synchronized with markProgress so no
	// increment is lost while the count is being drained.
	while (progressMarker != 0)
	{
	    StatusArea.move();
	    progressMarker--;
	}
    }

    // Counterpart of checkProgress
    // Here is the call to actually make sure the ball moves.
    private synchronized void markProgress()
    {
	// Caution: if this gets called a lot, WRAP AROUND CAN OCCUR!
	progressMarker++;
    }

    // Returns the name of a given thread to assist in debug messages
    private String threadName (int thread)
    {
	String name = "UNKNOWN";
	switch (thread)
	{
	    case SYSTEM_INFO: name = "SYSTEM INFO"; break;
	    case PORT_INFO: name = "PORT INFO"; break;
	    case BRIDGE_INFO: name = "BRIDGE INFO"; break;
	    case ANIMATION: name = "ANIMATION"; break;
	}
	return name;
    }

    // Debug hook; does nothing
    private void timestamp (String msg)
    {
    }
}
