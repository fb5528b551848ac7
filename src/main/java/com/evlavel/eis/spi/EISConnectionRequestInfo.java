/*
 * An abstract, serializable request info that pairs the EIS credentials, set through setUserName
 * and setPassword and exposed as a ConnectionSpec, with five pool settings. Subclasses supply
 * getClonedObject to copy the connection values. The pool settings are boxed Integers, and their
 * setters accept any value, null included, without checks.
 */
package com.evlavel.eis.spi;

import java.io.Serializable;

import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * Base of the EIS connection request infos. Besides the credentials of its ConnectionSpec it
 * carries the settings of the connection pool its connections go to.
 */
public abstract class EISConnectionRequestInfo implements ConnectionRequestInfo, Serializable {

	/**
	 * The defaults are initialCount 1, maximumCount 10, incrementCount 1, shrinkMinutes 10 and
	 * shrinkCount 1, and each holds until its setter is called.
	 */
	private Integer initialCount = Integer.valueOf(1);
	private Integer maximumCount = Integer.valueOf(10);
	private Integer incrementCount = Integer.valueOf(1);
	private Integer shrinkMinutes = Integer.valueOf(10);
	private Integer shrinkCount = Integer.valueOf(1);

	public abstract ConnectionSpec getConnectionSpec();

	public abstract void setUserName(String userName);

	public abstract void setPassword(String password);

	/**
	 * @return a copy holding the same connection values
	 */
	public abstract EISConnectionRequestInfo getClonedObject();

	public Integer getInitialCount() {
		return initialCount;
	}

	public void setInitialCount(Integer initialCount) {
		this.initialCount = initialCount;
	}

	public Integer getMaximumCount() {
		return maximumCount;
	}

	public void setMaximumCount(Integer maximumCount) {
		this.maximumCount = maximumCount;
	}

	public Integer getIncrementCount() {
		return incrementCount;
	}

	public void setIncrementCount(Integer incrementCount) {
		this.incrementCount = incrementCount;
	}

	public Integer getShrinkMinutes() {
		return shrinkMinutes;
	}

	public void setShrinkMinutes(Integer shrinkMinutes) {
		this.shrinkMinutes = shrinkMinutes;
	}

	public Integer getShrinkCount() {
		return shrinkCount;
	}

	public void setShrinkCount(Integer shrinkCount) {
		this.shrinkCount = shrinkCount;
	}
}
