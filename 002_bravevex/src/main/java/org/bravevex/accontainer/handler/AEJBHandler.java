/*
 * Processes @AEJB annotations on fields for the injection container, turning each into an ENC link
 * plus a dynamically injected proxy. The first time an ENC name is seen, it registers a JNDI
 * dependency on the mapped name, stores an AEjbEncInjector under that name and binds a redirect
 * proxy wrapping the injector at FieldRedirect/ plus the ENC name. Every annotated field, whether
 * its name is new or not, then gets a DynamicFieldInjector that carries the container's
 * transaction manager. Class, method and XML handling do nothing here.
 */
package org.bravevex.accontainer.handler;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.accontainer.injection.AEjbEncInjector;
import org.bravevex.accontainer.injection.DynamicFieldInjector;
import org.bravevex.accontainer.injection.handler.AEjbRedirector;
import org.bravevex.accontainer.injection.handler.FieldRedirectHandler;
import org.bravevex.acomponent.annotation.AEJB;
import org.bravevex.duservice.JNDIUtil;
import org.jboss.injection.AbstractHandler;
import org.jboss.injection.EncInjector;
import org.jboss.injection.InjectionContainer;
import org.jboss.injection.InjectionUtil;
import org.jboss.injection.Injector;
import org.jboss.logging.Logger;
import org.jboss.metadata.javaee.spec.Environment;

public class AEJBHandler<X extends Environment> extends AbstractHandler<X> {
	private static final Logger log = Logger.getLogger(AEJBHandler.class);

	/**
	 * An explicit name is placed under env/, so name "orders" gives "env/orders"; a null or empty
	 * name falls back to the default that InjectionUtil derives from the field.
	 */
	protected String getEncName(AEJB ref, Field field) {
		String encName = ref.name();
		if (encName != null && !encName.equals("")) {
			encName = "env/" + encName;
		} else {
			encName = InjectionUtil.getEncName(field);
		}
		return encName;
	}

	protected String getEncName(AEJB ref, Method method) {
		return "";
	}

	public void handleClassAnnotations(Class<?> clazz,
			InjectionContainer container) {
	}

	@SuppressWarnings("unchecked")
	public void handleFieldAnnotations(Field field,
			InjectionContainer container,
			Map<AccessibleObject, Injector> injectors) {
		AEJB ref = container.getAnnotation(AEJB.class, field);
		if (ref == null)
			return;
		String encName = getEncName(ref, field);
		EncInjector encInjector = null;
		// Only the first field with a given ENC name registers the dependency, injector and
		// redirect proxy, because aejbRefEncInjector puts the injector into this same map; later
		// fields sharing the name only get their own field injector.
		if (!container.getEncInjectors().containsKey(encName)) {
			// This runs before the injector is created, so an empty or missing mapped name throws
			// here and nothing is registered.
			aejbRefDependency(ref.mappedName(), ref.beanName(), container,
					field.getType(), "@AEJB", encName);

			encInjector = aejbRefEncInjector(ref.mappedName(), encName,
					field.getName(), field.getType(), ref.beanName(), container);
			FieldRedirectHandler frh = new FieldRedirectHandler(encInjector);
			Object proxy = Proxy.newProxyInstance(
					this.getClass().getClassLoader(),
					new Class[] { AEjbRedirector.class }, frh);
			// A naming failure is only logged, so the field injector below is still added.
			try {
				InitialContext initCtx = new InitialContext();
				JNDIUtil.rebind(initCtx, "FieldRedirect/" + encName, proxy);
			} catch (NamingException e) {
				log.error("Fail to Bind The FieldRedirect.");
				e.printStackTrace();
			}
		}
		// The cast requires the container to be an ACContainer, since the transaction manager
		// comes from it.
		injectors
				.put(field,
						new DynamicFieldInjector(field, encName, container
								.getEnc(), container.getClassloader(),(((ACContainer)container).getTranManager())));
	}

	protected void aejbRefDependency(String mappedName, String link,
			InjectionContainer container, Class<?> refClass, String errorType,
			String encName) {
		if (mappedName != null && mappedName.length() == 0)
			mappedName = null;
		if (mappedName != null) {
			addJNDIDependency(container, mappedName);
		} else {
			String msg = "ERROR DEPENDENCY: unable to resolve dependency of AEJB, mapped name can not be empty";
			throw new RuntimeException(msg);
		}
	}

	@SuppressWarnings("unchecked")
	protected EncInjector aejbRefEncInjector(String mappedName,
			String encName, String fieldName, Class refClass, String link,
			InjectionContainer container) {

		if (mappedName != null && mappedName.length() == 0)
			mappedName = null;

		EncInjector injector = null;
		if (mappedName != null) {
			injector = new AEjbEncInjector(encName, mappedName);
			container.getEncInjectors().put(encName, injector);
			return injector;
		} else {

			String msg = "ERROR DEPENDENCY: unable to resolve dependency of AEJB, mapped name can not be empty";
			throw new RuntimeException(msg);
		}
	}

	public void handleMethodAnnotations(Method method,
			InjectionContainer container,
			Map<AccessibleObject, Injector> injectors) {
	}

	public void loadXml(X xml, InjectionContainer container) {

	}

}
