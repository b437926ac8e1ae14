// Stand-in for ksoap2's PropertyInfo class, for running the app here.
package org.ksoap2.serialization;

/**
 * The type constants the app passes with each SOAP argument.
 */
public class PropertyInfo {

	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class LONG_CLASS = Long.class;
	public static final Class STRING_CLASS = String.class;
}
