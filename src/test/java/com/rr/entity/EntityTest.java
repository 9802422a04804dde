/*
 * Walks Entity, Component and EntityContainer through their lifecycle with Recorder, a component
 * that appends its name and each callback to the shared calls list, so tests can assert the exact
 * order. Adding a parent to a container creates the parent's components, then its children's.
 * Update, fixed update and render visit parents before children. remove() only marks an entity;
 * the next update or fixed-update pass runs its callbacks first and then destroys parent, then
 * child. The later tests cover child lookup, reparenting and Transform's setters.
 */
package com.rr.entity;

import static com.rr.math.MathTest.assertVector;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.rr.math.Quaternion;
import com.rr.math.Vector3;

public class EntityTest {

	/**
	 * Every Recorder appends here; tests clear it before the run of calls they compare.
	 */
	static final List<String> calls = new ArrayList<>();

	static class Recorder extends Component {
		private static final long serialVersionUID = 1L;
		final String name;

		Recorder(String name) {
			this.name = name;
		}

		@Override
		public void create() {
			calls.add(name + " create");
		}

		@Override
		public void update(float dt) {
			calls.add(name + " update");
		}

		@Override
		public void fixedUpdate(float dt) {
			calls.add(name + " fixed");
		}

		@Override
		public void render(float dt) {
			calls.add(name + " render");
		}

		@Override
		public void destroy() {
			calls.add(name + " destroy");
		}
	}

	/**
	 * An empty subclass, so getContainer can be asked for the container by a concrete type.
	 */
	static class World extends EntityContainer {
	}

	static Entity entity(String tag) {
		Entity e = new Entity(tag);
		e.addComponent(new Recorder(tag));
		return e;
	}

	@Test
	public void entitiesCarryComponentsTagsAndChildrenThroughTheirLifecycle() {
		World world = new World();
		Entity player = entity("Player");
		Entity sword = entity("Sword");
		player.addChild(sword);
		player.addTag("hero");
		world.addEntity(player);
		assertEquals(List.of("Player create", "Sword create"), calls);
		// Tags match without regard to case: added as hero and found as HERO through the static
		// lookup. Child names match the same way, Sword found as sword.
		assertSame(player, Entity.findByTagName("HERO"));
		assertSame(sword, player.getChildByName("sword"));
		assertSame(player, sword.getParent());
		assertEquals("Player", player.getComponent(Recorder.class).name);
		assertSame(world, player.getContainer(World.class));

		player.transform.setPosition(10, 0, 0);
		player.transform.setRotation(0, 90, 0);
		// Position is local to the parent. The world position is the parent's position plus this
		// offset turned by the parent's yaw, giving 10 - 1 = 9 on x.
		sword.transform.setPosition(0, 0, -1);
		// Yaw 90 turns the player's forward (0, 0, -1) to (-1, 0, 0).
		assertVector(new Vector3(9, 0, 0), sword.transform.getWorldMatrix().getTranslation());

		calls.clear();
		world.updateEntities(0.1f);
		world.fixedUpdateEntities(0.1f);
		world.renderEntities(0.1f);
		assertEquals(List.of("Player update", "Sword update", "Player fixed", "Sword fixed", "Player render", "Sword render"), calls);

		calls.clear();
		// Only marks the player. The next updateEntities still updates both entities, then
		// destroys parent and child, empties entityList and drops the tag from lookup.
		player.remove();
		world.updateEntities(0.1f);
		assertTrue(world.entityList.isEmpty());
		assertNull(Entity.findByTagName("hero"));
		assertEquals(List.of("Player update", "Sword update", "Player destroy", "Sword destroy"), calls);
	}

	@Test
	public void removalInAFixedStepDestroysAndInactiveEntitiesSkipTheirSubtree() {
		World world = new World();
		Entity parent = entity("Parent");
		Entity child = entity("Child");
		parent.addChild(child);
		world.addEntity(parent);
		calls.clear();

		// An inactive parent skips both its own callbacks and its child's, in update and in render
		// alike.
		parent.setActive(false);
		world.updateEntities(0.1f);
		world.renderEntities(0.1f);
		assertTrue(calls.isEmpty());

		parent.setActive(true);
		// A fixed step also carries out a pending removal, again after its own callbacks have run.
		parent.remove();
		world.fixedUpdateEntities(0.1f);
		assertTrue(world.entityList.isEmpty());
		assertEquals(List.of("Parent fixed", "Child fixed", "Parent destroy", "Child destroy"), calls);
	}

	@Test
	public void childrenAreFoundAmongTheChildrenAndLeaveTheirOldParent() {
		// An unrelated entity with the same name exists first, so the lookup below must search
		// first's children rather than every entity.
		new Entity("Shield");
		Entity first = new Entity("First");
		Entity second = new Entity("Second");
		Entity shield = new Entity("Shield");
		first.addChild(shield);
		assertSame(shield, first.getChildByName("shield"));
		// The parent's own name is not counted among its children.
		assertNull(first.getChildByName("First"));

		// setParent moves the child: it leaves first's list, and second's list now holds its id.
		shield.setParent(second);
		assertSame(second, shield.getParent());
		assertEquals(List.of(), first.getChildren());
		assertEquals(List.of(shield.id), second.getChildren());
	}

	@Test
	public void transformSettersAreAbsoluteAndKeepTheOtherParts() {
		// Rotation is given as Euler angles, here yaw 45 about y.
		Transform t = new Transform(new Vector3(1, 2, 3), new Vector3(0, 45, 0), new Vector3(2));
		t.setPosition(4, 5, 6);
		// Each setter is called twice to show it sets rather than adds: position stays (4, 5, 6),
		// scale stays 3, and rotation stays (10, 20, 30) instead of doubling.
		t.setPosition(4, 5, 6);
		t.setScale(3, 3, 3);
		t.setScale(3, 3, 3);
		t.setRotation(Quaternion.fromEulerAngles(10, 20, 30));
		t.setRotation(Quaternion.fromEulerAngles(10, 20, 30));
		assertVector(new Vector3(4, 5, 6), t.matrix.getTranslation());
		assertVector(new Vector3(3), t.matrix.getScale());
		assertVector(new Vector3(10, 20, 30), t.getRotation());
		assertVector(new Vector3(10, 20, 30), t.matrix.getRotation());
		// The copy constructor keeps the rotation.
		assertVector(new Vector3(10, 20, 30), new Transform(t).getRotation());

		// Unlike the setters, rotate and scale combine with the current value: yaw 20 + 5 gives
		// 25, and scale 3 times (2, 1, 1) gives (6, 3, 3).
		t.rotate(Quaternion.fromEulerAngles(0, 5, 0));
		assertVector(new Vector3(10, 25, 30), t.getRotation());
		t.scale(2, 1, 1);
		assertVector(new Vector3(6, 3, 3), t.getScale());
	}
}
