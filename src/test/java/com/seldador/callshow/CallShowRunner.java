package com.seldador.callshow;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Lets the sandbox load the stubs/ ITelephony instead of the framework's, which lacks the two
 * methods that TelephonyHelper calls: the device's call control is then missing, as the code
 * expects on a phone without it.
 */
public class CallShowRunner extends RobolectricTestRunner {
	public CallShowRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
	}
}
