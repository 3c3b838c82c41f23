package org.bravevex.duservice.pre_process;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class Pre_processTest {

	static final String IN = "D:\\goujian\\Acomponent-JBoss\\src\\main\\java\\org\\dilepis\\duservice\\pre_process\\test_loop.txt";

	static final String BEAN = "package demo;\n\nimport javax.ejb.EJB;\n\npublic class OrderBean {\n"
			+ "\t@EJB(mappedName=\"PayBean/remote\")\n\tprivate Pay pay;\n"
			+ "\t@EJB(mappedName=\"ShipBean/remote\")\n\tprivate Ship ship;\n\n"
			+ "\t@Transaction\n\tpublic void order(int n) {\n"
			+ "\t\tpay.charge(n);\n"
			+ "\t\tif (n > 1) {\n\t\t\tship.send(n);\n\t\t} else {\n\t\t\tpay.refund(n);\n\t\t}\n"
			+ "\t\twhile (n > 0) {\n\t\t\tn--;\n\t\t\tship.track(n);\n\t\t}\n"
			+ "\t}\n}\n";

	@Test
	public void mainInstrumentsTheBean() throws Exception {
		FileWriter w = new FileWriter(IN);
		w.write(BEAN);
		w.close();
		Pre_process.main(new String[0]);
		String out = new String(Files.readAllBytes(new File("D:\\test.java").toPath()), "UTF-8");
		assertTrue(out.startsWith("package demo;\n\nimport javax.ejb.EJB;\nimport artemis.transaction.Tran;\n"));
		assertTrue(out.contains("\t@EJB(mappedName=\"PayBean/remote\")\n\tprivate Pay pay;\n\t@EJB(mappedName=\"ShipBean/remote\")\n"));
		assertTrue(out.contains("\t@Transaction(name=\"OrderBean\",\n"
				+ "state={\"\",\"\",\"jndi:PayBean/remote\",\"\",\"jndi:PayBean/remote\",\"jndi:ShipBean/remote\","
				+ "\"jndi:ShipBean/remote\",\"jndi:ShipBean/remote\",\"\"},\n"
				// the else branch starts from the state before the if, and both branches end in one state
				+ "next={\"s0-Start-s1\",\"s1-pay.charge(n);-s2\",\"s2-True(n > 1)-s3\",\"s3-ship.send(n);-s5\","
				+ "\"s2-False(n > 1)-s4\",\"s4-pay.refund(n);-s5\","
				// the while loops back to its first state and leaves on False
				+ "\"s5-True(n > 0)-s6\",\"s6-ship.track(n);-s7\",\"s7-True(n > 0)-s6\",\"s7-False(n > 0)-s8\","
				+ "\"s5-False(n > 0)-s8\",\"s8-End-s0\"})\n"
				+ "\tpublic void order(int n)  throws NamingException {\n"));
		assertTrue(out.contains("\t\tship.send(n);\n\t\ttran.trigger(\"ship.send(n);\");\n\t\t} else {\n\t\ttran.trigger(\"False(n > 1)\");\n"));
		assertTrue(out.endsWith("\t\ttran.trigger(\"False(n > 0)\");\n\t\ttran.trigger(\"End\");\n\t}\n}\n"));
	}

}
