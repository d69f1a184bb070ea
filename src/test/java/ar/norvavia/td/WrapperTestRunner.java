/*
 * A JUnit runner that gives Robolectric a copy of its class-loader configuration in which
 * shouldAcquire also accepts javax.microedition classes, except javax.microedition.khronos. The
 * copy is built by reading the base configuration's private fields through reflection and handing
 * them to the superclass constructor, so every other acquire and instrument rule stays as
 * Robolectric set it.
 */
package ar.norvavia.td;

import java.lang.reflect.Field;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads no javax.* class in its sandbox, so the wrapper's javax.microedition classes
 * would run against raw android-all classes. This runner's configuration also acquires them (all
 * but javax.microedition.khronos, which is Android's own).
 */
public class WrapperTestRunner extends RobolectricTestRunner {

    public WrapperTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric asks for this configuration once per test method, so each sandbox gets the
        // widened rule.
        return new WrapperConfiguration(super.createClassLoaderConfig(method));
    }

    static class WrapperConfiguration extends InstrumentationConfiguration {
        WrapperConfiguration(InstrumentationConfiguration base) {
            // The fields are passed in the order of InstrumentationConfiguration's constructor; a
            // field name Robolectric lacks makes field throw IllegalStateException.
            super(field(base, "classNameTranslations"), field(base, "interceptedMethods"),
                    field(base, "instrumentedPackages"), field(base, "instrumentedClasses"),
                    field(base, "classesToNotAcquire"), field(base, "packagesToNotAcquire"),
                    field(base, "classesToNotInstrument"), field(base, "packagesToNotInstrument"),
                    field(base, "classesToNotInstrumentRegex"));
        }

        @Override
        public boolean shouldAcquire(String name) {
            // For example, javax.microedition.lcdui.Image is acquired here, while a
            // javax.microedition.khronos class is left to the base rule.
            return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
                    || super.shouldAcquire(name);
        }

        @SuppressWarnings("unchecked")
        private static <T> T field(InstrumentationConfiguration base, String name) {
            try {
                Field f = InstrumentationConfiguration.class.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked, so a field of another type fails where the constructor
                // receives it, not here.
                return (T) f.get(base);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
