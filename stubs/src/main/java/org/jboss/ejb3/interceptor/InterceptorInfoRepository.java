/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.interceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.metadata.ejb.jboss.JBossAssemblyDescriptorMetaData;
import org.jboss.metadata.ejb.jboss.JBossMetaData;
import org.jboss.metadata.ejb.spec.InterceptorBindingMetaData;

/**
 * The interceptors of a deployment unit: the class-level interceptor bindings of its descriptor
 * (ejb-name "*" binds to every bean), and the callback methods of interceptor and bean classes.
 */
public class InterceptorInfoRepository {
	private final Map<String, List<String>> bindings = new ConcurrentHashMap<String, List<String>>();
	private final Map<List<Object>, List<Method>> callbacks = new ConcurrentHashMap<List<Object>, List<Method>>();

	/**
	 * Takes the interceptor bindings of the descriptor's assembly-descriptor. Bindings to a single
	 * method are not taken.
	 */
	public void initialise(JBossMetaData dd) {
		if (dd == null)
			return;
		JBossAssemblyDescriptorMetaData assembly = dd.getAssemblyDescriptor();
		if (assembly == null || assembly.getInterceptorBindings() == null)
			return;
		for (InterceptorBindingMetaData binding : assembly.getInterceptorBindings()) {
			if (binding.getEjbName() == null || binding.getMethod() != null || binding.getInterceptorClasses() == null)
				continue;
			List<String> classes = bindings.get(binding.getEjbName());
			if (classes == null) {
				classes = new ArrayList<String>();
				bindings.put(binding.getEjbName(), classes);
			}
			classes.addAll(binding.getInterceptorClasses());
		}
	}

	/** The interceptor classes the descriptor binds to the bean: those bound to "*" first. */
	public List<String> getBoundInterceptors(String ejbName) {
		List<String> result = new ArrayList<String>();
		if (bindings.containsKey("*"))
			result.addAll(bindings.get("*"));
		if (bindings.containsKey(ejbName))
			result.addAll(bindings.get(ejbName));
		return result;
	}

	/**
	 * The methods of clazz and its superclasses that carry the annotation of this class name
	 * (javax.interceptor.AroundInvoke, javax.annotation.PostConstruct, ...), the superclasses'
	 * first; made accessible. The annotation is matched by name, so javax.annotation need not be on
	 * the server's class path.
	 */
	public List<Method> getCallbacks(Class<?> clazz, String annotationName) {
		List<Object> key = Arrays.<Object> asList(clazz, annotationName);
		List<Method> methods = callbacks.get(key);
		if (methods == null) {
			LinkedList<Method> found = new LinkedList<Method>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				List<Method> declared = new ArrayList<Method>();
				for (Method method : c.getDeclaredMethods()) {
					for (Annotation annotation : method.getAnnotations()) {
						if (annotation.annotationType().getName().equals(annotationName)) {
							method.setAccessible(true);
							declared.add(method);
						}
					}
				}
				found.addAll(0, declared);
			}
			methods = Collections.unmodifiableList(new ArrayList<Method>(found));
			callbacks.put(key, methods);
		}
		return methods;
	}
}
