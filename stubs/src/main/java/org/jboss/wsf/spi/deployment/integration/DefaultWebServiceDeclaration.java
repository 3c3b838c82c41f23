// Stand-in for JBoss AS 5.1 (jbossws-spi 1.x), which no registry serves; written from the
// calls of the bravevex project, not from the JBossWS sources.
package org.jboss.wsf.spi.deployment.integration;

import java.lang.annotation.Annotation;

/**
 * A plain declaration for hosts and tests; annotations are read from the bean class.
 */
public class DefaultWebServiceDeclaration implements WebServiceDeclaration {
	private final String containerName;
	private final String componentName;
	private final Class<?> beanClass;

	public DefaultWebServiceDeclaration(String containerName, String componentName, Class<?> beanClass) {
		this.containerName = containerName;
		this.componentName = componentName;
		this.beanClass = beanClass;
	}

	public String getContainerName() {
		return containerName;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentClassName() {
		return beanClass.getName();
	}

	public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
		return beanClass.getAnnotation(annotationType);
	}
}
