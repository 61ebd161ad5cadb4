/*
 * Type annotation kept at runtime that lists names through its value array.
 */
package com.lantazo.gos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface SqliteIgnore {

	// Has no default, so every use must supply the array.
	String[] value();
	
}
