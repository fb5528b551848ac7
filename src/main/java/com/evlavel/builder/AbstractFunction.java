package com.evlavel.builder;

import java.io.Serializable;

/**
 * Base of the user's bean classes that carry the request or response of a function. The bean's
 * properties are its parameters; getElements describes them.
 */
public abstract class AbstractFunction implements Serializable {

	/**
	 * @return the metadata of each element of this function
	 */
	public abstract ElementMetaData[] getElements();
}
