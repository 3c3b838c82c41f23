package org.bravevex.accontainer.injection.handler;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.naming.Context;
import javax.naming.NamingException;

import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.InvocationContext;
import org.bravevex.duservice.transaction.TranManager;
import org.jboss.ejb3.JndiUtil;
import org.jboss.logging.Logger;

/**
 * A dynamic injection handler.
 * 
 * It intercepts the business method invocations on injected member fields
 * and forwards them to the dependency bound under the ENC name.
 * 
 * The dependency is looked up not when the handler is created but:
 * 	(1) When a method is called for the first time. 
 *  (2) When the instance is not within a transaction
 *      (tm.isInTransaction(instance)) and a new server-side 
 *      version is found (isLatestVersion()).
 */
public class FieldDynamicInjectHandler implements InvocationHandler,
		Serializable {
	private static final long serialVersionUID = 4154163108364696685L;
	private static final Logger log = Logger
			.getLogger(FieldDynamicInjectHandler.class);

	private String encName;
	private Context ctx;
	private Object field;
	private TranManager tm;
	private String instance;
	/**
	 * True until the first call, which does the initial lookup of the dependency.
	 */
	private boolean firstInvocation;
	/**
	 * Compared with the server's version for encName in isLatestVersion. Starts at 0.
	 */
	private int version = 0;

	public FieldDynamicInjectHandler(String encName, Context ctx,
			String instance, TranManager tm) {
		this.encName = encName;
		this.ctx = ctx;
		this.tm = tm;
		this.instance = instance;
		this.firstInvocation = true;
	}

	@Override
	public Object invoke(Object o, Method method, Object[] args) throws Throwable {
		String invocation = method.getName();
		Class[] types = method.getParameterTypes();
		Class returnType = method.getReturnType();
		InvocationContext ic = new InvocationContext(invocation, types, returnType, args);

		// select the right version's Aejb to invoke
		if (firstInvocation) {
			field = lookup();
		}else{
			// A new lookup happens only when the server reports a different version and the
			// instance is outside a transaction (always, without a transaction manager). A running
			// transaction keeps the dependency it started with.
			if(!isLatestVersion() && (tm == null || !tm.isInTransaction(instance))){
				log.info("find a new AEjb bind to " + encName + ". Start to rebind.");
				field = lookup();
			}
		}
		
		// The proxy's Method is not invoked on the dependency directly. The dependency's own
		// public method with the same name, parameter types and return type is used instead.
		Method[] methods = field.getClass().getMethods();
		Method mn = null;
		for (Method m : methods) {
			Class[] types2 = m.getParameterTypes();
			Class returnType2 = m.getReturnType();
			if (ic.invocationEquals(m.getName(), types2, returnType2)) {
				mn = m;
				break;
			}
		}
		
		try {
			// Cleared before the call, so a call that fails still does not repeat the first
			// lookup.
			firstInvocation = false;
			return mn.invoke(field, ic.getArguments());
		} catch (InvocationTargetException e) {
			// what the dependency threw reaches the caller
			throw e.getCause();
		}
	}

	protected Object lookup() {
		try {
			// the server's version that this lookup is up to date with
			version = DUServiceUtil.getDuServer().getVersion(encName);
			return JndiUtil.lookup(ctx, encName);
		} catch (NamingException e) {
			// Walks to the innermost cause so its message appears in the RuntimeException. The
			// NamingException itself is kept as the cause.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			throw new RuntimeException("Unable to lookup dynamic dependency: "
					+ encName + ": " + cause.getMessage(), e);
		}
	}
	
	private boolean isLatestVersion(){
		try {
			// A NamingException from the server query counts as "not latest". Outside a
			// transaction, that triggers a new lookup.
			return DUServiceUtil.getDuServer().getVersion(encName) == version;
		} catch (NamingException e) {
			e.printStackTrace();
		}
		return false;
	}
}
