/*
 * Injects a dependency into a bean property by binding a proxy in JNDI and then looking that proxy
 * back up. For each instance it binds a proxy backed by a FieldDynamicInjectHandler and sets the
 * lookup result into the property. The two inject steps share the bean context string through a
 * field, so the instance-only form depends on the bean-context form having run first.
 */
package org.bravevex.accontainer.injection;

import java.lang.reflect.Proxy;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.bravevex.accontainer.injection.handler.FieldDynamicInjectHandler;
import org.bravevex.duservice.JNDIUtil;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.ejb3.BeanContext;
import org.jboss.ejb3.JndiUtil;
import org.jboss.injection.AbstractPropertyInjector;
import org.jboss.injection.PojoInjector;
import org.jboss.injection.lang.reflect.BeanProperty;
import org.jboss.logging.Logger;

/**
 * Binds a proxy in JNDI and sets it, looked up by name, into the property of the instance.
 */
public class DynamicPropertyInjector extends AbstractPropertyInjector implements PojoInjector {


    /** The logger */
    private static final Logger log = Logger.getLogger(DynamicPropertyInjector.class);

    /** The enc name */
    private String encName;

    /** enc*/
    private Context ctx;

    /** The bean context */
    private String beanContext;

    /**
     * Class loader that defines the proxy class; the property type must be visible from it.
     */
    private ClassLoader cl;
    
    private TranManager tm;

    public DynamicPropertyInjector(BeanProperty property, String encName, Context ctx, ClassLoader cl,TranManager tm)
    {
        super(property);
        this.encName = encName;
        this.ctx = ctx;
        this.cl = cl;
        this.tm = tm;
    }

    // PojoInjector implementation --------------------------------------

    public void inject(BeanContext ctx)
    {
        inject(ctx, ctx.getInstance());
    }

    public Class<?> getInjectionClass()
    {
        return property.getType();
    }

    protected Object lookup(String jndiName) 
    {
        Object dependency = null;
        try
        {
        	InitialContext initCtx = new InitialContext();
            dependency = JndiUtil.lookup(initCtx, jndiName);
            
        }
        catch(NamingException e)
        {
            Throwable cause = e;
            // The message uses the innermost cause, while the original exception is kept as the
            // cause.
            while( cause.getCause() != null )
                cause = cause.getCause();
            throw new RuntimeException("Unable to inject dynamic dependency: " +
                beanContext + " into property " + property +
                ": " + cause.getMessage(), e);
        }

        return dependency;
    }

    public void inject(BeanContext ctx, Object instance)
    {
        this.beanContext = ctx.toString();

        FieldDynamicInjectHandler fieldhandler = new FieldDynamicInjectHandler(encName, this.ctx, instance.toString(),tm);
		// Proxy requires the property type to be an interface, so a property of class type fails
		// here with an IllegalArgumentException.
		Object proxy = Proxy.newProxyInstance(cl,
                new Class[]{getInjectionClass()},
                fieldhandler);
		try {
			InitialContext initCtx = new InitialContext();
			// The parts are joined with no separator: bean context "Bean@1a" and ENC name
			// "env/orders" give "FieldHandler/Bean@1aenv/orders".
			JNDIUtil.rebind(initCtx, "FieldHandler/"+beanContext + encName, proxy);
		} catch (NamingException e) {
			log.error("Fail to Bind The FieldHandler.");
			e.printStackTrace();
		}
	        
        inject(instance);
    }

    public void inject(Object instance)
    {
        // This rebuilds the name used when binding; if called before the bean-context form,
        // beanContext is still null and the name starts with FieldHandler/null.
        Object value = lookup("FieldHandler/"+beanContext+encName);
        try
        {
            property.set(instance, value);
        }
        catch(IllegalArgumentException e)
        {
            String msg = "failed to inject " +
                value + " from " + "FieldHandler/"+beanContext + " into " +
                property + " of " + instance;
            throw new IllegalArgumentException(msg, e);
        }
    }

}
