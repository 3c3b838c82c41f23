/*
 * Reads META-INF/bpel.xml through a static class loader and turns it into dependency names and
 * transaction managers for one StatelessACContainer. parse creates a fresh instance, which loads
 * the root element and checks that its name attribute occurs in the EJB name. It then walks the
 * direct children of sequence: each invoke adds its partnerLink to demands, and each transaction
 * block goes to BpelTransactionHandler, which may install a TranManager on the container. Finally
 * the collected names are merged into the container's demands.
 */
package org.bravevex.accontainer.stateless.bpel;

import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bravevex.accontainer.stateless.StatelessACContainer;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jboss.logging.Logger;
import org.xml.sax.SAXException;

public class BpelParse
{
   private static final Logger log = Logger.getLogger(BpelParse.class);
   /**
    * Static and shared by every container, so it holds whichever loader was assigned last; it must
    * be non-null before parse is called.
    */
   public static ClassLoader classloader;
   
   //解析bpel的segment
   private Element root = null;
   private StatelessACContainer container;
   private Set<String> demands = new HashSet<String>();
   
   public static void parse(StatelessACContainer con)
   {
      BpelParse bp = new BpelParse();
      try
      {
         bp.initial(con);
      }
      catch (DocumentException e)
      {
         // A read failure is only printed; root was never assigned, so the null check below ends
         // parsing.
         e.printStackTrace();
      }
      // Root is null here when the file is missing, fails to read, or names a different EJB.
      if (bp.root == null)
      {
         log.debug("bpel.xml is null.");
         return;
      }
      bp.parseSequence();
      bp.setDemands();
   }
   
   public void setDemands()
   {
      // addToDemands removes the names the container already holds from this set before merging
      // the rest.
      container.addToDemands(demands);
   }
   
   private void initial(StatelessACContainer con) throws DocumentException
   {
      InputStream is = classloader.getResourceAsStream("META-INF/bpel.xml");
      if (is == null)
      {
         log.warn("don't find bpel.xml in META-INF.");
         root = null;
         return;
      }
      SAXReader reader = new SAXReader();   
      // external entities and DTDs are not resolved
      try
      {
         reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (SAXException e)
      {
         // If the parser lacks these features, the file is still read with the parser's default
         // entity handling.
         log.warn("could not disable external entities for bpel.xml.");
      }
      Document document = reader.read(is);
      root = document.getRootElement();
      
      // The name attribute must be a substring of the EJB name: name="Order" is accepted for the
      // EJB OrderService but rejected for Billing. The container is stored only after this check
      // passes.
      if (root.attributeValue("name") == null || !con.getEjbName().contains(root.attributeValue("name")))
      {
         log.info(con.getEjbName() + ". Bpel description XML have something wrong.");
         root = null;
         return;
      }
      container = con;
   }
   
   private void parseSequence()
   {
      Element sequence = root.element("sequence");
      // Only direct children of sequence are examined, in document order; elements other than
      // invoke and transaction are skipped.
      if (sequence == null) return;
      
      List<Element> elements = sequence.elements();
      if (elements == null || elements.size() == 0)
         return;
      
      for (Element element : elements)
      {
         if (element.getName().equals("invoke"))
         {
            String partnerlink = element.attributeValue("partnerLink");
            if (!demands.contains(partnerlink))
               demands.add(partnerlink);
         }
         else if (element.getName().equals("transaction"))
         {
            // Each transaction element gets its own handler, and each handler that completes sets
            // the container's manager, so with several blocks the last successful one stays.
            parseTransaction(element);
         }
      }
   }
   
   private void parseTransaction(Element transaction)
   {
      List<Element> elements = transaction.elements();
      if (elements == null || elements.size() == 0)
         return;
      // Only invoke children count here. Ports and states stay parallel, with index i holding the
      // i-th invoke's partnerLink and name, and repeated partner links are kept because the
      // handler uses their order to build states.
      List<String> ports = new LinkedList<String>();
      List<String> states = new LinkedList<String>();
      for (Element element : elements)
      {
         if (element.getName().equals("invoke"))
         {
            String partnerlink = element.attributeValue("partnerLink");
            if (!demands.contains(partnerlink))
               demands.add(partnerlink);
            ports.add(element.attributeValue("partnerLink"));
            states.add(element.attributeValue("name"));
         }
      }
      // The transaction's name attribute names the manager and its JNDI entry.
      BpelTransactionHandler bth = new BpelTransactionHandler(transaction.attributeValue("name"), ports, states);
      bth.generateTransaction(container);
   }
}
