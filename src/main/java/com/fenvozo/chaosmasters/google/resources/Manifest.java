/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.fenvozo.chaosmasters.google.resources;

public final class Manifest {

	static public final class permission {
		public static final String C2D_MESSAGE = "com.fenvozo.chaosmasters.google.permission.C2D_MESSAGE";
	}
}
