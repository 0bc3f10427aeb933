package galnofen.android.core.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
    // loaded at boot, else on first use
    boolean preload() default false;

    String version() default "";

    // a class that must be on the classpath for the plugin to load
    String ensureExist() default "";
}
