// Stand-in for the outside SNMP library (package Snmp), which no registry serves: a value of a
// response, wrapping the SNMP4J variable.
package Snmp;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class SnmpVar
{
    public int Type;		// BER tag: 2 INTEGER, 4 OCTET STRING, 5 NULL, 0x41..0x43 unsigned
    final Variable value;

    SnmpVar (Variable value)
    {
	this.value = value;
	Type = value.getSyntax();
    }

    static SnmpVar of (Variable value)
    {
	switch (value.getSyntax())
	{
	    case SMIConstants.SYNTAX_INTEGER:
		return new SnmpInt (value);
	    case SMIConstants.SYNTAX_OCTET_STRING:
		return new SnmpString (value);
	    case SMIConstants.SYNTAX_COUNTER32:
	    case SMIConstants.SYNTAX_GAUGE32:
	    case SMIConstants.SYNTAX_TIMETICKS:
		return new SnmpUnsignedInt (value);
	    default:
		return new SnmpVar (value);
	}
    }

    public String toString()
    {
	return value.toString();
    }

    // The octets of a string value, else those of its text
    public byte[] toBytes()
    {
	if (value instanceof OctetString)
	    return ((OctetString) value).getValue();
	return value.toString().getBytes();
    }
}
