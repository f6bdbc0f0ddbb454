package rs.wm.appbuilder.library;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host: the app was built for a platform whose Apache HTTP client is
 * whole (the legacy library of a device), while android-all holds only some of its classes in an
 * older form (SSLSocketFactory among them), which break https through httpclient. The whole
 * org.apache.http package is taken from httpclient, as one library (the pom puts it before
 * android-all on the class path). The stand-in server (with Gson, whose store the tests read) is
 * one for the whole run, shared by the sandboxes of tests with other configs.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("standin").doNotAcquirePackage("com.google.gson").build();
    }
}
