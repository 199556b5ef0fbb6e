package fensano.application.nursing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Each test gets its own sandbox, so the app's singletons start as in a newly installed app. The
 * Drive stand-in (package drive) is loaded once outside the sandboxes: it is the server all
 * devices share, and it keeps its files from one test to the next.
 */
public class FreshInstall extends RobolectricTestRunner {
    private static int count;

    public FreshInstall(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("fresh.Install" + (count++)).doNotAcquirePackage("drive.").build();
    }
}
