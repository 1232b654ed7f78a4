// Stand-in for the code-configurator host: the one host object that modes talk to. It holds the
// clock, the device's pins, the shared properties, the alerts and the generate list, and runs code
// generation.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PCGManager {

    private static PCGManager manager = new PCGManager();

    private long clockFrequency;
    private final List<ModuleMode> pcgListeners = new ArrayList<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<Pin, Module> pinHolders = new HashMap<>();
    private final Map<String, Object> properties = new HashMap<>();
    private final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
    private final Map<String, String> alerts = new LinkedHashMap<>();
    private final Set<ModuleMode> generateList = new LinkedHashSet<>();

    public static PCGManager getManager() {
        return manager;
    }

    /**
     * Starts the host afresh, with no clock, pins, properties, alerts or modes.
     */
    public static void reset() {
        manager = new PCGManager();
    }

    public long getClockFrequency() {
        return clockFrequency;
    }

    /**
     * Sets the clock in Hz and tells every mode with a "clockChanged" event.
     */
    public void setClockFrequency(long clockFrequency) {
        this.clockFrequency = clockFrequency;
        PCGEvent event = new PCGEvent(this, "clockChanged");
        for (ModuleMode listener : new ArrayList<>(pcgListeners)) {
            listener.pcgSettingChanged(event);
        }
    }

    public void addPCGListener(ModuleMode listener) {
        pcgListeners.add(listener);
    }

    public void removePCGListener(ModuleMode listener) {
        pcgListeners.remove(listener);
    }

    /**
     * Adds a device pin, named as its module knows it, such as "TX1".
     */
    public Pin addPin(String name) {
        Pin pin = new Pin(name);
        pins.put(name, pin);
        return pin;
    }

    /**
     * A pin is available to a module when the device has it and no other module holds it.
     */
    public boolean isPinAvailable(String name, Module module) {
        Pin pin = pins.get(name);
        return pin != null && (pinHolders.get(pin) == null || pinHolders.get(pin) == module);
    }

    public Pin requestPin(String name, Module module) {
        if (!isPinAvailable(name, module)) {
            return null;
        }
        Pin pin = pins.get(name);
        pinHolders.put(pin, module);
        return pin;
    }

    public void releasePin(Pin pin) {
        pinHolders.remove(pin);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Sets a property shared by all modules; a null value removes it. The property's listeners
     * are told of the change.
     */
    public void putProperty(String key, Object value, Module owner) {
        Object oldValue = value == null ? properties.remove(key) : properties.put(key, value);
        propertySupport.firePropertyChange(key, oldValue, value);
    }

    public void removeProperty(String key) {
        putProperty(key, null, null);
    }

    public void addPropertyChangeListener(String key, PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(key, listener);
    }

    public void removePropertyChangeListener(String key, PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(key, listener);
    }

    /**
     * Shows a mode's alert under its id; a null message takes it away.
     */
    void reportAlert(ModuleMode mode, int id, String message) {
        String key = mode.getModuleName() + "#" + id;
        if (message == null) {
            alerts.remove(key);
        } else {
            alerts.put(key, mode.getModuleName() + ": " + message);
        }
    }

    public Collection<String> getAlerts() {
        return alerts.values();
    }

    public Set<ModuleMode> getGenerateList() {
        return generateList;
    }

    /**
     * Generates every mode on the generate list into the folder: the mode's C and H templates
     * filled from its module's name and its data model, as "<module name in lower case>.c" and
     * ".h". Returns the files written.
     */
    public List<File> generate(File folder) throws IOException {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(PCGManager.class, "/");
        List<File> written = new ArrayList<>();
        Files.createDirectories(folder.toPath());
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            Map<String, Object> data = new HashMap<>();
            data.put("moduleName", mode.getModuleName());
            data.put("model", mode.getDataModel());
            String baseName = mode.getModuleName().toLowerCase();
            try {
                written.add(write(configuration, mode.getCTemplate(), data, new File(folder, baseName + ".c")));
                written.add(write(configuration, mode.getHTemplate(), data, new File(folder, baseName + ".h")));
            } catch (TemplateException | IOException e) {
                mode.codeGenerationFailed();
                continue;
            }
            mode.codeGenerationSuccessful();
        }
        return written;
    }

    private static File write(Configuration configuration, String template, Map<String, Object> data, File file)
            throws IOException, TemplateException {
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            configuration.getTemplate(template.substring(1)).process(data, out);
        }
        return file;
    }
}
