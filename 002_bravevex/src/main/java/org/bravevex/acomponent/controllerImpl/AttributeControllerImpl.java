package org.bravevex.acomponent.controllerImpl;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.bravevex.acomponent.api.controller.AttributeController;
import org.bravevex.acomponent.context.InitContext;

/**
 * Reads and writes the variables of an object by reflection. The object starts as the
 * component's content; changeContent moves it to one of its fields' values.
 */
public class AttributeControllerImpl extends BasicController implements AttributeController {

	private Object content;

	@Override
	public void init(InitContext initcontext) {
		super.init(initcontext);
		content = initcontext.getInterface("content");
	}

	public void setContent(Object content) {
		this.content = content;
	}

	/**
	 * A missing or inaccessible field ends in IllegalArgumentException.
	 */
	public Object getVariable(String name) {
		try {
			return field(name).get(content);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setVariable(String name, Object value) {
		try {
			field(name).set(content, value);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void changeContent(String name) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		content = field(name).get(content);
	}

	public void changeContent(String name, int index) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		content = Array.get(field(name).get(content), index);
	}

	private Field field(String name) throws NoSuchFieldException {
		for (Class<?> c = content.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
