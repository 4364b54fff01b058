/*
 * Fixed, ordered table of integer notice codes held as static shared state.
 */
package com.daldatia.manage;

public class NoticeName {

	public static int[] noticeCodes = new int[] {1, 2, 4, 3, 24, 33, 5, 6, 7, 9,
			11, 12, 10, 23, 22, 14, 15, 21, 16, 17,
			35, 40, 41, 42,
	};
	
}
