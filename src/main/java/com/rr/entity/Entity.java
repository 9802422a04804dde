/*
 * Scene-graph nodes holding components grouped by type, lowercased tags, child ids and a parent
 * id. Each entity registers in a static id map on construction, and parent and child lookups go
 * through that map, so a removed entity is no longer found. After an EntityContainer calls
 * createComponents, it drives the update, fixed-update and render passes, each running the
 * components, recursing into the children and calling the subclass hook.
 */
package com.rr.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Entity implements Serializable {
	
	private static final long serialVersionUID = -141662751172657644L;
	
	/**
	 * Registry of entities not yet removed, keyed by id; as a static field it is not serialized
	 * with an entity.
	 */
	private static final Map<Integer, Entity> entities = new HashMap<Integer, Entity>();
	
	/**
	 * Ids start at 0 and only increase, so -1 never names an entity and marks no parent.
	 */
	private static int idCounter = 0;
	
	/**
	 * Returns the first match in the map's iteration order, or null.
	 */
	public static Entity findByTagName(String name) {
		for (Entity e : entities.values()) {
			if (e.hasTag(name.toLowerCase()))
				return e;
		}
		return null;
	}
	
	public static Entity findById(int id) {
		return entities.get(id);
	}
	
	public final Transform transform;
	
	public final int id;
	
	final Map<Class<? extends Component>, List<Component>> m_components;
	final List<Integer> m_children;
	
	int m_parent;
	
	boolean m_removed;
	boolean m_active;
	
	final List<String> m_tags;
	
	transient EntityContainer m_container;
	
	public Entity(String tag) {
		// The id must be known before the transform stores it.
		id = idCounter++;
		transform = new Transform(this);
		m_components = new LinkedHashMap<Class<? extends Component>, List<Component>>();
		m_children = new ArrayList<Integer>();
		m_parent = -1;
		m_removed = false;
		m_active = true;
		m_tags = new ArrayList<String>();
		addTag(tag);
		
		entities.put(id, this);
	}

	public void addComponent(Component c) {
		// Keyed by the class, or by its superclass when that is not Component: B extends A extends
		// Component is stored under A, one level only.
		Class<? extends Component> type = c.getClass();
		if (!type.getSuperclass().equals(Component.class)) {
			type = (Class<? extends Component>) type.getSuperclass();
		}
		if (m_components.containsKey(type)) {
			List<Component> componentList = m_components.get(type);
			componentList.add(c);
		}
		else {
			List<Component> componentList = new ArrayList<Component>();
			componentList.add(c);
			
			m_components.put(type, componentList);
		}
		c.setEntity(this);
	}
	
	public <T extends Component> T getComponent(Class<T> type) {
		List<Component> componentList = m_components.get(type);
		// Exact-key lookup that returns the first component of that type, or null when the key is
		// absent.
		return (componentList == null) ? null : (T) componentList.get(0);
	}
	
	public <T extends Component> List<T> getComponents(Class<T> type) {
		return (List<T>) m_components.get(type);
	}
	
	public Collection<List<Component>> getComponents() {
		return m_components.values();
	}
	
	public void addTag(String tag) {
		m_tags.add(tag.toLowerCase());
	}
	
	public void addChild(Entity e) {
		// An entity has one parent, so the old one lets it go.
		Entity oldParent = e.getParent();
		if (oldParent != null)
			oldParent.m_children.remove((Integer) e.id);
		e.m_parent = id;
		m_children.add(e.id);
	}
	
	public void setParent(Entity e) {
		e.addChild(this);
	}
	
	public void setActive(boolean active) {
		m_active = active;
	}

	public List<Integer> getChildren() {
		return m_children;
	}
	
	public Entity getChildByName(String tag) {
		// Searches the children themselves, since other entities may share the tag.
		for (Integer childId : m_children) {
			Entity e = findById(childId);
			if (e != null && e.hasTag(tag))
				return e;
		}
		return null;
	}
	
	public Entity getParent() {
		return findById(m_parent);
	}
	
	public <T extends EntityContainer> T getContainer(Class<T> containerType) {
		return (T) m_container;
	}
	
	public boolean hasTag(String tag) {
		return m_tags.contains(tag.toLowerCase());
	}
	
	public String getFirstTag() {
		// The constructor always adds a tag, so index 0 exists; a null constructor tag fails in
		// toLowerCase instead.
		return m_tags.get(0);
	}
	
	public void remove() {
		// Marks and unregisters only; the container destroys the components on its next update or
		// fixed-update pass.
		m_removed = true;
		entities.remove(id);
	}
	
	public boolean isRemoved() {
		return m_removed;
	}
	
	// Called when the entity is added to an EntityContainer.
	void createComponents() {
		// Lists are re-keyed by the concrete class of their first component, so a component stored
		// under its superclass is found under its own class afterwards.
		List<List<Component>> componentLists = new ArrayList<List<Component>>(m_components.values());
		m_components.clear();
		
		for (List<Component> list : componentLists) {
			Class<? extends Component> type = list.get(0).getClass();
			m_components.put(type, list);
		}
		
		for (List<Component> componentList : m_components.values()) {
			for (Component c : componentList) {
				c.create();
			}
		}
		
		for (Integer id : m_children) {
			Entity e = findById(id);
			if (e != null) {
				e.createComponents();
			}
		}
		
		create();
	}
	
	protected void create() { }
	
	void updateComponents(float delta) {
		// An inactive entity skips its components, its hook and its whole subtree.
		if (!this.m_active)
			return;
		
		for (List<Component> componentList : m_components.values()) {
			for (Component c : componentList) {
				c.update(delta);
			}
		}
		
		for (Integer id : m_children) {
			Entity e = findById(id);
			if (e != null) {
				e.updateComponents(delta);
			}
		}
		
		update(delta);
	}
	
	protected void update(float dt) { }
	
	void fixedUpdateComponents(float delta) {
		if (!this.m_active)
			return;
		
		for (List<Component> componentList : m_components.values()) {
			for (Component c : componentList) {
				c.fixedUpdate(delta);
			}
		}
		
		for (Integer id : m_children) {
			Entity e = findById(id);
			if (e != null) {
				e.fixedUpdateComponents(delta);
			}
		}
		
		fixedUpdate(delta);
	}
	
	protected void fixedUpdate(float delta) { }
	
	void renderComponents(float dt) {
		if (!m_active)
			return;
		
		// Every component's preRender runs before any render, and every render before any
		// postRender; children render only after the parent's postRender hook.
		for (List<Component> componentList : m_components.values()) {
			for (Component c : componentList) {
				c.preRender();
			}
		}
		
		preRender();
		
		for (List<Component> componentList : m_components.values()) {
			for (Component c : componentList) {
				c.render(dt);
			}
		}
		
		render();
		
		for (List<Component> componentList : m_components.values()) {
			for (Component c : componentList) {
				c.postRender();
			}
		}
		
		postRender();
		
		for (Integer id : m_children) {
			Entity e = findById(id);
			if (e != null) {
				e.renderComponents(dt);
			}
		}
	}
	
	protected void preRender() { }
	
	protected void render() { }
	
	protected void postRender() { }
	
	void destroyComponents() {
		// Runs regardless of m_active, so inactive subtrees are still destroyed.
		for (List<Component> componentList : m_components.values()) {
			for (Component c : componentList) {
				c.destroy();
			}
		}
		
		for (Integer id : m_children) {
			Entity e = findById(id);
			if (e != null) {
				e.destroyComponents();
			}
		}
		
		destroy();
	}
	
	protected void destroy() { }
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Entity) {
			Entity e = (Entity) o;
			// Compares tags, transform matrix and parent id; ids are not compared, so two distinct
			// entities can be equal.
			if (e.m_tags.equals(m_tags) && e.transform.equals(transform) &&
					(e.m_parent == -1 && m_parent == -1 || e.m_parent != -1 && m_parent != -1 && e.m_parent == m_parent)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return getFirstTag();
	}
	
}
