/* Stand-in for JBoss AS 5.1 (jboss-ejb3-core): written from the calls of the bravevex project. */
package org.jboss.ejb3.statistics;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Call counts of a container: the calls running now, and per method the calls finished and their
 * time.
 */
public class InvocationStatistics {
	/** Calls running now: raised by callIn, lowered by callOut. */
	public volatile int concurrentCalls;

	private final ConcurrentMap<String, MethodStats> methodStats = new ConcurrentHashMap<String, MethodStats>();

	public synchronized void callIn() {
		concurrentCalls++;
	}

	public synchronized void callOut() {
		concurrentCalls--;
	}

	public void updateStats(Method method, long elapsed) {
		String key = method.toString();
		MethodStats stats = methodStats.get(key);
		if (stats == null) {
			methodStats.putIfAbsent(key, new MethodStats());
			stats = methodStats.get(key);
		}
		stats.add(elapsed);
	}

	public static class MethodStats {
		private long count;
		private long totalTime;
		private long maxTime;

		synchronized void add(long elapsed) {
			count++;
			totalTime += elapsed;
			maxTime = Math.max(maxTime, elapsed);
		}
	}
}
