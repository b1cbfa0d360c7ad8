// Stand-in for the outside SNMP library (package Snmp), which no registry serves: an INTEGER value.
package Snmp;

import org.snmp4j.smi.Variable;

public class SnmpInt extends SnmpVar
{
    SnmpInt (Variable value)
    {
	super (value);
    }

    public int intValue()
    {
	return value.toInt();
    }
}
