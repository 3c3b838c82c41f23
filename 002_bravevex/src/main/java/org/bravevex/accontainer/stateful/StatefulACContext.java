/*
 * Holds one stateful bean inside a StatefulACContainer and, for bean classes marked
 * AcomponentInfo, the Acomponent built around it. The constructor builds that Acomponent through
 * the factory, sets the bean as its content and registers it in the container's acomponents table
 * under the context id. setID moves that entry when the id changes, and getInstance hands out the
 * Acomponent's content for marked beans. writeExternal and readExternal keep the same field order.
 * Reading leaves the bean in marshalled form and marks the context passivated, so the bean is
 * unpacked on demand.
 */
package org.bravevex.accontainer.stateful;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import org.bravevex.acomponent.annotation.AcomponentInfo;
import org.bravevex.acomponent.api.Acomponent;
import org.bravevex.acomponent.api.factory.AcomponentFactory;
import org.bravevex.acomponent.factory.AcomponentFactoryImpl;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.aop.metadata.SimpleMetaData;
import org.jboss.ejb3.cache.Identifiable;
import org.jboss.ejb3.stateful.StatefulBeanContext;
import org.jboss.ejb3.stateful.StatefulContainer;
import org.jboss.logging.Logger;
import org.jboss.serial.io.MarshalledObject;

/**
 * ACContainer-base Bean Context for holding the Ajb Class and the Acomponent Instance
 * 
 */
public class StatefulACContext extends StatefulBeanContext implements Identifiable, Externalizable,
		org.jboss.ejb3.tx.container.StatefulBeanContext<Object> {

	private static final long serialVersionUID = -102470788178912606L;

	private static final Logger log = Logger.getLogger(StatefulACContext.class);

	/**
	 * ACcontainer
	 */
	protected StatefulACContainer accontainer;

	/**
	 * Acomponent
	 */
	private Acomponent acomponent;

	public Acomponent getAcomponent() {
		return acomponent;
	}

	public void setAcomponent(Acomponent acomponent) {
		this.acomponent = acomponent;
	}

	/**
	 * @param container
	 * @param bean
	 */
	protected StatefulACContext(StatefulContainer container, Object bean) {
		super(container, bean);
		// The Acomponent is built only when both conditions hold. Otherwise acomponent stays null
		// and setID leaves the table alone.
		if (container instanceof StatefulACContainer
				&& container.getBeanClass().isAnnotationPresent(AcomponentInfo.class)) {
			this.accontainer = (StatefulACContainer) container;
			AcomponentFactory acomponentfactory = new AcomponentFactoryImpl();
			// The factory receives a ten-slot array in which only the first two slots are set, to
			// the container and to this context; the rest are null.
			Object[] externalobjects = new Object[10];
			externalobjects[0] = this.accontainer;
			externalobjects[1] = this;
			log.debug("StatefulACContainer:  开始创建构件---------");
			this.acomponent = acomponentfactory.newInstance(((StatefulACContainer) container).getAcomponentmetadata(),
					(Class<Object>) container.getBeanClass(), externalobjects);
			log.info("StatefulACContainer:  成功创建构件---------ClassName = " + container.getBeanClass());

			log.debug("StatefulACContainer:  构件包含控制器(" + ((StatefulACContainer) container).getAcomponentmetadata().getCfgmetadata().keySet()
					+ ")");
			// The Acomponent's content starts as the raw bean, which getInstance later returns for
			// marked classes.
			this.acomponent.setContent(bean);
			// Registered under id as it stands after the super constructor. A later setID re-keys
			// this entry.
			this.accontainer.getAcomponents().put(this.id, acomponent);
			log.debug("构件content类型为： " + bean.getClass());
		}
		
		// create a transaction entry for the bean
		TranManager tranManager = ((StatefulACContainer) container).getTranManager();
		// A transaction entry is created only when the container has a TranManager, and it is
		// keyed by the bean's toString text.
		if (tranManager != null) {
			String beanText = bean.toString();
			tranManager.createTran(beanText);  
		}
	}

	/**
	 * No-arg constructor used by Externalizable deserialization. No Acomponent or container link
	 * is set here, and readExternal restores neither.
	 */
	public StatefulACContext() {
		super();
	}

	/**
	 * 如果Bean Class是AdaptiveComponent的话，需要先获得Actual Bean Class，再获得其对应的Wrapper
	 */
	public Object getInstance() {
		// Sanity check
		if (bean == null)
			extractBeanAndInterceptors();

		assert bean != null : "bean is null";
		// For marked classes the caller gets whatever the Acomponent holds as content at that
		// moment, not necessarily the bean field.
		if (bean.getClass().isAnnotationPresent(AcomponentInfo.class)) {
			return this.acomponent.getContent();
		}

		return bean;
	}

	/**
	 * Serialization 
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Fields are written in the order readExternal reads them, so changing one side means
		// changing the other.
		out.writeUTF(containerClusterUid);
		out.writeUTF(containerGuid);
		out.writeBoolean(isClustered);
		out.writeObject(id);
		out.writeLong(lastUsed);
		out.writeObject(metadata);
		out.writeBoolean(removed);
		out.writeBoolean(replicationIsPassivation);
		// Without an existing marshalled form, the bean, persistence contexts, interceptor
		// instances and contained contexts are packed into a four-slot array. The interceptor slot
		// stays null when there are none. The Acomponent and container link are not written.
		if (this.beanMO == null) {
			Object[] beanAndInterceptors = new Object[4];
			beanAndInterceptors[0] = this.bean;
			beanAndInterceptors[1] = this.persistenceContexts;

			if (this.interceptorInstances != null && this.interceptorInstances.size() > 0) {
				ArrayList list = new ArrayList();
				list.addAll(this.interceptorInstances.values());
				beanAndInterceptors[2] = list;
			}

			beanAndInterceptors[3] = this.contains;
			MarshalledObject marshalled = new MarshalledObject(beanAndInterceptors);
			out.writeObject(marshalled);
		} else {
			// An already marshalled bean, such as one read back and not yet unpacked, is written
			// as is.
			out.writeObject(this.beanMO);
		}
	}

	/**
	 * Serialization
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		containerClusterUid = in.readUTF();
		containerGuid = in.readUTF();

		isClustered = in.readBoolean();

		id = in.readObject();
		lastUsed = in.readLong();
		metadata = (SimpleMetaData) in.readObject();
		removed = in.readBoolean();
		replicationIsPassivation = in.readBoolean();

		// The bean stays marshalled. passivated marks that it must be extracted before use, which
		// getInstance does when bean is null.
		beanMO = (MarshalledObject) in.readObject();
		passivated = true;
	}

	/**
	 * Two contexts are equal when they have the same class, the same
	 * container cluster uid and the same session id.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match is required, so no subclass instance ever equals this one. Equality
		// then needs the same containerClusterUid and session id.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		StatefulACContext other = (StatefulACContext) obj;
		if (this.containerClusterUid.equals(other.containerClusterUid) && this.id.equals(other.id)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For example, a context constructed with id A has its Acomponent under A; setID(B) removes A
	 * and stores that Acomponent under B. The id field changes only after the move, because remove
	 * needs the old id.
	 */
	public void setID(Object id) {
		if (acomponent != null)
			accontainer.getAcomponents().put(id, accontainer.getAcomponents().remove(this.id));
		this.id = id;
	}

}
