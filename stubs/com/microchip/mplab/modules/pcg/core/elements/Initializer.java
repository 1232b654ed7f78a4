// Stand-in for the code-configurator host: one named set of register values of a module.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    /**
     * Returns the base name, or the base name with the lowest number after it that no
     * initializer in the list has.
     */
    public static String getInitializerUniqueName(String baseName, List<Initializer> initializers) {
        String name = baseName;
        for (int i = 1; hasName(initializers, name); i++) {
            name = baseName + i;
        }
        return name;
    }

    private static boolean hasName(List<Initializer> initializers, String name) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    private Register.Setting getSetting(String alias) {
        for (Register register : registers) {
            Register.Setting setting = register.getSetting(alias);
            if (setting != null) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Sets an option of a setting that this initializer's registers hold; other aliases are
     * left alone.
     */
    public void setOptionByAlias(String alias, String option) {
        Register.Setting setting = getSetting(alias);
        if (setting != null) {
            setting.setOption(option);
        }
    }

    /**
     * In the stand-in a setting is named by its alias.
     */
    public void setOption(String settingName, String option) {
        setOptionByAlias(settingName, option);
    }

    public String getOptionByAlias(String alias) {
        Register.Setting setting = getSetting(alias);
        return setting == null ? null : setting.getOption();
    }

    public void setAdditionalCommentForSettingByAlias(String alias, String comment) {
        Register.Setting setting = getSetting(alias);
        if (setting != null) {
            setting.setComment(comment);
        }
    }

    public void setAdditionalSetting(String key, String value) {
        additionalSettings.put(key, value);
    }

    public String getAdditionalSettingOption(String key) {
        return additionalSettings.get(key);
    }

    public Map<String, String> getAdditionalSettings() {
        return additionalSettings;
    }
}
