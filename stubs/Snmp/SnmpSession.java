// Stand-in for the outside SNMP library (package Snmp), which no registry serves: a session with
// one agent. Requests go out through SNMP4J as SNMP v1 to port 161 of peername, with the
// community, retries and timeout (ms) the session has at send time; the answer, or its timeout,
// is kept until the caller asks for it.
package Snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

public class SnmpSession implements ResponseListener
{
    public String peername;
    public String community;
    public int retries;
    public int timeout;

    private final SnmpAPI api;
    private UdpAddress peer;
    private int lastRequest;
    private final Hashtable<Integer, SnmpPDU> responses = new Hashtable<Integer, SnmpPDU>();
    private final Set<Integer> timedOut = Collections.synchronizedSet (new HashSet<Integer>());

    public SnmpSession (SnmpAPI api)
    {
	this.api = api;
    }

    public void open() throws SnmpException
    {
	try
	{
	    peer = new UdpAddress (InetAddress.getByName (peername), 161);
	}
	catch (IOException e)
	{
	    throw new SnmpException (e.toString());
	}
    }

    public synchronized int send (SnmpPDU request) throws SnmpException
    {
	if (peer == null)
	    throw new SnmpException ("session not open");
	CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress> (peer, new OctetString (community));
	target.setVersion (SnmpConstants.version1);
	target.setRetries (retries);
	target.setTimeout (timeout);

	PDU pdu = new PDUv1();
	pdu.setType (request.command);
	for (SnmpVarBind varBind : request.variables)
	    pdu.add (new VariableBinding (varBind.oid));
	try
	{
	    api.client.send (pdu, target, ++lastRequest, this);
	}
	catch (IOException e)
	{
	    throw new SnmpException (e.toString());
	}
	return lastRequest;
    }

    // Called by SNMP4J with the response, or with none once the retries have timed out
    public <A extends Address> void onResponse (ResponseEvent<A> event)
    {
	((org.snmp4j.Snmp) event.getSource()).cancel (event.getRequest(), this);
	Integer request = (Integer) event.getUserObject();
	PDU pdu = event.getResponse();
	if (pdu == null)
	{
	    timedOut.add (request);
	    return;
	}
	SnmpPDU response = new SnmpPDU (api);
	response.command = pdu.getType();
	response.errstat = pdu.getErrorStatus();
	for (VariableBinding varBind : pdu.getVariableBindings())
	    response.variables.addElement (new SnmpVarBind (varBind.getOid().toDottedString(),
							     SnmpVar.of (varBind.getVariable())));
	responses.put (request, response);
    }

    // The response to the request, or null while there is none
    public SnmpPDU receive (int request)
    {
	return responses.remove (request);
    }

    public boolean checkTimeout (int request)
    {
	return timedOut.remove (request);
    }

    public void close()
    {
	peer = null;
	responses.clear();
	timedOut.clear();
    }
}
