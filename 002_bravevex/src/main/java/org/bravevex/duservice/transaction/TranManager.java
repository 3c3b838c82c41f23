/*
 * Declares what a transaction manager offers: runs created per object name and driven by named
 * events, plus queries over run count, activity and ports; implementations must be serializable.
 */
package org.bravevex.duservice.transaction;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Vector;

public interface TranManager extends Serializable {
	public String toString();
	public int getRunNumber();
	public String getName();
	public boolean isActive();
	public boolean isStopped();
	public boolean isStarted();
	public void trigger(String objecttran, String eventName);
	public boolean isInTransaction(String objecttran);
	public Vector getTranquilityPortNames();
	public Vector getAllInvolvedPorts();
	public Method getTransactionmethod();
	public void createTran(String objecttran);
}
