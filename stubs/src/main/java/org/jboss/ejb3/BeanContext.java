/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import java.util.HashMap;

/**
 * One bean instance of a container, with the instances of the bean's interceptor classes.
 */
public abstract class BeanContext<T extends EJBContainer> {
	protected T container;
	protected Object bean;
	protected HashMap<Class<?>, Object> interceptorInstances;

	protected BeanContext(T container, Object bean) {
		this.container = container;
		this.bean = bean;
	}

	/** For deserialization. */
	protected BeanContext() {
	}

	public T getContainer() {
		return container;
	}

	public Object getInstance() {
		return bean;
	}

	/** Creates an instance of every interceptor class of the container. */
	public void initialiseInterceptorInstances() {
		interceptorInstances = new HashMap<Class<?>, Object>();
		for (Class<?> interceptorClass : getContainer().getInterceptorClasses())
			getInterceptorInstance(interceptorClass);
	}

	/** The instance of the interceptor class for this bean, created on first use. */
	public synchronized Object getInterceptorInstance(Class<?> interceptorClass) {
		if (interceptorInstances == null)
			interceptorInstances = new HashMap<Class<?>, Object>();
		Object instance = interceptorInstances.get(interceptorClass);
		if (instance == null) {
			try {
				instance = interceptorClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create interceptor " + interceptorClass.getName(), e);
			}
			interceptorInstances.put(interceptorClass, instance);
		}
		return instance;
	}
}
