/*
 * Parsed configuration of one component: its name and a map from controller name to MetaDataItem.
 * CfgParser fills it and InitContextCreator reads it; toString shows only the map.
 */
package org.bravevex.acomponent.metadata;

import java.util.HashMap;
import java.util.Map;

import org.bravevex.acomponent.api.AcMetaData;

public class AcomponentMetaData implements AcMetaData {
    
	private Map<String,MetaDataItem> cfgmetadata=new HashMap<String,MetaDataItem>();
	private String name;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name=name;
	}
	
    public Map<String, MetaDataItem> getCfgmetadata() 
    {
		return cfgmetadata;
	}

	public void setCfgmetadata(Map<String,MetaDataItem> cfgmetadata) {
		this.cfgmetadata = cfgmetadata;
	}

	/**
	 * The key is Object to match AcMetaData; a key that is not a String finds nothing.
	 */
	public MetaDataItem getMetaDataItem(Object key) 
	{
		return cfgmetadata.get(key);
	}
	
    public void addMetaDataItem(String name,MetaDataItem metadataitem)
    {
    	cfgmetadata.put(name, metadataitem);
    }
    
    @Override
    public String toString()
	{
    	return cfgmetadata.toString();	
	}
}
