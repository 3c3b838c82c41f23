/*
 * Collects fixed subsystem name strings as public static constants that callers read directly; the
 * class holds no state and no behaviour.
 */
package org.bravevex.duservice.server;

public class ArtemisConnectorConstants {

	public static final String ARTEMIS_ARCH_SUB_SYSTEM = "artemis.arch";

	public static final String BRAVEVEX_BPEL_SUB_SYSTEM = "bravevex.bpel";
	
	public static final String BRAVEVEX_COMP_SUB_SYSTEM = "bravevex.comp";
	
	public static final String BRAVEVEX_COMP_REBIND_SYSTEM = "bravevex.reb";
	
	public static final String ADAPTIVE_COMP_SUB_SYSTEM = "adaptive.comp";
	
	public static final String BRAVEVEX_RP_SYSTEM = "bravevex.RP";
}
