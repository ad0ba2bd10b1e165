package jes.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin type (an interface or base class that beans implement), a plugin bean or one of
 * its methods, with the name and description the plugin page shows.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface PluginDesc
{
    String name();

    String desc() default "";
}
