// Stand-in for the code-configurator host: a device pin as the pin manager hands it to a module.
package com.microchip.mplab.modules.pcg.core.elements;

public class Pin {

    public static final boolean INPUT = true;

    private final String nameInUsingModule;
    private String customName;
    private boolean direction;
    private boolean digital;
    private boolean startingValue;
    private boolean wpuEnable;

    /**
     * The name is the one the using module knows the pin by, such as "TX1".
     */
    public Pin(String nameInUsingModule) {
        this.nameInUsingModule = nameInUsingModule;
        this.customName = nameInUsingModule;
    }

    public String getNameInUsingModule() {
        return nameInUsingModule;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean getDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public boolean isWpuEnable() {
        return wpuEnable;
    }

    public void setWpuEnable(boolean wpuEnable) {
        this.wpuEnable = wpuEnable;
    }
}
