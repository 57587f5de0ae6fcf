/*
 * Hooks the synthetic view extensions into a Kotlin compiler run. The compiler calls
 * registerProjectComponents with the project being compiled, and the method hands that project and
 * the configuration to the Android extensions registrar.
 */
package com.syvobex.kinderparents.build;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/** Registers the synthetic view extensions (kotlinx.android.synthetic) of the kotlin-android-extensions plugin. */
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, false, project);
    }

    @Override
    public boolean getSupportsK2() {
        // Declares that the plugin does not support the K2 compiler.
        return false;
    }
}
