/*
 * Owns the top-level entity list and runs each entity's lifecycle: adding sets the container and
 * creates components, the update passes destroy and drop removed entities, and the render and
 * destroy passes walk the list.
 */
package com.rr.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class EntityContainer {

	public final List<Entity> entityList;
	
	public EntityContainer() {
		entityList = new ArrayList<Entity>();
	}
	
	public void addEntity(Entity e) {
		entityList.add(e);
		e.m_container = this;
		e.createComponents();
	}
	
	protected void updateEntities(float dt) {
		for (int i = 0; i < entityList.size(); i++) {
			Entity e = entityList.get(i);

			e.updateComponents(dt);
			
			if (e.isRemoved()) {
				e.destroyComponents();
				entityList.remove(i);
				// Steps back so the entity that shifted into slot i is not skipped.
				i--;
			}
		}
	}
	
	protected void fixedUpdateEntities(float dt) {
		for (int i = 0; i < entityList.size(); i++) {
			Entity e = entityList.get(i);
			
			e.fixedUpdateComponents(dt);
			
			if (e.isRemoved()) {
				e.destroyComponents();
				entityList.remove(i);
				i--;
			}
		}
	}
	
	protected void renderEntities(float dt) {
		for (Entity e : entityList) {
			e.renderComponents(dt);
		}
	}
	
	protected void destroyEntities() {
		for (Entity e : entityList) {
			e.destroyComponents();
		}
	}
	
}
