// Stand-in for the code-configurator host: a mode's data model, its initializers and used interrupts.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ModuleConfigurationModel {

    private final String name;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selectedInitializer;
    private final Set<String> usedInterrupts = new LinkedHashSet<>();

    public ModuleConfigurationModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the model's own list, so a panel given it sees every later change.
     */
    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    /**
     * Removes the selected initializer and selects the one that takes its place. The last
     * initializer is kept, as a module always has one.
     */
    public void removeSelectedInitializer() {
        if (initializers.size() > 1) {
            initializers.remove(selectedInitializer);
            selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
        }
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    /**
     * Takes an interrupt from the module's data; null, an interrupt the module lacks, is left out.
     */
    public void addUsedInterrupt(String interrupt) {
        if (interrupt != null) {
            usedInterrupts.add(interrupt);
        }
    }

    public boolean usesInterrupt(String interrupt) {
        return usedInterrupts.contains(interrupt);
    }

    public boolean getUseInterrupt() {
        return !usedInterrupts.isEmpty();
    }

    public void removeUsedInterrupts() {
        usedInterrupts.clear();
    }

    public void cleanUp() {
        initializers.clear();
        selectedInitializer = 0;
        removeUsedInterrupts();
    }
}
