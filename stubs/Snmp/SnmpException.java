// Stand-in for the outside SNMP library (package Snmp), which no registry serves: its failure
// to open a session or to send a request.
package Snmp;

public class SnmpException extends Exception
{
    public SnmpException (String message)
    {
	super (message);
    }
}
