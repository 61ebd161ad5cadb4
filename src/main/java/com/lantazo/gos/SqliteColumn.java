/*
 * Field annotation kept at runtime, so reflection can read its column name and accessor settings.
 */
package com.lantazo.gos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface SqliteColumn {

	// Each element defaults to an empty string when it is not given.
	String name() default "";
	
	String getter() default "";
	
	String setter() default "";
	
	String setterArgClass() default "";

}
