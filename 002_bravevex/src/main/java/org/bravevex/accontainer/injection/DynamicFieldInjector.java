/*
 * Specializes the dynamic property injector for a plain field, wrapping it in a FieldBeanProperty
 * so that the proxy lookup and set go through that field.
 */
package org.bravevex.accontainer.injection;

import java.lang.reflect.Field;

import javax.naming.Context;

import org.bravevex.duservice.transaction.TranManager;
import org.jboss.injection.lang.reflect.FieldBeanProperty;
import org.jboss.logging.Logger;

/**
 * Dynamic injector for a field, bound through its ENC name.
 */
public class DynamicFieldInjector extends DynamicPropertyInjector {


    private static final Logger log = Logger.getLogger(DynamicFieldInjector.class);

    public DynamicFieldInjector(Field field, String jndiName, Context ctx, ClassLoader cl,TranManager tm)
    {
        super( new FieldBeanProperty(field), jndiName, ctx, cl,tm );
    }

}
