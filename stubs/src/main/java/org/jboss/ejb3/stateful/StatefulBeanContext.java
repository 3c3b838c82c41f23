/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.stateful;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jboss.aop.metadata.SimpleMetaData;
import org.jboss.ejb3.BeanContext;
import org.jboss.ejb3.Ejb3Registry;
import org.jboss.ejb3.ThreadLocalStack;
import org.jboss.ejb3.cache.Identifiable;
import org.jboss.serial.io.MarshalledObject;
import org.jboss.util.id.GUID;

/**
 * One session of a stateful bean, under a session id of its own. A context read back from a
 * stream (see subclasses) holds the bean and its interceptors marshalled in beanMO until
 * extractBeanAndInterceptors unpacks them, and finds its container again by containerGuid.
 */
public class StatefulBeanContext extends BeanContext<StatefulContainer> implements Identifiable {
	/** The contexts being set up on this thread (pushContainedIn); the top one gets new contexts as contained. */
	private static final ThreadLocalStack<StatefulBeanContext> containedIn = new ThreadLocalStack<StatefulBeanContext>();

	protected String containerClusterUid;
	protected String containerGuid;
	protected boolean isClustered;
	protected Object id;
	protected long lastUsed;
	protected SimpleMetaData metadata;
	protected boolean removed;
	protected boolean replicationIsPassivation = true;
	/** Holds {bean, persistenceContexts, interceptor list or null, contains} while marshalled. */
	protected MarshalledObject beanMO;
	protected boolean passivated;
	protected HashMap<String, Object> persistenceContexts;
	/** Contexts created while this one was being set up. */
	protected List<StatefulBeanContext> contains;

	/**
	 * A new session with a new unique id. Created while another context is pushed
	 * (pushContainedIn), it is recorded in that context's contains.
	 */
	protected StatefulBeanContext(StatefulContainer container, Object bean) {
		super(container, bean);
		this.containerGuid = container.getGUID();
		this.containerClusterUid = containerGuid;
		this.id = new GUID().toString();
		this.lastUsed = System.currentTimeMillis();
		StatefulBeanContext parent = containedIn.get();
		if (parent != null) {
			if (parent.contains == null)
				parent.contains = new ArrayList<StatefulBeanContext>();
			parent.contains.add(this);
		}
	}

	/** For deserialization. */
	protected StatefulBeanContext() {
	}

	public Object getId() {
		return id;
	}

	/** The container; for a context read back from a stream, the container registered as containerGuid. */
	@Override
	public StatefulContainer getContainer() {
		if (container == null)
			container = (StatefulContainer) Ejb3Registry.getContainer(containerGuid);
		return container;
	}

	@Override
	public Object getInstance() {
		if (bean == null)
			extractBeanAndInterceptors();
		return bean;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public void setReplicationIsPassivation(boolean replicationIsPassivation) {
		this.replicationIsPassivation = replicationIsPassivation;
	}

	/** Unpacks beanMO into bean, persistence contexts, interceptor instances and contains. */
	@SuppressWarnings("unchecked")
	protected synchronized void extractBeanAndInterceptors() {
		if (beanMO == null)
			return;
		Object[] beanAndInterceptors;
		try {
			beanAndInterceptors = (Object[]) beanMO.get();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot unmarshal the bean of session " + id, e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot unmarshal the bean of session " + id, e);
		}
		bean = beanAndInterceptors[0];
		persistenceContexts = (HashMap<String, Object>) beanAndInterceptors[1];
		interceptorInstances = new HashMap<Class<?>, Object>();
		if (beanAndInterceptors[2] != null)
			for (Object interceptor : (List<Object>) beanAndInterceptors[2])
				interceptorInstances.put(interceptor.getClass(), interceptor);
		contains = (List<StatefulBeanContext>) beanAndInterceptors[3];
		beanMO = null;
	}

	/** Makes this the context being set up on this thread; returns it. */
	public StatefulBeanContext pushContainedIn() {
		containedIn.push(this);
		return this;
	}

	public void popContainedIn() {
		containedIn.pop();
	}
}
