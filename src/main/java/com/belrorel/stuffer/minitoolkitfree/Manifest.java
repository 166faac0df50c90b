/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.belrorel.stuffer.minitoolkitfree;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.belrorel.stuffer.minitoolkitfree.permission.C2D_MESSAGE";
	}
}
