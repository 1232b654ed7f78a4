// Stand-in for the code-configurator host: a register of the device data, made of bitfield settings.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Register {

    private final String name;
    private final List<Setting> settings = new ArrayList<>();

    public Register(String name) {
        this.name = name;
    }

    /**
     * Adds a bitfield at the given bit. Each option is worth its index, so the first option is
     * 0. A setting with no options, such as SPBRGL, takes a number as its option.
     */
    public Register addSetting(String alias, int bit, String defaultOption, String... options) {
        settings.add(new Setting(alias, bit, defaultOption, Arrays.asList(options)));
        return this;
    }

    /**
     * Returns an initializer's own copy of this register, with every setting at its default.
     */
    public Register getRegisterInterface() {
        Register copy = new Register(name);
        for (Setting setting : settings) {
            copy.settings.add(new Setting(setting.alias, setting.bit, setting.defaultOption, setting.options));
        }
        return copy;
    }

    public String getName() {
        return name;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public Setting getSetting(String alias) {
        for (Setting setting : settings) {
            if (setting.alias.equals(alias)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * The register's value, computed from its settings' options.
     */
    public int getValue() {
        int value = 0;
        for (Setting setting : settings) {
            value |= setting.getValue() << setting.bit;
        }
        return value & 0xFF;
    }

    public String getHexValue() {
        return String.format("0x%02X", getValue());
    }

    public static class Setting {

        private final String alias;
        private final int bit;
        private final String defaultOption;
        private final List<String> options;
        private String option;
        private String comment;

        Setting(String alias, int bit, String defaultOption, List<String> options) {
            this.alias = alias;
            this.bit = bit;
            this.defaultOption = defaultOption;
            this.options = options;
            this.option = defaultOption;
        }

        public String getAlias() {
            return alias;
        }

        public String getOption() {
            return option;
        }

        /**
         * Takes one of the option names, or a number from 0 to 255 for a whole-byte setting.
         */
        public void setOption(String option) {
            if (options.isEmpty() ? Integer.parseInt(option) >> 8 != 0 : !options.contains(option)) {
                throw new IllegalArgumentException(alias + " has no option " + option);
            }
            this.option = option;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        int getValue() {
            return options.isEmpty() ? Integer.parseInt(option) : options.indexOf(option);
        }
    }
}
