// Stand-in for the outside SNMP library (package Snmp), which no registry serves: an OID and its
// value (null in a request).
package Snmp;

import org.snmp4j.smi.OID;

public class SnmpVarBind
{
    public OID oid;
    public SnmpVar variable;

    public SnmpVarBind (String oid, SnmpVar variable)
    {
	this.oid = new OID (oid);
	this.variable = variable;
    }
}
