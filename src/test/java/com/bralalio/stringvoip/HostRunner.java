package com.bralalio.stringvoip;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, the app's host here, with org.apache.http taken from httpclient 4.5.14 instead of
 * the old copy inside android-all, whose https fails.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
				.build();
	}
}
