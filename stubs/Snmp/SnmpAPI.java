// Stand-in for the outside SNMP library (package Snmp), which no registry serves. Its API thread
// holds the SNMP4J client: client is set once the UDP transport listens, and the transport is
// closed when the thread ends or is stopped.
package Snmp;

import java.io.IOException;

import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAPI extends Thread
{
    public volatile org.snmp4j.Snmp client;

    public void run()
    {
	org.snmp4j.Snmp snmp = null;
	try
	{
	    snmp = new org.snmp4j.Snmp (new DefaultUdpTransportMapping());
	    snmp.listen();
	    client = snmp;
	    while (true)
		Thread.sleep (Long.MAX_VALUE);
	}
	catch (IOException | InterruptedException e)
	{
	}
	finally
	{
	    try { if (snmp != null) snmp.close(); } catch (IOException e) { }
	}
    }
}
