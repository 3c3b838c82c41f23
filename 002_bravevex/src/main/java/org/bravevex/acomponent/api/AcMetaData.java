/*
 * Looks up one configuration item by key; AcomponentMetaData answers from its map of controller
 * entries.
 */
package org.bravevex.acomponent.api;

import org.bravevex.acomponent.metadata.MetaDataItem;

/**
 * 定义Acomponent的标准实现元信息，
 * 主要维护组件的配置元信息和结构元信息
 * 配置元信息指的是通过XML文件定义组件实现结构
 * 组件的结构元素据包括组件结构中每个controller的具体实现类名，接口类名等信息
 *
 */
public interface AcMetaData {
	
	public MetaDataItem getMetaDataItem(Object key);

}
