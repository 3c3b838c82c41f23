/*
 * Reads the @AcomponentInfo annotation on a component class into an AcomponentMetaData and hands
 * it to an ACContainer, named after the container's EJB name. Only class annotations are handled;
 * the field, method and XML hooks do nothing.
 */
package org.bravevex.accontainer.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.acomponent.annotation.AcomponentInfo;
import org.bravevex.acomponent.metadata.AcomponentMetaData;
import org.bravevex.acomponent.metadata.MetaDataItem;
import org.jboss.injection.InjectionContainer;
import org.jboss.injection.InjectionHandler;
import org.jboss.metadata.javaee.spec.RemoteEnvironment;

public class AcomponentHandler implements InjectionHandler {
	public void handleClassAnnotations(Class clazz,
			InjectionContainer container) {
		AcomponentMetaData metadata = getMetaData(clazz);
		// For any other container type the metadata is built and then dropped.
		if (container instanceof ACContainer) {
			metadata.setName(((ACContainer) container).getEjbName());
			((ACContainer) container).setAcomponentmetadata(metadata);
		}

	}

	private AcomponentMetaData getMetaData(Class clazz) {
		AcomponentMetaData metadata = new AcomponentMetaData();
		boolean flag = clazz.isAnnotationPresent(AcomponentInfo.class);
		if (flag) {
			AcomponentInfo acomponentinfo = (AcomponentInfo) clazz
					.getAnnotation(AcomponentInfo.class);
			getMetaData(metadata, acomponentinfo);
		}
		return metadata;
	}

	private void getMetaData(AcomponentMetaData metadata,
			AcomponentInfo acomponentinfo) {
		// Each context entry is a comma-separated name, interface and implementation:
		// "order,IOrder,OrderImpl" becomes an item named "order" whose content is {"IOrder",
		// "OrderImpl"}.
		String[] info = acomponentinfo.context();
		for (int i = 0; i < info.length; i++) {
			String[] temp = info[i].split(",");
			// Entries with fewer than three parts are reported through a printed stack trace and
			// skipped; any parts after the third are ignored.
			if (temp.length < 3) {
				try {
					throw new Exception("information error");
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}
			String name = temp[0];
			String itf = temp[1];
			String impl = temp[2];
			MetaDataItem item = new MetaDataItem();
			item.setName(name);
			String[] t = new String[2];
			t[0] = itf;
			t[1] = impl;
			item.setContent(t);
			metadata.addMetaDataItem(name, item);

		}

	}

	public void handleFieldAnnotations(Field field,
			InjectionContainer container, Map injectors) {

	}

	public void handleMethodAnnotations(Method method,
			InjectionContainer container, Map injectors) {

	}

	public void loadXml(RemoteEnvironment xml, InjectionContainer container) {

	}

}
