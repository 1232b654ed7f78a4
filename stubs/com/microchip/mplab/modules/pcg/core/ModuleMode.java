// Stand-in for the code-configurator host: the base of a mode that the host loads for a module.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

public abstract class ModuleMode {

    protected final Module moduleBase;
    private final String modeName;

    public ModuleMode(Module module, String modeName) {
        this.moduleBase = module;
        this.modeName = modeName;
    }

    public String getModeName() {
        return modeName;
    }

    public String getModuleName() {
        return moduleBase.getName();
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    protected void reportAlert(int id, String message) {
        PCGManager.getManager().reportAlert(this, id, message);
    }

    protected void removeAlert(int id) {
        PCGManager.getManager().reportAlert(this, id, null);
    }

    /**
     * The stand-in shows one panel at a time, so there is nothing to bring forward.
     */
    protected void needsFocus() {
    }

    protected void addToGenerateList() {
        PCGManager.getManager().getGenerateList().add(this);
    }

    protected void removeFromGenerateList() {
        PCGManager.getManager().getGenerateList().remove(this);
    }

    /**
     * Registers an interrupt source of the module; the mode's data model then uses it.
     */
    protected void addToIntSrcList(String interrupt, String displayName, String function) {
        getDataModel().addUsedInterrupt(getModuleData().getInterrupt(interrupt));
    }

    protected void removeAllInterrupts() {
        getDataModel().removeUsedInterrupts();
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract void pcgSettingChanged(PCGEvent evt);

    public abstract String getCTemplate();

    public abstract String getHTemplate();
}
