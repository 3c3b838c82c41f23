/*
 * Runs Pre_process.main on a bean source and checks the instrumented text, then feeds the expected
 * @Transaction annotation to TransactionHandler and walks the resulting manager through the
 * triggers the instrumented method fires. The annotation sits on the local order method, so the
 * text check and the handler read the same state and next arrays. Input and output are fixed file
 * paths.
 */
package org.bravevex.duservice.pre_process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.bravevex.accontainer.handler.TransactionHandler;
import org.bravevex.acomponent.annotation.Transaction;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.transaction.TranManager;
import org.junit.Test;

import sample.Host;

public class Pre_processTest {

	static final String IN = "D:\\goujian\\Acomponent-JBoss\\src\\main\\java\\org\\dilepis\\duservice\\pre_process\\test_loop.txt";

	// a name holding "if", an if/else, a while whose body ends in a plain statement, a plain if
	// followed by a call, and a plain if as the last statement
	static final String BEAN = "package demo;\n\nimport javax.ejb.EJB;\n\npublic class OrderBean {\n"
			+ "\t@EJB(mappedName=\"PayBean/remote\")\n\tprivate Pay pay;\n"
			+ "\t@EJB(mappedName=\"ShipBean/remote\")\n\tprivate Ship ship;\n\n"
			+ "\t@Transaction\n\tpublic void order(int n) {\n"
			+ "\t\tint gift = n;\n"
			+ "\t\tpay.charge(n);\n"
			+ "\t\tif (n > 1) {\n\t\t\tship.send(n);\n\t\t} else {\n\t\t\tpay.refund(n);\n\t\t}\n"
			+ "\t\twhile (n > 0) {\n\t\t\tship.track(n);\n\t\t\tn--;\n\t\t}\n"
			+ "\t\tif (n < 0) {\n\t\t\tn = 0;\n\t\t}\n"
			+ "\t\tpay.close(n);\n"
			+ "\t\tif (n == 0) {\n\t\t\tship.done(n);\n\t\t}\n"
			+ "\t}\n}\n";

	/**
	 * A port is listed from the state after its first call to the state before its last: PayBean
	 * in s2 to s9, ShipBean in s5 to s11, so s5 to s9 list both.
	 */
	static final String PAY = "jndi:PayBean/remote", SHIP = "jndi:ShipBean/remote", BOTH = SHIP + "," + PAY;

	/** What Pre_process writes for BEAN, on a bean's method. */
	@Transaction(name = "OrderBean", state = { "", "", PAY, PAY, PAY, BOTH, BOTH, BOTH, BOTH, BOTH, SHIP, SHIP, "" },
			next = { "s0-Start-s1", "s1-pay.charge(n);-s2", "s2-True(n > 1)-s3,s2-False(n > 1)-s4", "s3-ship.send(n);-s5",
					"s4-pay.refund(n);-s5", "s5-True(n > 0)-s6,s5-False(n > 0)-s8", "s6-ship.track(n);-s7",
					"s7-True(n > 0)-s6,s7-False(n > 0)-s8", "s8-True(n < 0)-s9,s8-False(n < 0)-s9", "s9-pay.close(n);-s10",
					"s10-True(n == 0)-s11,s10-False(n == 0)-s12", "s11-ship.done(n);-s12", "s12-End-s0" })
	public void order(int n) {
	}

	/**
	 * Joins entries as quoted, comma-separated strings; {"", "a"} gives "","a", because the comma
	 * test uses the builder's length and an empty first entry already adds two quotes.
	 */
	static String join(String[] entries) {
		StringBuilder b = new StringBuilder();
		for (String e : entries)
			b.append(b.length() == 0 ? "\"" : ",\"").append(e).append("\"");
		return b.toString();
	}

	@Test
	public void mainInstrumentsTheBeanForItsTransactionManager() throws Exception {
		// main takes no arguments; it reads the bean from IN and writes D:\test.java.
		FileWriter w = new FileWriter(IN);
		w.write(BEAN);
		w.close();
		Pre_process.main(new String[0]);
		String out = new String(Files.readAllBytes(new File("D:\\test.java").toPath()), "UTF-8");
		// An import of the Tran type follows the existing imports.
		assertTrue(out.startsWith("package demo;\n\nimport javax.ejb.EJB;\nimport artemis.transaction.Tran;\n"));
		assertTrue(out.contains("\t@EJB(mappedName=\"PayBean/remote\")\n\tprivate Pay pay;\n\t@EJB(mappedName=\"ShipBean/remote\")\n"));
		Method order = getClass().getMethod("order", int.class);
		Transaction tran = order.getAnnotation(Transaction.class);
		// The annotation is written from the same arrays, one attribute per line, and the method
		// gains "throws NamingException" after two spaces.
		assertTrue(out.contains("\t@Transaction(name=\"OrderBean\",\nstate={" + join(tran.state()) + "},\nnext={" + join(tran.next())
				+ "})\n\tpublic void order(int n)  throws NamingException {\n"));
		// each call is followed by its trigger, also right after a plain if
		assertTrue(out.contains("\t\t}\n\t\ttran.trigger(\"False(n < 0)\");\n\t\tpay.close(n);\n\t\ttran.trigger(\"pay.close(n);\");\n"));
		// A trigger follows each call inside a branch, and the else branch opens with the trigger
		// of the false condition.
		assertTrue(out.contains("\t\tship.send(n);\n\t\ttran.trigger(\"ship.send(n);\");\n\t\t} else {\n\t\ttran.trigger(\"False(n > 1)\");\n"));
		// A plain if at the end is followed by its false-condition trigger and then End before the
		// closing braces.
		assertTrue(out.endsWith("\t\ttran.trigger(\"False(n == 0)\");\n\t\ttran.trigger(\"End\");\n\t}\n}\n"));

		// the manager built from that annotation follows the triggers of the instrumented method
		Host.get();
		// Host.get() comes first so a DU server exists in which the handler registers the
		// OrderBean manager.
		new TransactionHandler().handleMethodAnnotations(order, null, null);
		TranManager tm = DUServiceUtil.getDuServer().getTran("OrderBean");
		tm.createTran("o");
		// Trace: Start s0 to s1, charge to s2, False(n > 1) to s4, refund to s5, True(n > 0) to
		// s6, track to s7, True(n > 0) to s6, track to s7, whose ports are SHIP then PAY.
		for (String e : new String[] { "Start", "pay.charge(n);", "False(n > 1)", "pay.refund(n);", "True(n > 0)", "ship.track(n);",
				"True(n > 0)", "ship.track(n);" })
			tm.trigger("o", e);
		assertEquals(Arrays.asList(SHIP, PAY), tm.getTranquilityPortNames());
		// False(n > 0) s7 to s8, False(n < 0) s8 to s9, pay.close s9 to s10, which lists ShipBean
		// alone.
		for (String e : new String[] { "False(n > 0)", "False(n < 0)", "pay.close(n);" })
			tm.trigger("o", e);
		assertEquals(Arrays.asList(SHIP), tm.getTranquilityPortNames());
		// False(n == 0) s10 to s12, End s12 back to s0, where the object is no longer in a
		// transaction.
		for (String e : new String[] { "False(n == 0)", "End" })
			tm.trigger("o", e);
		assertFalse(tm.isInTransaction("o"));
	}

}
