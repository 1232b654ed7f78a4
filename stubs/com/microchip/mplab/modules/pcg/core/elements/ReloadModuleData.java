// Stand-in for the code-configurator host: saved settings that the host hands back to a new mode.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReloadModuleData {

    private final List<ReloadedInitializer> initializers;
    private final Map<String, String> otherSettings;

    /**
     * The host makes this from the data it saved.
     */
    public ReloadModuleData(SaveConfigurationData saved) {
        initializers = saved.initializers;
        otherSettings = saved.settings;
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    /**
     * Returns null for a setting that was not saved.
     */
    public String getOtherSettingOption(String key) {
        return otherSettings.get(key);
    }

    public static class ReloadedInitializer {

        private final String name;
        private final String comment;
        private final Map<String, String> options = new LinkedHashMap<>();
        private final Map<String, String> additionalSettings;

        ReloadedInitializer(Initializer initializer) {
            name = initializer.getName();
            comment = initializer.getComment();
            for (Register register : initializer.getRegisters()) {
                for (Register.Setting setting : register.getSettings()) {
                    options.put(setting.getAlias(), setting.getOption());
                }
            }
            additionalSettings = new LinkedHashMap<>(initializer.getAdditionalSettings());
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public Iterator<String> getSettings() {
            return options.keySet().iterator();
        }

        public String getOption(String setting) {
            return options.get(setting);
        }

        public Iterator<String> getAdditionalSettings() {
            return additionalSettings.keySet().iterator();
        }

        public String getAdditionalSetting(String key) {
            return additionalSettings.get(key);
        }
    }
}
