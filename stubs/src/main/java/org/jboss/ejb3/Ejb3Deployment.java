/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jboss.ejb3.cache.CacheFactoryRegistry;
import org.jboss.logging.Logger;
import org.jboss.metadata.ejb.jboss.JBossMetaData;

/**
 * The EJB deployment of one jar or class folder: start() builds its containers (deploy(), by a
 * subclass) and starts them; stop() stops them in reverse order.
 */
public abstract class Ejb3Deployment {
	private static final Logger log = Logger.getLogger(Ejb3Deployment.class);

	private final DeploymentUnit unit;
	private final JBossMetaData metaData;
	private final List<Container> containers = new ArrayList<Container>();
	private CacheFactoryRegistry cacheFactoryRegistry = new CacheFactoryRegistry();

	/**
	 * @param metaData the metadata of the unit's descriptors; null when it has none
	 */
	protected Ejb3Deployment(DeploymentUnit unit, JBossMetaData metaData) {
		this.unit = unit;
		this.metaData = metaData;
	}

	public DeploymentUnit getDeploymentUnit() {
		return unit;
	}

	/** The metadata of the unit's descriptors; null when it has none. */
	public JBossMetaData getMetaData() {
		return metaData;
	}

	/** The name of the jar or folder, e.g. "orders.jar". */
	public String getJarName() {
		return unit.getShortName();
	}

	/** The stateful cache factories the containers of this deployment choose from. */
	public CacheFactoryRegistry getCacheFactoryRegistry() {
		return cacheFactoryRegistry;
	}

	/** Shares a registry (for instance one a host filled once) with this deployment. */
	public void setCacheFactoryRegistry(CacheFactoryRegistry cacheFactoryRegistry) {
		this.cacheFactoryRegistry = cacheFactoryRegistry;
	}

	/** The containers of the deployment, in the order they were built. */
	public synchronized List<Container> getContainers() {
		return Collections.unmodifiableList(new ArrayList<Container>(containers));
	}

	protected synchronized void addContainer(Container container) {
		containers.add(container);
	}

	/** Builds the containers of the unit (addContainer). */
	protected abstract void deploy() throws Exception;

	/** Builds and starts the containers; when one fails to start, it and those started are stopped again. */
	public synchronized void start() throws Exception {
		deploy();
		List<Container> started = new ArrayList<Container>();
		try {
			for (Container container : containers) {
				started.add(container);
				container.start();
			}
		} catch (Exception e) {
			Collections.reverse(started);
			for (Container container : started)
				stopQuietly(container);
			containers.clear();
			throw e;
		}
	}

	/** Stops the containers, last started first. */
	public synchronized void stop() {
		List<Container> toStop = new ArrayList<Container>(containers);
		Collections.reverse(toStop);
		for (Container container : toStop)
			stopQuietly(container);
		containers.clear();
	}

	private static void stopQuietly(Container container) {
		try {
			container.stop();
		} catch (Exception e) {
			log.warn("Failed to stop " + container.getObjectName(), e);
		}
	}
}
