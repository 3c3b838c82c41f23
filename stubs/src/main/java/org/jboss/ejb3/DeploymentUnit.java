/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jboss.ejb3.interceptor.InterceptorInfoRepository;
import org.jboss.metadata.ejb.jboss.JBossAssemblyDescriptorMetaData;
import org.jboss.metadata.ejb.jboss.JBossEnterpriseBeanMetaData;
import org.jboss.metadata.ejb.jboss.JBossEnterpriseBeansMetaData;
import org.jboss.metadata.ejb.jboss.JBossMessageDrivenBeanMetaData;
import org.jboss.metadata.ejb.jboss.JBossMetaData;
import org.jboss.metadata.ejb.jboss.JBossSessionBeanMetaData;
import org.jboss.metadata.ejb.spec.InterceptorBindingMetaData;
import org.jboss.metadata.ejb.spec.InterceptorBindingsMetaData;
import org.jboss.metadata.ejb.spec.InterceptorClassesMetaData;
import org.jboss.metadata.ejb.spec.SessionType;
import org.xml.sax.SAXException;

/**
 * A deployed jar or class folder: its class loader, its class files and its descriptors
 * META-INF/ejb-jar.xml and META-INF/jboss.xml.
 */
public class DeploymentUnit {
	private final File root;
	private final ClassLoader classLoader;
	private final InterceptorInfoRepository interceptorInfoRepository = new InterceptorInfoRepository();

	/** A jar or class folder with a class loader of its own (parent: the thread's context class loader). */
	public DeploymentUnit(File root) throws MalformedURLException {
		this(root, new URLClassLoader(new URL[] { root.toURI().toURL() }, Thread.currentThread()
				.getContextClassLoader()));
	}

	public DeploymentUnit(File root, ClassLoader classLoader) {
		this.root = root;
		this.classLoader = classLoader;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public URL getUrl() throws MalformedURLException {
		return root.toURI().toURL();
	}

	/** The name of the jar or folder. */
	public String getShortName() {
		return root.getName();
	}

	public InterceptorInfoRepository getInterceptorInfoRepository() {
		return interceptorInfoRepository;
	}

	/** META-INF/ejb-jar.xml of the unit, or null. */
	public URL getEjbJarXml() {
		return findResource("META-INF/ejb-jar.xml");
	}

	/** META-INF/jboss.xml of the unit, or null. */
	public URL getJbossXml() {
		return findResource("META-INF/jboss.xml");
	}

	private URL findResource(String path) {
		try {
			if (root.isDirectory()) {
				File file = new File(root, path);
				return file.isFile() ? file.toURI().toURL() : null;
			}
			JarFile jar = new JarFile(root);
			try {
				return jar.getEntry(path) == null ? null : new URL("jar:" + getUrl() + "!/" + path);
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + root, e);
		}
	}

	/** The .class files of the unit. */
	public List<URL> getClassFiles() throws IOException {
		List<URL> result = new ArrayList<URL>();
		if (root.isDirectory()) {
			addClassFiles(root, result);
			return result;
		}
		JarFile jar = new JarFile(root);
		try {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				String name = entries.nextElement().getName();
				if (name.endsWith(".class"))
					result.add(new URL("jar:" + getUrl() + "!/" + name));
			}
		} finally {
			jar.close();
		}
		return result;
	}

	private static void addClassFiles(File dir, List<URL> result) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				addClassFiles(file, result);
			else if (file.getName().endsWith(".class"))
				result.add(file.toURI().toURL());
		}
	}

	/**
	 * The metadata of the unit's descriptors, or null when it has none: from ejb-jar.xml, then
	 * jboss.xml (whose entries complete those of the same ejb-name), the session beans (ejb-name,
	 * ejb-class, session-type, aop-domain-name), the message-driven beans (ejb-name, ejb-class)
	 * and the interceptor bindings of the assembly-descriptor (ejb-name, interceptor-class, method).
	 */
	public JBossMetaData getMetaData() throws DocumentException {
		URL ejbJarXml = getEjbJarXml();
		URL jbossXml = getJbossXml();
		if (ejbJarXml == null && jbossXml == null)
			return null;
		JBossMetaData metaData = new JBossMetaData();
		metaData.setEnterpriseBeans(new JBossEnterpriseBeansMetaData());
		if (ejbJarXml != null)
			readDescriptor(ejbJarXml, metaData);
		if (jbossXml != null)
			readDescriptor(jbossXml, metaData);
		return metaData;
	}

	private static void readDescriptor(URL url, JBossMetaData metaData) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException("Cannot disable external entities for " + url, e);
		}
		Element root = reader.read(url).getRootElement();
		Element beans = root.element("enterprise-beans");
		if (beans != null) {
			for (Element element : beans.elements()) {
				String ejbName = element.elementTextTrim("ejb-name");
				if (ejbName == null)
					continue;
				JBossEnterpriseBeanMetaData bean = metaData.getEnterpriseBean(ejbName);
				if (bean == null) {
					// Only session and message-driven elements become beans here; any other
					// element under enterprise-beans, such as entity, is skipped.
					if (element.getName().equals("session"))
						bean = new JBossSessionBeanMetaData();
					else if (element.getName().equals("message-driven"))
						bean = new JBossMessageDrivenBeanMetaData();
					else
						continue;
					bean.setEjbName(ejbName);
					metaData.getEnterpriseBeans().add(bean);
				}
				if (element.elementTextTrim("ejb-class") != null)
					bean.setEjbClass(element.elementTextTrim("ejb-class"));
				if (element.elementTextTrim("aop-domain-name") != null)
					bean.setAopDomainName(element.elementTextTrim("aop-domain-name"));
				if (bean instanceof JBossSessionBeanMetaData && element.elementTextTrim("session-type") != null)
					((JBossSessionBeanMetaData) bean).setSessionType(SessionType.valueOf(element
							.elementTextTrim("session-type")));
			}
		}
		Element assembly = root.element("assembly-descriptor");
		if (assembly == null)
			return;
		for (Element element : assembly.elements("interceptor-binding")) {
			// Interceptor bindings that carry a method element are skipped in this stub, so only
			// bindings for a whole bean reach the metadata. The ejb-jar.xml format of EJB 3 also
			// allows a binding to name a single method, which then applies only to that method.
			if (element.element("method") != null)
				continue;
			InterceptorBindingMetaData binding = new InterceptorBindingMetaData();
			binding.setEjbName(element.elementTextTrim("ejb-name"));
			InterceptorClassesMetaData classes = new InterceptorClassesMetaData();
			for (Element interceptorClass : element.elements("interceptor-class"))
				classes.add(interceptorClass.getTextTrim());
			binding.setInterceptorClasses(classes);
			if (metaData.getAssemblyDescriptor() == null)
				metaData.setAssemblyDescriptor(new JBossAssemblyDescriptorMetaData());
			if (metaData.getAssemblyDescriptor().getInterceptorBindings() == null)
				metaData.getAssemblyDescriptor().setInterceptorBindings(new InterceptorBindingsMetaData());
			metaData.getAssemblyDescriptor().getInterceptorBindings().add(binding);
		}
	}
}
