/*
 * Drives two SwitchDetective applets, each hosted by an AppletPage, against a SwitchStandIn
 * started in this JVM from the test data file. Standard output is captured in page, so the window
 * calls that AppletPage prints can be checked. The applet's activeThreads array is read by
 * reflection to tell when background queries have ended. The tests share one applet and build on
 * each other's state, so they rely on name order: the port scan comes before port clicks, a
 * selected port before the learned-address query, and stop last.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The applet as its page starts it, against the switch stand-in serving src/test/resources/switch.txt.
// One applet goes through the tests in name order; a second one has a wrong community.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SwitchDetectiveTest
{
    static final String IP = "127.0.0.3";
    static final ByteArrayOutputStream page = new ByteArrayOutputStream();
    static SwitchDetective applet, wrongCommunity;
    static Field activeThreads;

    @BeforeClass
    public static void openPages() throws Exception
    {
	// Redirected before anything starts, so every later print lands in page; autoflush makes each
	// println visible at once.
	System.setOut (new PrintStream (page, true));
	// main returns once the agent listens and the web server has started; both keep serving from
	// their own threads.
	SwitchStandIn.main (new String[] { IP, "src/test/resources/switch.txt" });
	activeThreads = SwitchDetective.class.getDeclaredField ("activeThreads");
	activeThreads.setAccessible (true);
	applet = new SwitchDetective();
	// The constructor runs init, shows the frame and calls start, so queries may already be
	// running when it returns.
	new AppletPage (applet, new String[] { "ipaddress=" + IP, "snmp=public", "esNum=UN" });
	wrongCommunity = new SwitchDetective();
	new AppletPage (wrongCommunity, new String[] { "ipaddress=" + IP, "snmp=wrong", "esNum=UN" });
	waitFor ("system query", () -> !busy (applet));
    }

    static Thread[] threads (SwitchDetective a) throws Exception
    {
	return (Thread[]) activeThreads.get (a);
    }

    static boolean busy (SwitchDetective a) throws Exception
    {
	Thread[] t = threads (a);
	// A slot counts as idle once it is back to null; only slots 0 to 2 are checked.
	return t[0] != null || t[1] != null || t[2] != null;
    }

    static void waitFor (String what, Callable<Boolean> done) throws Exception
    {
	// Polls every 100 ms, up to 200 times or about 20 seconds, then checks once more so that a
	// finish at the last moment still passes.
	for (int i = 0; i < 200 && !done.call(); i++)
	    Thread.sleep (100);
	assertTrue (what, done.call());
    }

    // A user's action, delivered on the event thread
    static void dispatch (Component target, java.awt.AWTEvent event) throws Exception
    {
	// invokeAndWait returns after the listeners have run on the event thread, but threads they
	// start may still be working, so tests call waitFor after a click.
	EventQueue.invokeAndWait (() -> target.dispatchEvent (event));
    }

    static void click (Button button) throws Exception
    {
	dispatch (button, new ActionEvent (button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
    }

    static String labels (int module)
    {
	String text = "";
	// Each label's text is followed by a space, so labels 1 and 2 give "1 2 " and an empty panel
	// gives no text; every component must be a Label.
	for (Component c : applet.portLabelPanels[module].getComponents())
	    text += ((Label) c).getText() + " ";
	return text;
    }

    @Test
    public void a_startAndSystemQuery()
    {
	assertEquals (IP, applet.IpAddressTxt.getText());
	assertEquals (19, applet.traffic.length);
	assertTrue (applet.ConfigPanel.isVisible());
	assertEquals ("test-switch", applet.NameTxt.getText());
	assertEquals ("test description", applet.DescTxt.getText());
	assertEquals ("test location", applet.LocTxt.getText());
	assertEquals ("test contact", applet.ContactTxt.getText());
	assertEquals ("1:00:00.00", applet.UpTxt.getText());
	assertEquals ("8192", applet.AddrCapTxt.getText());
	assertEquals ("42", applet.BandwidthTxt.getText());
	assertEquals ("Ready", applet.StatusTxt.getText());
	assertTrue (page.toString().contains ("launchDefaultGraph(\"\")"));
	assertTrue (page.toString().contains ("transmitReportInfo(" + IP + ")"));
	// The status ball may step before its canvas is shown
	TrafficAnimator hidden = new TrafficAnimator (applet.traffic);
	// hidden is built on the applet's traffic array but never shown; the test passes if zero and
	// move run without throwing.
	hidden.zero();
	hidden.move();
    }

    @Test
    public void b_wrongCommunityGivesNoSnmp() throws Exception
    {
	waitFor ("timeout", () -> !busy (wrongCommunity));
	assertEquals ("No SNMP", wrongCommunity.StatusTxt.getText());
	assertEquals ("", wrongCommunity.NameTxt.getText());
    }

    // Pairs in module 0 (0/3 goes with its missing partner 0/4), then module 1 until a port is missing
    @Test
    public void c_portScan()
    {
	assertEquals ("1 2 5 6 ", labels (0));
	assertEquals ("1 ", labels (1));
	assertEquals ("", labels (2));
	Color[] colours = { Color.orange, Color.green, Color.cyan, Color.green, Color.green };
	for (int i = 0; i < colours.length; i++)
	    assertEquals (colours[i], applet.portStatusArray[i].getBackground());
	// Status buttons are numbered across modules: the fifth, index 4, is the first one in module
	// 1's panel.
	assertSame (applet.portStatusArray[4], applet.portStatusPanels[1].getComponent (0));
    }

    @Test
    public void d_learnedAddressesWithoutPortStartsNothing() throws Exception
    {
	click (applet.MacAddrBtn);
	assertNull (threads (applet)[2]);
    }

    @Test
    public void e_panelChoice() throws Exception
    {
	// split gives one more piece than there are occurrences (two calls give length 3), and only
	// the difference is compared, so earlier calls don't matter.
	int calls = page.toString().split ("launchDefaultGraph").length;
	// Choice.select does not notify item listeners, so the selection event is dispatched by hand.
	applet.InfoTypeSel.select ("Port Information");
	dispatch (applet.InfoTypeSel, new ItemEvent (applet.InfoTypeSel, ItemEvent.ITEM_STATE_CHANGED,
						     "Port Information", ItemEvent.SELECTED));
	assertTrue (applet.PortPanel.isVisible());
	assertFalse (applet.ConfigPanel.isVisible());
	assertFalse (applet.SysPanel.isVisible());
	assertEquals (calls + 1, page.toString().split ("launchDefaultGraph").length);
    }

    @Test
    public void f_portSelection() throws Exception
    {
	// A port without interface facts fails its query, and the next click still runs
	click (applet.portStatusArray[0]);
	waitFor ("failed port query", () -> !busy (applet));
	// An empty speed page ends its read
	click (applet.portStatusArray[2]);
	waitFor ("port query with an empty page", () -> !busy (applet));
	// portStatusArray[2] is the third strip of module 0, which is port 5 by the labels "1 2 5 6 ",
	// hence Fa0/5.
	assertEquals ("Fa0/5", applet.PortTxt.getText());
	assertEquals ("?", applet.SpeedTxt.getText());

	click (applet.portStatusArray[1]);
	waitFor ("port query", () -> !busy (applet));
	assertEquals ("Fa0/2", applet.PortTxt.getText());
	assertEquals ("100", applet.SpeedTxt.getText());
	assertEquals ("00:1a:2b:3c:4d:5e", applet.PhysAddrTxt.getText());
	assertEquals ("Down", applet.AdminStatusTxt.getText());
	assertEquals (Color.green, applet.FullDupMode.getBackground());
	assertTrue (applet.portLabelArray[1].getFont().isBold());
	assertTrue (page.toString().contains ("launchGraph(\"FAS~0/2\")"));
    }

    @Test
    public void g_learnedAddresses() throws Exception
    {
	click (applet.MacAddrBtn);
	waitFor ("learned addresses", () -> !busy (applet));
	assertArrayEquals (new String[] { "00:10:7b:3a:4c:01", "00:e0:1e:5d:9a:0f" }, applet.MacAddrList.getItems());
    }

    @Test
    public void h_reportInfoSet()
    {
	applet.reportInfoSet ("Default gateway", "  10.1.1.254");
	assertEquals ("10.1.1.254", applet.DefaultGateTxt.getText());
    }

    @Test
    public void i_reportInfoSetIgnoresUnknownNamesAndBlankValues()
    {
	applet.reportInfoSet ("Domain name", "lab.example");
	applet.reportInfoSet ("Domain name", "   ");
	applet.reportInfoSet ("Domain", "other.example");
	assertEquals ("lab.example", applet.DomainNameTxt.getText());
    }

    @Test
    public void j_stop() throws Exception
    {
	// Copied before stop, so the threads can still be joined if stop clears the slots.
	Thread[] running = threads (applet).clone();
	Thread api = applet.api;
	applet.stop();
	for (Thread t : running)
	    if (t != null)
		t.join (2000);
	api.join (2000);
	for (Thread t : running)
	    assertTrue (t == null || !t.isAlive());
	assertFalse (api.isAlive());
	assertNull (applet.session);

	// Coming back to the page scans the ports again, in place of the old strips
	applet.start();
	waitFor ("system query again", () -> !busy (applet));
	// The same four labels as in c show that the old strips were replaced, not added to.
	assertEquals ("1 2 5 6 ", labels (0));
	applet.stop();
    }

    @Test
    public void snmpPDUExtTakesIndexWithOrWithoutDot()
    {
	// The stub SnmpPDU constructor ignores its SnmpAPI, so null is enough here.
	SnmpPDUExt pdu = new SnmpPDUExt (null);
	pdu.addRequest ("c2900PortDuplexStatus", ".0.5");
	pdu.addRequest ("c2900PortDuplexStatus", "0.5");
	String oid = SnmpPDUExt.getMibVar ("c2900PortDuplexStatus") + ".0.5";
	assertEquals (oid, ((Snmp.SnmpVarBind) pdu.variables.get (0)).oid.toString());
	assertEquals (oid, ((Snmp.SnmpVarBind) pdu.variables.get (1)).oid.toString());
    }
}
