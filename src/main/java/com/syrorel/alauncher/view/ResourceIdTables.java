/*
 * Defines twelve lookup tables of animation resource ids: an enterAnims and an exitAnims table for
 * each of six grid sizes, 4x4, 5x4, 4x5, 5x5, 4x6 and 5x6. Each table's length is the product of
 * the two numbers in its name, and entry i is the resource whose name ends in _i, so callers read
 * a table by plain indexing from 0 to length-1. There are no methods. An index outside that range
 * throws ArrayIndexOutOfBoundsException. The 5x4 and 4x5 tables have the same length but hold
 * different resources, so swapping them raises no error.
 */
package com.syrorel.alauncher.view;

import com.syrorel.alauncher.R;

public class ResourceIdTables {
	
	/**
	 * 16 entries (4 × 4), indices 0 to 15; index 15 gives item_enter_4x4_15. An entry's position
	 * in the array is the only link between an index and its resource, so a new resource must be
	 * appended in suffix order.
	 */
	public static int[] enterAnims4x4 = {R.anim.item_enter_4x4_0, R.anim.item_enter_4x4_1, R.anim.item_enter_4x4_2,
			R.anim.item_enter_4x4_3, R.anim.item_enter_4x4_4, R.anim.item_enter_4x4_5, R.anim.item_enter_4x4_6,
			R.anim.item_enter_4x4_7, R.anim.item_enter_4x4_8, R.anim.item_enter_4x4_9, R.anim.item_enter_4x4_10,
			R.anim.item_enter_4x4_11, R.anim.item_enter_4x4_12, R.anim.item_enter_4x4_13, R.anim.item_enter_4x4_14,
			R.anim.item_enter_4x4_15};
	
	/**
	 * 20 entries (5 × 4), indices 0 to 19. It is separate from enterAnims4x5, which has the same
	 * length, so the order of the two numbers must match the grid being animated.
	 */
	public static int[] enterAnims5x4 = {R.anim.item_enter_5x4_0, R.anim.item_enter_5x4_1, R.anim.item_enter_5x4_2,
			R.anim.item_enter_5x4_3, R.anim.item_enter_5x4_4, R.anim.item_enter_5x4_5, R.anim.item_enter_5x4_6,
			R.anim.item_enter_5x4_7, R.anim.item_enter_5x4_8, R.anim.item_enter_5x4_9, R.anim.item_enter_5x4_10,
			R.anim.item_enter_5x4_11, R.anim.item_enter_5x4_12, R.anim.item_enter_5x4_13, R.anim.item_enter_5x4_14,
			R.anim.item_enter_5x4_15, R.anim.item_enter_5x4_16, R.anim.item_enter_5x4_17, R.anim.item_enter_5x4_18,
			R.anim.item_enter_5x4_19};

	/**
	 * 20 entries (4 × 5), indices 0 to 19. It is the counterpart of enterAnims5x4, with the two
	 * numbers in the other order.
	 */
	public static int[] enterAnims4x5 = {R.anim.item_enter_4x5_0, R.anim.item_enter_4x5_1, R.anim.item_enter_4x5_2,
			R.anim.item_enter_4x5_3, R.anim.item_enter_4x5_4, R.anim.item_enter_4x5_5, R.anim.item_enter_4x5_6,
			R.anim.item_enter_4x5_7, R.anim.item_enter_4x5_8, R.anim.item_enter_4x5_9, R.anim.item_enter_4x5_10,
			R.anim.item_enter_4x5_11, R.anim.item_enter_4x5_12, R.anim.item_enter_4x5_13, R.anim.item_enter_4x5_14,
			R.anim.item_enter_4x5_15, R.anim.item_enter_4x5_16, R.anim.item_enter_4x5_17, R.anim.item_enter_4x5_18,
			R.anim.item_enter_4x5_19};
	
	/**
	 * 25 entries (5 × 5), indices 0 to 24, so an index of 25 throws.
	 */
	public static int[] enterAnims5x5 = {R.anim.item_enter_5x5_0, R.anim.item_enter_5x5_1, R.anim.item_enter_5x5_2,
			R.anim.item_enter_5x5_3, R.anim.item_enter_5x5_4, R.anim.item_enter_5x5_5, R.anim.item_enter_5x5_6,
			R.anim.item_enter_5x5_7, R.anim.item_enter_5x5_8, R.anim.item_enter_5x5_9, R.anim.item_enter_5x5_10,
			R.anim.item_enter_5x5_11, R.anim.item_enter_5x5_12, R.anim.item_enter_5x5_13, R.anim.item_enter_5x5_14,
			R.anim.item_enter_5x5_15, R.anim.item_enter_5x5_16, R.anim.item_enter_5x5_17, R.anim.item_enter_5x5_18,
			R.anim.item_enter_5x5_19, R.anim.item_enter_5x5_20, R.anim.item_enter_5x5_21, R.anim.item_enter_5x5_22,
			R.anim.item_enter_5x5_23, R.anim.item_enter_5x5_24};
	
	/**
	 * 24 entries (4 × 6), indices 0 to 23.
	 */
	public static int[] enterAnims4x6 = {R.anim.item_enter_4x6_0, R.anim.item_enter_4x6_1, R.anim.item_enter_4x6_2,
			R.anim.item_enter_4x6_3, R.anim.item_enter_4x6_4, R.anim.item_enter_4x6_5, R.anim.item_enter_4x6_6,
			R.anim.item_enter_4x6_7, R.anim.item_enter_4x6_8, R.anim.item_enter_4x6_9, R.anim.item_enter_4x6_10,
			R.anim.item_enter_4x6_11, R.anim.item_enter_4x6_12, R.anim.item_enter_4x6_13, R.anim.item_enter_4x6_14,
			R.anim.item_enter_4x6_15, R.anim.item_enter_4x6_16, R.anim.item_enter_4x6_17, R.anim.item_enter_4x6_18,
			R.anim.item_enter_4x6_19, R.anim.item_enter_4x6_20, R.anim.item_enter_4x6_21, R.anim.item_enter_4x6_22,
			R.anim.item_enter_4x6_23};
	
	/**
	 * 30 entries (5 × 6), indices 0 to 29, the largest table; exitAnims5x6 has the same length.
	 */
	public static int[] enterAnims5x6 = {R.anim.item_enter_5x6_0, R.anim.item_enter_5x6_1, R.anim.item_enter_5x6_2,
			R.anim.item_enter_5x6_3, R.anim.item_enter_5x6_4, R.anim.item_enter_5x6_5, R.anim.item_enter_5x6_6,
			R.anim.item_enter_5x6_7, R.anim.item_enter_5x6_8, R.anim.item_enter_5x6_9, R.anim.item_enter_5x6_10,
			R.anim.item_enter_5x6_11, R.anim.item_enter_5x6_12, R.anim.item_enter_5x6_13, R.anim.item_enter_5x6_14,
			R.anim.item_enter_5x6_15, R.anim.item_enter_5x6_16, R.anim.item_enter_5x6_17, R.anim.item_enter_5x6_18,
			R.anim.item_enter_5x6_19, R.anim.item_enter_5x6_20, R.anim.item_enter_5x6_21, R.anim.item_enter_5x6_22,
			R.anim.item_enter_5x6_23, R.anim.item_enter_5x6_24, R.anim.item_enter_5x6_25, R.anim.item_enter_5x6_26,
			R.anim.item_enter_5x6_27, R.anim.item_enter_5x6_28, R.anim.item_enter_5x6_29};
	
	/**
	 * 16 entries that match enterAnims4x4 index for index, so one index selects the enter and exit
	 * resources with the same suffix.
	 */
	public static int[] exitAnims4x4 = {R.anim.item_exit_4x4_0, R.anim.item_exit_4x4_1, R.anim.item_exit_4x4_2,
			R.anim.item_exit_4x4_3, R.anim.item_exit_4x4_4, R.anim.item_exit_4x4_5, R.anim.item_exit_4x4_6,
			R.anim.item_exit_4x4_7, R.anim.item_exit_4x4_8, R.anim.item_exit_4x4_9, R.anim.item_exit_4x4_10,
			R.anim.item_exit_4x4_11, R.anim.item_exit_4x4_12, R.anim.item_exit_4x4_13, R.anim.item_exit_4x4_14,
			R.anim.item_exit_4x4_15};
	
	/**
	 * 20 entries (5 × 4), with the same length and suffix order as enterAnims5x4.
	 */
	public static int[] exitAnims5x4 = {R.anim.item_exit_5x4_0, R.anim.item_exit_5x4_1, R.anim.item_exit_5x4_2,
			R.anim.item_exit_5x4_3, R.anim.item_exit_5x4_4, R.anim.item_exit_5x4_5, R.anim.item_exit_5x4_6,
			R.anim.item_exit_5x4_7, R.anim.item_exit_5x4_8, R.anim.item_exit_5x4_9, R.anim.item_exit_5x4_10,
			R.anim.item_exit_5x4_11, R.anim.item_exit_5x4_12, R.anim.item_exit_5x4_13, R.anim.item_exit_5x4_14,
			R.anim.item_exit_5x4_15, R.anim.item_exit_5x4_16, R.anim.item_exit_5x4_17, R.anim.item_exit_5x4_18,
			R.anim.item_exit_5x4_19};
	
	/**
	 * 20 entries (4 × 5). It is paired with enterAnims4x5 and is not interchangeable with
	 * exitAnims5x4, despite the equal length.
	 */
	public static int[] exitAnims4x5 = {R.anim.item_exit_4x5_0, R.anim.item_exit_4x5_1, R.anim.item_exit_4x5_2,
			R.anim.item_exit_4x5_3, R.anim.item_exit_4x5_4, R.anim.item_exit_4x5_5, R.anim.item_exit_4x5_6,
			R.anim.item_exit_4x5_7, R.anim.item_exit_4x5_8, R.anim.item_exit_4x5_9, R.anim.item_exit_4x5_10,
			R.anim.item_exit_4x5_11, R.anim.item_exit_4x5_12, R.anim.item_exit_4x5_13, R.anim.item_exit_4x5_14,
			R.anim.item_exit_4x5_15, R.anim.item_exit_4x5_16, R.anim.item_exit_4x5_17, R.anim.item_exit_4x5_18,
			R.anim.item_exit_4x5_19};
	
	/**
	 * 25 entries (5 × 5), indices 0 to 24, paired with enterAnims5x5.
	 */
	public static int[] exitAnims5x5 = {R.anim.item_exit_5x5_0, R.anim.item_exit_5x5_1, R.anim.item_exit_5x5_2,
			R.anim.item_exit_5x5_3, R.anim.item_exit_5x5_4, R.anim.item_exit_5x5_5, R.anim.item_exit_5x5_6,
			R.anim.item_exit_5x5_7, R.anim.item_exit_5x5_8, R.anim.item_exit_5x5_9, R.anim.item_exit_5x5_10,
			R.anim.item_exit_5x5_11, R.anim.item_exit_5x5_12, R.anim.item_exit_5x5_13, R.anim.item_exit_5x5_14,
			R.anim.item_exit_5x5_15, R.anim.item_exit_5x5_16, R.anim.item_exit_5x5_17, R.anim.item_exit_5x5_18,
			R.anim.item_exit_5x5_19, R.anim.item_exit_5x5_20, R.anim.item_exit_5x5_21, R.anim.item_exit_5x5_22,
			R.anim.item_exit_5x5_23, R.anim.item_exit_5x5_24};
	
	/**
	 * 24 entries (4 × 6), indices 0 to 23, paired with enterAnims4x6.
	 */
	public static int[] exitAnims4x6 = {R.anim.item_exit_4x6_0, R.anim.item_exit_4x6_1, R.anim.item_exit_4x6_2,
			R.anim.item_exit_4x6_3, R.anim.item_exit_4x6_4, R.anim.item_exit_4x6_5, R.anim.item_exit_4x6_6,
			R.anim.item_exit_4x6_7, R.anim.item_exit_4x6_8, R.anim.item_exit_4x6_9, R.anim.item_exit_4x6_10,
			R.anim.item_exit_4x6_11, R.anim.item_exit_4x6_12, R.anim.item_exit_4x6_13, R.anim.item_exit_4x6_14,
			R.anim.item_exit_4x6_15, R.anim.item_exit_4x6_16, R.anim.item_exit_4x6_17, R.anim.item_exit_4x6_18,
			R.anim.item_exit_4x6_19, R.anim.item_exit_4x6_20, R.anim.item_exit_4x6_21, R.anim.item_exit_4x6_22,
			R.anim.item_exit_4x6_23};
	
	/**
	 * 30 entries (5 × 6), indices 0 to 29, paired with enterAnims5x6. Each enter/exit pair has the
	 * same length, so one index is valid in both tables.
	 */
	public static int[] exitAnims5x6 = {R.anim.item_exit_5x6_0, R.anim.item_exit_5x6_1, R.anim.item_exit_5x6_2,
			R.anim.item_exit_5x6_3, R.anim.item_exit_5x6_4, R.anim.item_exit_5x6_5, R.anim.item_exit_5x6_6,
			R.anim.item_exit_5x6_7, R.anim.item_exit_5x6_8, R.anim.item_exit_5x6_9, R.anim.item_exit_5x6_10,
			R.anim.item_exit_5x6_11, R.anim.item_exit_5x6_12, R.anim.item_exit_5x6_13, R.anim.item_exit_5x6_14,
			R.anim.item_exit_5x6_15, R.anim.item_exit_5x6_16, R.anim.item_exit_5x6_17, R.anim.item_exit_5x6_18,
			R.anim.item_exit_5x6_19, R.anim.item_exit_5x6_20, R.anim.item_exit_5x6_21, R.anim.item_exit_5x6_22,
			R.anim.item_exit_5x6_23, R.anim.item_exit_5x6_24, R.anim.item_exit_5x6_25, R.anim.item_exit_5x6_26,
			R.anim.item_exit_5x6_27, R.anim.item_exit_5x6_28, R.anim.item_exit_5x6_29};
	
}
