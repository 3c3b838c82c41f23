/*
 * Loads two XML descriptions of class changes and member-variable changes for a named component
 * from the JBoss bin directory and turns them into plain lists and maps. The file-name constructor
 * drives everything. First, initialize parses both files and keeps their root elements. Then the
 * get methods walk those roots in turn and fill the public fields componentclass,
 * directchangedclass, indirectchangedclass, map_var and map_type. Each variable change becomes a
 * Mapping that pairs a source Unit with a target Unit.
 */
package org.bravevex.duservice.transferstate.xmlreader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jboss.logging.Logger;

public class XMLReader {
	private static final Logger log =Logger.getLogger(XMLReader.class);
	private Element xml_type;//type(class)变化XML文件信息 解析用
	private Element xml_var;//成员变量变化XML文件信息 解析用

	public List componentclass;//类变化XML文件解析出的类信息
	public List directchangedclass;//类变化XML文件解析出的直接变换类信息
	public List indirectchangedclass;//类变化XML文件解析出的间接变换类信息
	public Vector map_var;//成员变量变化xml文件解析出的类间信息
	public Hashtable map_type;//类变化XML文件解析成的源类与目标类信息

	//构造函数
	public XMLReader(){
	}

	//构造函数
	public XMLReader(String filename)throws FileNotFoundException{
		// This must run first, because every get method below reads the root elements that
		// initialize stores; map_var and map_type must also exist before getMap_var and
		// getMap_type add to them.
		initialize(filename);
		componentclass = new Vector();
		directchangedclass = new Vector();
		map_var = new Vector();
		map_type = new Hashtable();
		indirectchangedclass = new Vector();
		// The three list getters replace the fields just assigned with fresh Vectors, while the
		// two map getters fill the existing collections in place.
		getComponentClass();
		getDirectChangedClass();
		getInDirectChangedClass();
		getMap_var();
		getMap_type();
	}

	/**
	 * 解析XMLReader对象
	 * @param filename - 要解析的文件名
	 */
	public void initialize(String filename)throws FileNotFoundException{
		SAXReader reader = new SAXReader();
		try{
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// 获取JBOSS_HOME路径
			Properties p = getEnv();
			// JBOSS_HOME comes from the environment listing that getEnv collects through a shell,
			// not from the JVM's own environment.
			String url = p.getProperty("JBOSS_HOME");

			// With filename "comp" this reads JBOSS_HOME/bin/comp_types.xml, then comp_vars.xml.
			String bin = url + File.separator + "bin" + File.separator;
			Document doc = reader.read(new File(bin + filename + "_types.xml"));//各个组件类变化XML的文件名
			xml_type = doc.getRootElement();
			log.debug("reading  "+filename+"_types.xml");

			doc = reader.read(new File(bin + filename+"_vars.xml"));
			xml_var = doc.getRootElement();
			log.debug("reading  "+filename+"_vars.xml");

		}catch (DocumentException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获得类变化xml信息映射成的组件类
	 */
	protected void getComponentClass(){
		List result = new Vector();
		// Each child of SourceComponentClasses adds its classname attribute in document order; a
		// child without that attribute adds null.
		List list = xml_type.element("SourceComponentClasses").elements();
		Iterator i = list.iterator();
		while (i.hasNext()){
			Element e = (Element) i.next();
			String value = e.attributeValue("classname");
			result.add(value);
		}
		componentclass = result;
	}

	/**
	 * 获得类变化xml信息映射成的直接变化类
	 */
	protected void getDirectChangedClass(){
		List result = new Vector();
		List list = xml_type.element("SimilarClasses").elements();
		Iterator i = list.iterator();
		while (i.hasNext()){
			Element e = (Element) i.next();
			// Only the first side of each similar pair is kept here; getMap_type uses the second
			// side.
			result.add(e.attributeValue("first"));
		}
		directchangedclass = result;
	}

	/**
	 * 获得类变化xml信息映射成的间接变化类
	 */
	protected void getInDirectChangedClass(){
		List result = new Vector();
		List list = xml_type.element("IdenticalClasses").elements();
		Iterator i = list.iterator();
		while (i.hasNext()){
			Element e = (Element) i.next();
			// An identical class counts as indirectly changed only when changetype is exactly
			// Indirect, compared case-sensitively.
			if (e.attributeValue("changetype").equals("Indirect")){
				result.add(e.attributeValue("first"));
			}
		}
		indirectchangedclass = result;
	}

	/**
	 * 获得成员变量变化xml信息映射成的类间信息
	 */
	protected void getMap_var(){
		// Similars sits under Changed, while Identicals, Removed and Added are read directly from
		// the root element.
		List list = xml_var.element("Changed").element("Similars").elements();
		Iterator i = list.iterator();
		while (i.hasNext()){
			Mapping units = new Mapping();
			Unit unit1 = new Unit();
			Unit unit2 = new Unit();
			Element e = (Element) i.next();
			unit1.ContainedIn = e.attributeValue("sourceclass");
			unit1.Type = e.attributeValue("sourcetype");
			// In similar entries the variable names are the text of the source and target child
			// elements, whereas the other sections use the content attribute.
			unit1.Name = (String) e.element("source").getData();
			unit2.ContainedIn = e.attributeValue("targetclass");
			unit2.Type = e.attributeValue("targettype");
			unit2.Name = (String) e.element("target").getData();
			units.unit1 = unit1;
			units.unit2 = unit2;
			map_var.addElement(units);
		}

		list.clear();
		list = xml_var.element("Identicals").elements();
		i = list.iterator();
		while (i.hasNext()){
			Mapping units = new Mapping();
			Unit unit1 = new Unit();
			Unit unit2 = new Unit();
			Element e = (Element) i.next();
			unit1.ContainedIn = e.attributeValue("sourceclass");
			unit1.Type = e.attributeValue("sourcetype");
			// An identical variable keeps its name, so content fills both units.
			unit1.Name = e.attributeValue("content");
			unit2.ContainedIn = e.attributeValue("targetclass");
			unit2.Type = e.attributeValue("targettype");
			unit2.Name = e.attributeValue("content");
			units.unit1 = unit1;
			units.unit2 = unit2;
			map_var.addElement(units);
		}

		list.clear();
		list = xml_var.element("Removed").elements();
		i = list.iterator();
		while (i.hasNext()){
			Mapping units = new Mapping();
			Unit unit1 = new Unit();
			Unit unit2 = new Unit();
			Element e = (Element) i.next();
			unit1.ContainedIn = e.attributeValue("sourceclass");
			unit1.Type = e.attributeValue("sourcetype");
			unit1.Name = e.attributeValue("content");
			// A removed variable has no target, so unit2 is still created but with every field
			// null; the Added loop mirrors this with an empty unit1.
			unit2.ContainedIn = null;
			unit2.Type = null;
			unit2.Name = null;
			units.unit1 = unit1;
			units.unit2 = unit2;
			map_var.addElement(units);
		}
		list.clear();
		list = xml_var.element("Added").elements();
		i = list.iterator();
		while (i.hasNext()){
			Mapping units = new Mapping();
			Unit unit1 = new Unit();
			Unit unit2 = new Unit();
			Element e = (Element) i.next();
			unit2.ContainedIn = e.attributeValue("targetclass");
			unit2.Type = e.attributeValue("targettype");
			unit2.Name = e.attributeValue("content");
			unit1.ContainedIn = null;
			unit1.Type = null;
			unit1.Name = null;
			units.unit1 = unit1;
			units.unit2 = unit2;
			map_var.addElement(units);
		}
	}

	/**
	 * 获得XML信息解析出的源类与目标类之间的matching信息
	 */
	protected void getMap_type(){
		List list = xml_type.element("SimilarClasses").elements();
		Iterator i = list.iterator();
		while (i.hasNext()){
			Element e = (Element) i.next();
			// Similar and identical pairs share one table keyed by the source class name. An
			// identical entry with the same first value overwrites the similar one. Hashtable
			// rejects a null key or value, so both attributes must be present.
			map_type.put(e.attributeValue("first"), e.attributeValue("second"));
		}
		list = xml_type.element("IdenticalClasses").elements();
		i = list.iterator();
		while (i.hasNext()){
			Element e = (Element) i.next();
			map_type.put(e.attributeValue("first"), e.attributeValue("second"));
		}
	}

	/**
	 * 通过系统shell获取环境变量
	 * @return 属性配置
	 */
	public Properties getEnv() throws Exception{
		Properties prop = new Properties();
		// Only OS names containing windows or linux select a shell command, and that command
		// prints the environment with set.
		String OS = System.getProperty("os.name").toLowerCase();
		Process p = null;
		if (OS.indexOf("windows") > -1){
			p = Runtime.getRuntime().exec("cmd /c set");
		}
		if (OS.indexOf("linux") > -1){
			p = Runtime.getRuntime().exec("sh -c set");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(p
		.getInputStream()));
		String line;
		while( (line = br.readLine()) != null){
			// Each line is split at the first equals sign, so a value may itself contain one:
			// PATH=a=b gives key PATH and value a=b. Lines without an equals sign are skipped.
			int i = line.indexOf("=");
			if (i > -1){
				String key = line.substring(0, i);
				String value = line.substring(i + 1);
				// sh (dash) quotes the values it prints: JBOSS_HOME='/opt/jboss'
				if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
					value = value.substring(1, value.length() - 1);
				prop.setProperty(key, value);
			}
		}
		return prop;
	}

	/**
	 * Describes one member variable: the class that holds it, its declared type and its name. All
	 * three are null for the missing side of an added or removed variable.
	 */
	public class Unit{
		public String ContainedIn;
		public String Type;
		public String Name;
	}

	/**
	 * Pairs the source-side unit1 with the target-side unit2 of one variable change.
	 */
	public class Mapping{
		public Unit unit1;
		public Unit unit2;
		public Vector fields = new Vector();
	}

}
