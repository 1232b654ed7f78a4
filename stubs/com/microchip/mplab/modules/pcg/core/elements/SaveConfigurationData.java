// Stand-in for the code-configurator host: what a mode hands the host to save.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaveConfigurationData {

    final List<ReloadModuleData.ReloadedInitializer> initializers = new ArrayList<>();
    final Map<String, String> settings = new LinkedHashMap<>();

    /**
     * Takes a copy of the initializers as they are now.
     */
    public SaveConfigurationData(List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            this.initializers.add(new ReloadModuleData.ReloadedInitializer(initializer));
        }
    }

    public void addSetting(String key, String value) {
        settings.put(key, value);
    }
}
