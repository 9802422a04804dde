package com.rr;

import com.rr.util.IntPtr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Disposable memory object interface
 *
 */
public interface Disposable {
	/**
	 * Priorities run highest first. dispose may remove its own entry; if the size is unchanged it
	 * is removed here, so each pass shrinks the list.
	 */
	static void cleanUp() {
		for (List<Disposable> list : disposables.values()) {

			while (list.isEmpty() == false) {
				final int currentSize = list.size();
				list.get(0).dispose();
				final int nowSize = list.size();
				if (nowSize == currentSize) {
					list.remove(0);
				}
			}
		}

	}

	/**
	 * Reversed order, so priority 10 is cleaned up before 0.
	 */
	Comparator<Integer> prioritySorter = new Comparator<Integer>() {

		@Override
		public int compare(Integer o1, Integer o2) {

			if (o1 < o2) {

				return 1;
			} else if (o1 > o2) {

				return -1;
			} else {
				return 0;
			}
		}
	};

	Map<Integer, List<Disposable>> disposables = new TreeMap<Integer, List<Disposable>>(prioritySorter);
	/**
	 * Interface fields are static, so every Disposable shares this holder: it holds the priority
	 * of the latest registerInstance call, and removeFromList searches every list instead.
	 */
	IntPtr m_priority = new IntPtr();

	default void registerInstance(int priority) {
		synchronized (disposables) {
			List<Disposable> list = disposables.get(priority);
			if (list == null) {
				list = new ArrayList<>();
				list.add(this);
				disposables.put(priority, list);
			} else {
				list.add(this);
			}
		}

		m_priority.set(priority);
	}

	void dispose();

	default void removeFromList() {
		for (List<Disposable> list : disposables.values()) {
			if (list.remove(this)) {
				return;
			}
		}
	}
}
