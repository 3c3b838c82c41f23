/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jboss.beans.metadata.plugins.AbstractDemandMetaData;
import org.jboss.beans.metadata.spi.DemandMetaData;

/**
 * The dependencies of a container, as microcontainer demands (for instance "jndi:Foo/remote").
 */
public class MCDependencyPolicy {
	private final Set<DemandMetaData> demands = new LinkedHashSet<DemandMetaData>();

	public synchronized void addDependency(String dependency) {
		demands.add(new AbstractDemandMetaData(dependency));
	}

	/** The demands in the order they were added (a read-only copy). */
	public synchronized Set<DemandMetaData> getDemands() {
		return Collections.unmodifiableSet(new LinkedHashSet<DemandMetaData>(demands));
	}
}
