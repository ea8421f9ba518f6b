/*
 * Registers the Kotlin Android Extensions compiler extensions into a project, turning on Parcelize
 * and synthetic view support according to the features set in the compiler configuration.
 */
package build.kae;

import static org.jetbrains.kotlin.android.synthetic.AndroidExtensionsFeature.*;
import com.intellij.mock.MockProject;
import java.util.EnumSet;
import java.util.Set;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.android.synthetic.AndroidExtensionsFeature;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/** AndroidComponentRegistrar minus the "no longer supported" error it reports since Kotlin 1.8. */
public final class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration conf) {
        AndroidConfigurationKeys keys = AndroidConfigurationKeys.INSTANCE;
        // When no feature set is configured, every feature is assumed, so both the Parcelize and
        // the view extensions get registered.
        Set<AndroidExtensionsFeature> features = conf.get(keys.getFEATURES(), EnumSet.allOf(AndroidExtensionsFeature.class));
        if (features.contains(PARCELIZE)) AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
        // The experimental flag is on only when its configured value is exactly the string "true";
        // a missing value yields false.
        if (features.contains(VIEWS)) AndroidComponentRegistrar.Companion.registerViewExtensions(
                conf, "true".equals(conf.get(keys.getEXPERIMENTAL())), project);
    }
}
