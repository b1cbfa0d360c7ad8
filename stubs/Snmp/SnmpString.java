// Stand-in for the outside SNMP library (package Snmp), which no registry serves: an OCTET STRING
// value.
package Snmp;

import org.snmp4j.smi.Variable;

public class SnmpString extends SnmpVar
{
    SnmpString (Variable value)
    {
	super (value);
    }

    public Object toValue()
    {
	return value.toString();
    }
}
