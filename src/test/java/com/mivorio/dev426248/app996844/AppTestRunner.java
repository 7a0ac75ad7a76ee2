package com.mivorio.dev426248.app996844;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with org.apache.http taken from httpclient rather than from android-all's stubs,
 * which lack what DefaultHttpClient needs for https.
 */
public class AppTestRunner extends RobolectricTestRunner
{
        public AppTestRunner(Class<?> testClass) throws InitializationError
        {
                super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
        {
                // Naming a class keeps this configuration apart from the default runner's sandbox.
                return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                        .doNotAcquirePackage("org.apache.http.")
                        .doNotAcquireClass(AppTestRunner.class.getName())
                        .build();
        }
}
