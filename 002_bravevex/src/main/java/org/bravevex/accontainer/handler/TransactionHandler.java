/*
 * Turns a @Transaction method annotation into a TranManagerImpl describing a state machine over
 * named ports. It then publishes the manager three ways: on an ACContainer, on the DUServer under
 * the transaction name, and as a TranHandler proxy bound in JNDI at Tran/ plus the name. The other
 * handler hooks do nothing.
 */
package org.bravevex.accontainer.handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.bravevex.accontainer.ACContainer;
import org.bravevex.acomponent.annotation.Transaction;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.JNDIUtil;
import org.bravevex.duservice.server.DUServer;
import org.bravevex.duservice.transaction.State;
import org.bravevex.duservice.transaction.TranManager;
import org.bravevex.duservice.transaction.TranManagerImpl;
import org.bravevex.duservice.transaction.handler.TranHandler;
import org.jboss.injection.InjectionContainer;
import org.jboss.injection.InjectionHandler;
import org.jboss.metadata.javaee.spec.RemoteEnvironment;

public class TransactionHandler implements InjectionHandler {

	public void handleMethodAnnotations(Method method,
			InjectionContainer container, Map injectors) {
		Transaction tran = method.getAnnotation(Transaction.class);
		if (tran != null) {
			String tranName = tran.name();
			String[] States = tran.state();
			String[] Nexts = tran.next();
			int states_count = States.length;
			State[] states = new State[states_count];
			// nextStates[i] holds the transitions out of state i, keyed and valued by strings
			// taken from the next entries.
			Hashtable<String, String>[] nextStates = new Hashtable[states_count];
			for (int i = 0; i < states_count; i++) {
				nextStates[i] = new Hashtable<String, String>();
			}
			Vector<String> portNames = new Vector<String>();
			// The state and next arrays are paired by index, so next must have at least as many
			// entries as state.
			for (int i = 0; i < states_count; i++) {
				Vector<String> v = new Vector<String>();
				String[] ports = States[i].split(",");
				for (String port : ports) {
					v.add(port);
					// Port names are collected without duplicates in first-seen order: states
					// {"p1,p2", "p2,p3"} give pNames {"p1", "p2", "p3"}.
					if (!portNames.contains(port))
						portNames.add(port);
				}
				State s = new State(v);
				states[i] = s;
				String[] nexts = Nexts[i].split(",");
				for (String next : nexts) {
					// An empty next string splits to a single empty entry, which is skipped, so a
					// state may have no transitions.
					if (next != null && !next.equals("")) {
						// Each entry must have at least three dash-separated parts; the first part
						// is ignored, so "t-a-b" maps "a" to "b".
						String[] n = next.split("-");
						nextStates[i].put(n[1], n[2]);
					}
				}

			}
			String[] pNames = new String[portNames.size()];
			for (int i = 0; i < portNames.size(); i++)
				pNames[i] = portNames.elementAt(i);
			TranManager transactionManager = new TranManagerImpl(tranName,
					method, pNames, states, nextStates);
			if (container instanceof ACContainer) {
				((ACContainer) container)
						.setTranManager(transactionManager);
			}
			try {
				DUServer duServer = DUServiceUtil.getDuServer();
				duServer.setTran(tranName, transactionManager);
				TranHandler handler = new TranHandler(tranName);
				Object proxy = Proxy.newProxyInstance(this.getClass()
						.getClassLoader(), new Class[] { TranManager.class },
						handler);
				InitialContext initCtx = new InitialContext();
				JNDIUtil.rebind(initCtx, "Tran/" + tranName, proxy);
			} catch (NamingException e) {
				e.printStackTrace();
			}

		}

	}

	public void loadXml(RemoteEnvironment xml, InjectionContainer container) {

	}

	public void handleClassAnnotations(Class clazz, InjectionContainer container) {

	}

	public void handleFieldAnnotations(Field field,
			InjectionContainer container, Map injectors) {

	}

}
