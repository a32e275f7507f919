package galnofen.android.core.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin class. A preload plugin is initialised when the plugins are loaded, the others on
 * first use; a plugin whose ensureExist class is absent is not loaded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {

	/**
	 * Logged when the plugin loads.
	 */
	String version();

	boolean preload() default false;

	/**
	 * Empty means no check; otherwise it names a class that must load.
	 */
	String ensureExist() default "";

}
