/*
 * Wraps a JBoss Remoting Client. The constructor connects to the locator URI under the given
 * subsystem, invoke forwards one request, and stop disconnects. Connection or invocation failures
 * are printed; they leave a null client or give a null result.
 */
package org.bravevex.duservice.server;

import org.jboss.remoting.Client;
import org.jboss.remoting.InvokerLocator;

public class ClientInvoker {
	Client client;

	public ClientInvoker(String locatorURI, String subSystem) {
		try {

			InvokerLocator locator = new InvokerLocator(locatorURI);
			client = new Client(locator, subSystem);
			client.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (client != null) {
			client.disconnect();
		}
		
	}

	public Object invoke(Object req){
		// A failed constructor leaves client null, so invoke returns null instead of throwing.
		if(client==null){
			return null;
		}
		try {
			return client.invoke(req);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	
	
}
