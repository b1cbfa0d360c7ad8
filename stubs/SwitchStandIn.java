// Stand-in for the switch, a device: an SNMP v1 agent on UDP <address>:161 and a web server on
// TCP <address>:80 that serve what a data file gives (format in the README). An OID the file
// lacks answers noSuchName (2) with its index; a request with another community gets no answer.
// The progress images /getinfoN.gif are a blank placeholder: their art is missing.
// Usage: SwitchStandIn <address> <data file>
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SwitchStandIn implements CommandResponder
{
    String community = "public";
    /**
     * Read once from the file and never changed, so sysUpTime and the counters stay fixed, unlike
     * a switch, where they grow while it runs.
     */
    final Hashtable<OID, Variable> values = new Hashtable<OID, Variable>();
    final Hashtable<String, byte[]> pages = new Hashtable<String, byte[]>();

    public static void main (String[] args) throws Exception
    {
	SwitchStandIn device = new SwitchStandIn();
	for (String line : Files.readAllLines (Paths.get (args[1])))
	{
	    String[] field = line.trim().split ("\\s+", 3);
	    if (field[0].isEmpty() || field[0].startsWith ("#"))
		continue;
	    if (field[0].equals ("community"))
		device.community = field[1];
	    else if (field[0].equals ("page"))
		device.pages.put (field[1], field.length > 2 ? field[2].getBytes() : new byte[0]);
	    else
		device.values.put (new OID (field[0]), value (field[1], field[2]));
	}

	InetAddress address = InetAddress.getByName (args[0]);
	Snmp agent = new Snmp (new DefaultUdpTransportMapping (new UdpAddress (address, 161)));
	agent.addCommandResponder (device);
	agent.listen();

	BufferedImage image = new BufferedImage (128, 32, BufferedImage.TYPE_BYTE_INDEXED);
	Graphics g = image.getGraphics();
	g.setColor (Color.white);
	g.fillRect (0, 0, 128, 32);
	ByteArrayOutputStream blank = new ByteArrayOutputStream();
	ImageIO.write (image, "gif", blank);
	byte[] gif = blank.toByteArray();

	HttpServer web = HttpServer.create (new InetSocketAddress (address, 80), 0);
	web.createContext ("/", exchange ->
	{
	    String path = exchange.getRequestURI().getRawPath();
	    byte[] body = path.matches ("/getinfo\\d+\\.gif") ? gif : device.pages.get (path);
	    if (body == null)
		exchange.sendResponseHeaders (404, -1);
	    else
	    {
		exchange.sendResponseHeaders (200, body.length);
		try (OutputStream out = exchange.getResponseBody()) { out.write (body); }
	    }
	    exchange.close();
	});
	web.start();
	System.out.println ("Switch stand-in on " + address.getHostAddress() + ": SNMP 161, HTTP 80");
    }

    // A value of the data file by its type
    static Variable value (String type, String text)
    {
	switch (type)
	{
	    case "INTEGER": return new Integer32 (Integer.parseInt (text));
	    case "STRING": return new OctetString (text);
	    case "HEX": return OctetString.fromHexString (text);
	    case "Counter32": return new Counter32 (Long.parseLong (text));
	    case "Gauge32": return new Gauge32 (Long.parseLong (text));
	    case "TimeTicks": return new TimeTicks (Long.parseLong (text));
	}
	throw new IllegalArgumentException ("unknown type " + type);
    }

    // Answer a GET with the file's values, or noSuchName at the first OID it lacks
    public <A extends Address> void processPdu (CommandResponderEvent<A> event)
    {
	if (!new String (event.getSecurityName()).equals (community))
	    return;
	// Every PDU type gets the same exact lookup, so a GETNEXT or SET gets back the value stored at
	// its own OID, unlike an SNMP agent, which answers GETNEXT with the following OID and stores
	// the values of a SET.
	PDU response = (PDU) event.getPDU().clone();
	response.setType (PDU.RESPONSE);
	Vector<VariableBinding> answers = new Vector<VariableBinding>();
	for (VariableBinding request : response.getVariableBindings())
	{
	    Variable value = values.get (request.getOid());
	    if (value == null)
	    {
		response.setErrorStatus (PDU.noSuchName);
		response.setErrorIndex (answers.size() + 1);
		break;
	    }
	    answers.add (new VariableBinding (request.getOid(), value));
	}
	if (response.getErrorStatus() == 0)
	    response.setVariableBindings (answers);
	try
	{
	    event.getMessageDispatcher().returnResponsePdu (event.getMessageProcessingModel(),
		event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
		event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
	    event.setProcessed (true);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }
}
