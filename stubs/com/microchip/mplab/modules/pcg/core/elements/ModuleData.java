// Stand-in for the code-configurator host: a module's device data, its registers and interrupts.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.List;

public class ModuleData {

    private final List<Register> registers;
    private final List<String> interrupts;

    public ModuleData(List<Register> registers, List<String> interrupts) {
        this.registers = registers;
        this.interrupts = interrupts;
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public boolean containsSettingByAlias(String alias) {
        for (Register register : registers) {
            if (register.getSetting(alias) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the interrupt of that name, or null when the module has none.
     */
    public String getInterrupt(String name) {
        return interrupts.contains(name) ? name : null;
    }
}
