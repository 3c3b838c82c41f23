/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import javax.management.ObjectName;

/**
 * An EJB container as the registry and the deployment see it.
 */
public interface Container {
	/** jboss.j2ee:jar=&lt;jar&gt;,name=&lt;ejbName&gt;,service=EJB3 */
	ObjectName getObjectName();

	/** The key of the container in Ejb3Registry: its object name as a string. */
	String getGUID();

	void start() throws Exception;

	void stop() throws Exception;
}
