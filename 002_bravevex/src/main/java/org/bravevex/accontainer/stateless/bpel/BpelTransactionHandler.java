/*
 * Builds a TranManager for one BPEL transaction block from its ordered invoke list and publishes
 * it. The constructor counts how often each partner link occurs. generateTransaction makes one
 * State per invoke, links the states in a ring through per-state event tables, and sets the
 * manager on the container. It then registers the manager with the DU server and binds a proxy for
 * it in JNDI under Tran/ plus the transaction name.
 */
package org.bravevex.accontainer.stateless.bpel;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.bravevex.accontainer.stateless.StatelessACContainer;
import org.bravevex.duservice.DUServiceUtil;
import org.bravevex.duservice.JNDIUtil;
import org.bravevex.duservice.server.DUServer;
import org.bravevex.duservice.transaction.State;
import org.bravevex.duservice.transaction.TranManager;
import org.bravevex.duservice.transaction.TranManagerImpl;
import org.bravevex.duservice.transaction.handler.TranHandler;
import org.jboss.logging.Logger;

public class BpelTransactionHandler
{
   private static final Logger log = Logger.getLogger(BpelTransactionHandler.class);
   
   private String tranName;
   private Set<String> allPorts = new HashSet<String>();
   private Set<String> tranPorts = new HashSet<String>();
   private List<String> ports;
   private List<String> statesName;
   private int stateCount;
   /**
    * Occurrences per partner link; generateTransaction decrements these counts, so after one call
    * they no longer match the input.
    */
   private HashMap<String, Integer> table = new HashMap<String, Integer>();
   
   public BpelTransactionHandler(String tranName, List<String> ports, List<String> states)
   {
      this.tranName = tranName;
      this.ports = ports;
      this.statesName = states;
      stateCount = ports.size();
      for (String port : ports)
      {
         if (allPorts.contains(port))
            tranPorts.add(port);
         allPorts.add(port);
         if (!table.containsKey(port))
            table.put(port, 1);
         else
         {
            int num = table.get(port);
            table.put(port, num + 1);
         }
      }
   }
   public void generateTransaction(StatelessACContainer container)
   {
      // With no invoke elements, no manager is created and the container keeps its current one.
      if (stateCount < 1) return;
      int count;
      // T_Ports holds ports already invoked that will be invoked again later: a port joins at a
      // non-final occurrence and leaves at its last.
      Vector<String> T_Ports = new Vector<String>();
      State[] states = new State[stateCount];
      Hashtable[] nextStates = new Hashtable[stateCount];
      
      for (count = 0; count < stateCount; count++)
      {
         // State i-1 moves to state i on the event named after invoke i-1's name attribute.
         if (count > 0)
         {
            nextStates[count - 1] = new Hashtable();
            nextStates[count - 1].put("Event_" + statesName.get(count - 1), "s" + Integer.toString(count));
         }
         // Each state gets a copy of T_Ports taken before the current port is counted. For ports
         // A, B, A the states hold [], [A] and [A]: A joins at index 0, stays through B and leaves
         // at index 2.
         Vector<String> tports = new Vector<String>(T_Ports);
         
         states[count] = new State(tports);
         String port = ports.get(count);
         if (!table.containsKey(port))
         {
            log.info("generate Transaction error.");
            return;
         }
         int num = table.get(port);
         if (num == 1)
         {
            if (T_Ports.contains(port))
               T_Ports.remove(port);
         }
         else
         {
            if (!T_Ports.contains(port))
               T_Ports.add(port);
            table.put(port, num - 1);
         }
      }
      // The last state's event leads back to s0, closing the ring; for three invokes the targets
      // are s1, s2 and s0.
      if (count == stateCount)
      {
         nextStates[count - 1] = new Hashtable();
         nextStates[count - 1].put("Event_" + statesName.get(count - 1), "s0");
      }
      
      // A non-empty list aborts before any manager is created or set.
      if (T_Ports.size() != 0)
      {
         log.info("The T_Ports is not empty!error!");
         return;
      }
      
      // All partner links are passed in invoke order, duplicates included, with the states and
      // their event tables at matching indexes.
      TranManager transactionManager = new TranManagerImpl(tranName, null, ports.toArray(new String[0]), states, nextStates);
      container.setTranManager(transactionManager);
      
      try
      {
         // The manager is already on the container at this point, so a naming failure only leaves
         // it out of JNDI.
         bindTransactionManager(transactionManager);
      }
      catch (NamingException e)
      {
         e.printStackTrace();
      }
   }
   
   private void bindTransactionManager(TranManager transactionManager) throws NamingException
   {
      // The DU server is given the manager itself, while JNDI receives a proxy implementing only
      // TranManager whose calls go to a TranHandler for this transaction name.
      DUServer duserver = DUServiceUtil.getDuServer();
      duserver.setTran(tranName, transactionManager);
      TranHandler handler = new TranHandler(tranName);
      Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{TranManager.class}, handler);
      InitialContext initCtx = new InitialContext();
      JNDIUtil.rebind(initCtx, "Tran/" + tranName, proxy);
   }
}
