package org.bravevex.duservice.server;

public class Display {
	/**
	 * Sends params under the given subsystem to the endpoint of the system property
	 * bravevex.display.feedback, else to the display's own address (sendRebindInfo: property
	 * bravevex.display.rebind). Any failure is printed and swallowed, so the declared Throwable
	 * never reaches the caller from this method.
	 */
	public void sendInfo(String subsystem) throws Throwable {
		ClientInvoker remotingClient = null;
		String influencename = "HydrographicS_LongMen";
		
		// Only the first slot is filled; the other two are sent as null.
		Object[] params = new Object[3];
		params[0] = influencename;

		try {
			String locatorURI = System.getProperty("bravevex.display.feedback", "socket://192.168.10.183:9001");
			remotingClient = new ClientInvoker(locatorURI, subsystem);
			remotingClient.invoke(params);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return;
		} finally {
			// Still null when the constructor threw, so stop runs only on a client that was
			// created.
			if (remotingClient != null) {
				remotingClient.stop();
			}
		}
	}

	public void sendRebindInfo(String subsystem) throws Throwable {
		ClientInvoker remotingClient = null;
		String service = "WeatherZGQX";
		
		Object[] params = new Object[3];
		params[0] = service;

		try {
			String locatorURI = System.getProperty("bravevex.display.rebind", "socket://192.168.10.180:9001");
			remotingClient = new ClientInvoker(locatorURI, subsystem);
			remotingClient.invoke(params);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return;
		} finally {
			if (remotingClient != null) {
				remotingClient.stop();
			}
		}
	}

	public static void feedback() {
		Display tool = new Display();
		try {
			tool.sendInfo(ArtemisConnectorConstants.BRAVEVEX_COMP_SUB_SYSTEM);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void rebinded() {
		Display tool = new Display();
		try {
			tool.sendRebindInfo(ArtemisConnectorConstants.BRAVEVEX_COMP_REBIND_SYSTEM);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
