/*
 * Builds request PDUs by MIB object name. A static table maps each name to its OID. addRequest
 * appends a varbind for that OID plus an instance suffix to the variables vector inherited from
 * SnmpPDU. The int overload formats the index and hands it to the String one, and getMibVar
 * exposes the same lookup.
 */
import Snmp.SnmpAPI;
import Snmp.SnmpPDU;
import Snmp.SnmpVarBind;

import java.util.Hashtable;

/**
 * An SNMP request built from the MIB object names that webviews uses.
 */
public class SnmpPDUExt extends SnmpPDU
{
    // OIDs of the MIB objects the applet asks for, by name
    private static final Hashtable mibVars = new Hashtable();
    /**
     * Filled once when the class loads and shared by every PDU; the OIDs carry no instance, which
     * addRequest always appends.
     */
    static
    {
	mibVars.put ("sysDescr", "1.3.6.1.2.1.1.1");
	mibVars.put ("sysUpTime", "1.3.6.1.2.1.1.3");
	mibVars.put ("sysContact", "1.3.6.1.2.1.1.4");
	mibVars.put ("sysName", "1.3.6.1.2.1.1.5");
	mibVars.put ("sysLocation", "1.3.6.1.2.1.1.6");
	mibVars.put ("ifSpeed", "1.3.6.1.2.1.2.2.1.5");
	mibVars.put ("ifPhysAddress", "1.3.6.1.2.1.2.2.1.6");
	mibVars.put ("ifAdminStatus", "1.3.6.1.2.1.2.2.1.7");
	mibVars.put ("ifName", "1.3.6.1.2.1.31.1.1.1.1");
	mibVars.put ("c2900InfoAddrCapacity", "1.3.6.1.4.1.9.9.87.1.1.4");
	mibVars.put ("c2900BandwidthUsageCurrent", "1.3.6.1.4.1.9.9.87.1.5.1");
	mibVars.put ("c2900PortNumberOfLearnedAddresses", "1.3.6.1.4.1.9.9.87.1.4.1.1.13");
	mibVars.put ("c2900PortLinkbeatStatus", "1.3.6.1.4.1.9.9.87.1.4.1.1.18");
	mibVars.put ("c2900PortIfIndex", "1.3.6.1.4.1.9.9.87.1.4.1.1.25");
	mibVars.put ("c2900PortDuplexStatus", "1.3.6.1.4.1.9.9.87.1.4.1.1.32");
    }

    public SnmpPDUExt (SnmpAPI api)
    {
	super (api);
    }

    // Ask for instance index of the named object, e.g. sysName.0
    public void addRequest (String name, int index)
    {
	// Index 0 becomes "0", so addRequest ("sysName", 0) asks for sysName's OID followed by ".0".
	addRequest (name, Integer.toString (index));
    }

    // Ask for the instance of the named object given with or without a leading dot, ".0.5" or "0.5"
    public void addRequest (String name, String index)
    {
	// Without this, ".0.5" would put two dots in a row after the OID.
	if (index.startsWith ("."))
	    index = index.substring (1);
	variables.addElement (new SnmpVarBind (getMibVar (name) + "." + index, null));
    }

    // The OID of the named object, in the dotted form of a response's varbind OID
    public static String getMibVar (String name)
    {
	// Null for a name not in the table; Hashtable throws NullPointerException for a null name.
	return (String) mibVars.get (name);
    }
}
