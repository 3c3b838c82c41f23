/* Stand-in for JBoss AS 5.1 (jboss-aop): written from the calls of the bravevex project. */
package org.jboss.aop.metadata;

import java.io.Serializable;
import java.util.HashMap;

import org.jboss.aop.util.PayloadKey;

/**
 * Values keyed by group and attribute, e.g. ("IS_LOCAL", "GUID"). A later value for the same
 * group and attribute replaces the earlier one.
 */
public class SimpleMetaData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final HashMap<Object, HashMap<Object, Object>> groups = new HashMap<Object, HashMap<Object, Object>>();

	public synchronized void addMetaData(Object group, Object attr, Object value, PayloadKey type) {
		HashMap<Object, Object> attrs = groups.get(group);
		if (attrs == null) {
			attrs = new HashMap<Object, Object>();
			groups.put(group, attrs);
		}
		attrs.put(attr, value);
	}

	/** The value, or null when none was added. */
	public synchronized Object getMetaData(Object group, Object attr) {
		HashMap<Object, Object> attrs = groups.get(group);
		return attrs == null ? null : attrs.get(attr);
	}
}
