/*
 * Exercises the utilities: DataMap storing values as JSON strings, MemoryUtils serialization and
 * order-free list comparison, Clock stop, resume and travel, Performance frame counting, and Ray
 * stepping onto terrain. Stats is a plain holder for JSON round trips, and Health is a
 * serializable Component that gets copied along with its Entity.
 */
package com.rr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.rr.entity.Component;
import com.rr.entity.Entity;
import com.rr.math.Vector3;

public class UtilTest {

	static class Stats {
		String name;
		int level;
		List<Float> scores;
	}

	static class Health extends Component {
		/**
		 * Health travels with its Entity through Java serialization, so it declares a fixed
		 * version id.
		 */
		private static final long serialVersionUID = 1L;
		int points = 7;
	}

	@Test
	public void dataMapStoresValuesAndObjectsAsJson() {
		DataMap map = new DataMap(1, 2);
		Stats stats = new Stats();
		stats.name = "hero";
		stats.level = 3;
		stats.scores = List.of(1.5f, 2f);
		map.setObject("stats", stats);
		map.setObject("list", List.of(stats, stats));
		map.setInt("count", 4);
		map.setBoolean("alive", true);

		Stats read = map.getObject("stats", Stats.class);
		assertEquals("hero", read.name);
		assertEquals(List.of(1.5f, 2f), read.scores);
		List<Stats> list = map.getList("list", Stats.class);
		assertEquals(3, list.get(1).level);
		assertEquals(4, map.getInt("count"));
		assertTrue(map.getBoolean("alive"));
		// The backing map holds each object as its JSON text.
		assertTrue(map.getDataMap().get("stats").contains("\"level\":3"));
	}

	@Test
	public void dataMapGettersOnMissingKeys() {
		DataMap map = new DataMap(1, 2);
		assertNull(map.getString("none"));
		assertNull(map.getObject("none", Stats.class));
		assertNull(map.getList("none", Stats.class));
		assertFalse(map.getBoolean("none"));
		// The numeric getters fail on a missing key instead of returning 0, and int and float fail
		// with different exceptions.
		assertThrows(NumberFormatException.class, () -> map.getInt("none"));
		assertThrows(NullPointerException.class, () -> map.getFloat("none"));
	}

	@Test
	public void memoryUtilsRoundTripsAnEntityAndComparesListsByMembers() {
		Entity parent = new Entity("Parent");
		Entity entity = new Entity("Knight");
		entity.addComponent(new Health());
		parent.addChild(entity);
		entity.transform.setPosition(1, 2, 3);

		// The entity is serialized to bytes and read back. The copy is a different object that
		// Entity.equals still finds equal, with its position and component values intact.
		Entity copy = (Entity) MemoryUtils.bytesToSerializable(MemoryUtils.serializableToBytes(entity));
		assertNotSame(entity, copy);
		assertEquals(entity, copy);
		assertEquals(new Vector3(1, 2, 3), copy.transform.getPosition());
		assertEquals(7, copy.getComponent(Health.class).points);

		// Lists count as equal when they hold the same members in any order.
		assertTrue(MemoryUtils.equals(List.of(1, 2, 3), List.of(3, 1, 2)));
		// Element counts matter, so [1, 2] and [1, 2, 2] differ.
		assertFalse(MemoryUtils.equals(List.of(1, 2), List.of(1, 2, 2)));
	}

	@Test
	public void clockStopsResumesAndTravelsAndPerformanceCountsFrames() throws InterruptedException {
		Clock clock = new Clock();
		clock.stop();
		long atStop = clock.elapsed();
		Thread.sleep(200);
		// Stopping a stopped clock changes nothing.
		clock.stop();
		Thread.sleep(200);
		// Clock times are in nanoseconds. The 400 ms spent stopped did not count.
		assertEquals(atStop, clock.elapsed());
		clock.resume();
		assertTrue(clock.elapsed() < 100_000_000L);
		// travel moves the clock 5 s forward.
		clock.travel(5_000_000_000L);
		assertTrue(clock.elapsed() >= 5_000_000_000L);
		clock.reset();
		assertTrue(clock.elapsed() < 100_000_000L);

		Clock second = new Clock();
		// About 1.1 s of frames 10 ms apart gives close to 100 frames per second. The bounds allow
		// up to 101 and a slow machine down to 20.
		while (second.elapsed() < 1_100_000_000L) {
			Performance.logFrame();
			Thread.sleep(10);
		}
		assertTrue(Performance.getFps() > 20 && Performance.getFps() <= 101);
		// The frame time follows from the rate: at 100 fps, 1000 / 100 = 10 ms, within 1 ms.
		assertEquals(1000 / Performance.getFps(), Performance.getDeltaMillis(), 1);
		assertTrue(Performance.getAllocatedMemory() > 0);
	}

	@Test
	public void rayFindsTheTerrainPointAlongItself() {
		// Ground height is half of x. The ray from (0,5,0) heading along (1,-1,0) has y = 5 - x,
		// which meets the ground where 5 - x = x / 2, at x = 10/3 and y = 5/3.
		ITerrain slope = (x, z) -> x * 0.5f;
		Ray down = new Ray(new Vector3(0, 5, 0), new Vector3(1, -1, 0).normalize());
		Vector3 point = down.getTerrainPoint((x, z) -> slope);
		// The 0.02 tolerance allows for a search that moves in steps.
		assertEquals(10 / 3f, point.x, 0.02f);
		assertEquals(5 / 3f, point.y, 0.02f);

		// Terrain only from x = 4 on: the search moves past the bare start onto covered ground.
		Ray far = new Ray(new Vector3(0, 5, 0), new Vector3(1, -1, 0).normalize());
		far.setLength(20);
		// No terrain exists before x = 4, and beyond that the ground is flat at -1. The ray
		// reaches y = -1 at x = 6, about 8.5 units along, which is within the length of 20.
		Vector3 edge = far.getTerrainPoint((x, z) -> x >= 4 ? (px, pz) -> -1 : null);
		assertTrue(edge.x >= 4);
		assertEquals(-1, edge.y, 0);
	}
}
