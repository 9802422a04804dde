/*
 * Base for behaviours an Entity holds and drives; each keeps its owner's id and the component
 * types it declares it depends on.
 */
package com.rr.entity;

import com.rr.Updatable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Component implements Updatable, Serializable {
	
	private static final long serialVersionUID = 3873760718613288742L;
	
	/**
	 * Owner entity id; -1 until Entity.addComponent calls setEntity.
	 */
	int entity = -1;
	
	List<Class<? extends Component>> dependencies = new ArrayList<Class<? extends Component>>();
	
	void setEntity(Entity newParent) { entity = newParent.id; }
	
	public int getEntity() {
		return entity;
	}
	
	protected void addDependencyType(Class<? extends Component> type) {
		dependencies.add(type);
	}
	
}
