/* Stand-in: the display server that the plug-in's Display sends its messages to over JBoss Remoting. */
package display;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;

import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.ServerInvocationHandler;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.callback.InvokerCallbackHandler;
import org.jboss.remoting.transport.Connector;

/**
 * Receives the messages of the subsystems bravevex.comp (feedback) and bravevex.reb (rebinded),
 * prints them and keeps their parameters.
 */
public class Receiver implements ServerInvocationHandler {
	public final List<Object[]> received = new CopyOnWriteArrayList<Object[]>();

	/** main [locator], by default socket://127.0.0.1:9001 */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "socket://127.0.0.1:9001", new Receiver());
		System.out.println("Receiving; stop with Ctrl-C");
	}

	public static Connector start(String locator, Receiver receiver) throws Exception {
		Connector connector = new Connector(new InvokerLocator(locator));
		connector.create();
		connector.addInvocationHandler("bravevex.comp", receiver);
		connector.addInvocationHandler("bravevex.reb", receiver);
		connector.start();
		return connector;
	}

	public Object invoke(InvocationRequest request) {
		Object[] params = (Object[]) request.getParameter();
		System.out.println(request.getSubsystem() + ": " + Arrays.toString(params));
		received.add(params);
		return null;
	}

	public void setMBeanServer(MBeanServer server) {
	}

	public void setInvoker(ServerInvoker invoker) {
	}

	public void addListener(InvokerCallbackHandler callbackHandler) {
	}

	public void removeListener(InvokerCallbackHandler callbackHandler) {
	}
}
