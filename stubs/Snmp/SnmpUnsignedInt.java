// Stand-in for the outside SNMP library (package Snmp), which no registry serves: a Counter32,
// Gauge32 or TimeTicks value.
package Snmp;

import org.snmp4j.smi.Variable;

public class SnmpUnsignedInt extends SnmpVar
{
    SnmpUnsignedInt (Variable value)
    {
	super (value);
    }

    public long longValue()
    {
	return value.toLong();
    }
}
