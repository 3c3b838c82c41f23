/*
 * Reads an XML configuration into metadata per component. Each child of the root with a name
 * attribute becomes an AcomponentMetaData keyed by that name. Each of its children becomes a
 * MetaDataItem keyed by controller name, and the texts of that controller's children fill the
 * item's content array in order. Parse and doParseXml give the same result, and a document that
 * cannot be read yields an empty map.
 */
package org.bravevex.acomponent.parser;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bravevex.acomponent.metadata.AcomponentMetaData;
import org.bravevex.acomponent.metadata.MetaDataItem;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 对xml文件进行解析，获得xml中组件的配置元数据，生成map
 */
public class CfgParser{
    private String path;
    /**
     * A url naming an existing file is read as that file (so "D:\\test.xml" also works where it is
     * a plain file name); anything else is handed unchanged to SAXReader.read.
     */
    public CfgParser(String url)
    {
    	this.path=url;
    }
    public Map<String,AcomponentMetaData> Parse()
    {
    	return doParseXml();
    }
	public Map<String,AcomponentMetaData> doParseXml()
	{  
		Map<String,AcomponentMetaData> metadatas=new HashMap<String,AcomponentMetaData>();
		SAXReader reader=new SAXReader();
		// 不解析外部实体
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			File file=new File(this.path);
			Document doc=file.exists()?reader.read(file):reader.read(this.path);
			Element root=doc.getRootElement();
			Iterator iter0=root.elementIterator();
			while(iter0.hasNext())
			{
				Element acomponent=(Element) iter0.next();
				Attribute acomponentname0=acomponent.attribute("name");
				// Elements without a name attribute are skipped; a repeated name replaces the
				// earlier entry in the map.
				if(acomponentname0==null)
					continue;
				String acomponentname1=acomponentname0.getValue();
				AcomponentMetaData metadata=new AcomponentMetaData();
				metadata.setName(acomponentname1);
				Iterator iter1=acomponent.elementIterator();
				while(iter1.hasNext())
				{
					Element acontroller=(Element) iter1.next();
					Attribute acontrollername0=acontroller.attribute("name");
					String acontrollername1=acontrollername0.getValue();
					MetaDataItem metadataitem=new MetaDataItem();
					if(acontrollername1!=null){
					metadataitem.setName(acontrollername1);
					// Child texts go in order, so the first fills slot 0 and the second slot 1,
					// which InitContextCreator loads as the controller class.
					String[] str=new String[2];
					int num=0;
					Iterator iter2=acontroller.elementIterator();
					while(iter2.hasNext())
					{
						Element interfaceclass=(Element) iter2.next();
						str[num]=interfaceclass.getText();
						num++;
					}
					metadataitem.setContent(str);
					}
					metadata.addMetaDataItem(acontrollername1, metadataitem);
				}
				
				metadatas.put(acomponentname1, metadata);
				}
			}catch(DocumentException e)
			{
				e.printStackTrace();
			}
		return metadatas;
	}
}
