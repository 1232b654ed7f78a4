// Stand-in for the code-configurator host: the EUSART's device data that the host would load for
// a device, its registers with their bitfield settings and its interrupts.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;

import java.util.Arrays;

public class DeviceData {

    /**
     * Makes a EUSART module of that name, such as "EUSART1".
     */
    public static Module eusart(String moduleName) {
        Register baudcon = new Register("BAUDCON")
                .addSetting("SCKP", 4, "async_noninverted_sync_fallingedge",
                        "async_noninverted_sync_fallingedge", "async_inverted_sync_risingedge")
                .addSetting("BRG16", 3, "16bit_generator", "8bit_generator", "16bit_generator")
                .addSetting("WUE", 1, "disabled", "disabled", "enabled")
                .addSetting("ABDEN", 0, "disabled", "disabled", "enabled");
        Register rcsta = new Register("RCSTA")
                .addSetting("SPEN", 7, "enabled", "disabled", "enabled")
                .addSetting("RX9", 6, "8-bit", "8-bit", "9-bit")
                .addSetting("CREN", 4, "enabled", "disabled", "enabled")
                .addSetting("ADDEN", 3, "disabled", "disabled", "enabled");
        Register txsta = new Register("TXSTA")
                .addSetting("CSRC", 7, "slave_mode", "slave_mode", "master_mode")
                .addSetting("TX9", 6, "8-bit", "8-bit", "9-bit")
                .addSetting("TXEN", 5, "enabled", "disabled", "enabled")
                .addSetting("SYNC", 4, "asynchronous", "asynchronous", "synchronous")
                .addSetting("BRGH", 2, "hi_speed", "lo_speed", "hi_speed");
        Register spbrgl = new Register("SPBRGL").addSetting("SPBRGL", 0, "0");
        Register spbrgh = new Register("SPBRGH").addSetting("SPBRGH", 0, "0");
        return new Module(moduleName, new ModuleData(Arrays.asList(baudcon, rcsta, txsta, spbrgl, spbrgh),
                Arrays.asList("RCI", "TXI")));
    }
}
