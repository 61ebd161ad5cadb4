package com.lantazo.gos.game.model;

/**
 * RGBA colour with components from 0 to 1, handed to glColor4f as is.
 */
public class GLColor {

	public float red;
	public float green;
	public float blue;
	public float alpha;

	/**
	 * Opaque colour: alpha is 1.
	 */
	public GLColor(float red, float green, float blue) {
		this(red, green, blue, 1.0f);
	}

	public GLColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
