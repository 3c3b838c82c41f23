package org.bravevex.acomponent.metadata;

/**
 * One controller entry of a component: its name and the content slots read from the
 * configuration (slot 0 the interface, slot 1 the implementation class).
 */
public class MetaDataItem {
	private String name;
	private String[] content;

	public void setName(String name) {
		this.name = name;
	}

	public String[] getContent() {
		return content;
	}

	public void setContent(String[] content) {
		this.content = content;
	}
}
