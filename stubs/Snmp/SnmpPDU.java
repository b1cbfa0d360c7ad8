// Stand-in for the outside SNMP library (package Snmp), which no registry serves: a request or
// response PDU, its varbinds in request order.
package Snmp;

import java.util.Vector;

public class SnmpPDU
{
    public int command;		// PDU type, -96 is GET as in SNMP4J's PDU.GET
    public Vector<SnmpVarBind> variables = new Vector<SnmpVarBind>();
    public int errstat;		// error status of a response

    public SnmpPDU (SnmpAPI api)
    {
    }
}
