package com.lantazo.gos.util;

/**
 * Small values packed into a long, 4 bits per field: field i sits at bits 4*i to 4*i+3. Tech
 * requirements use it with the tech type as the field (14 types, levels up to 15), and so do the
 * colony attributes.
 */
public class Bits {

	static final int fieldWidth = 4;
	static final long fieldMask = 0xF;

	/**
	 * Required level of tech type tech, e.g. deps 0x0320 gives 2 for tech 1 and 3 for tech 2. A
	 * null deps requires nothing and gives 0.
	 */
	public static Integer getTechLevel(Integer tech, Long deps) {
		if (deps == null) {
			return 0;
		}
		return (int) get(tech, deps);
	}

	/**
	 * Returns deps with the field of tech replaced by level; only the low 4 bits of level are kept.
	 */
	public static long setTechLevel(Integer tech, int level, long deps) {
		int shift = fieldWidth * tech;
		return (deps & ~(fieldMask << shift)) | ((level & fieldMask) << shift);
	}

	/**
	 * Field index of a colony's attributes. Attribute 0 is 0 for an inactive colony.
	 */
	public static int getColonyAttribute(int index, long attrs) {
		return (int) get(index, attrs);
	}

	static long get(int index, long bits) {
		return (bits >>> (fieldWidth * index)) & fieldMask;
	}
}
