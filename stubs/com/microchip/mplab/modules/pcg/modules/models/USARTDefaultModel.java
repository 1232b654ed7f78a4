// Stand-in for the code-configurator host: the data model of a USART mode.
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

public class USARTDefaultModel extends ModuleConfigurationModel {

    public static final int DEFAULT_BUFFER_SIZE = 8;

    private final String instanceNumber;
    private boolean useStdio;
    private int receiveBufferSize = DEFAULT_BUFFER_SIZE;
    private int transmitBufferSize = DEFAULT_BUFFER_SIZE;

    /**
     * The instance number is the one in the module's pin names, "1" for TX1 and RX1.
     */
    public USARTDefaultModel(String name, String instanceNumber) {
        super(name);
        this.instanceNumber = instanceNumber;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public boolean getUseStdio() {
        return useStdio;
    }

    public void setUseStdio(boolean useStdio) {
        this.useStdio = useStdio;
    }

    public String getReceiveBufferSize() {
        return Integer.toString(receiveBufferSize);
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    public String getTransmitBufferSize() {
        return Integer.toString(transmitBufferSize);
    }

    public void setTransmitBufferSize(int size) {
        transmitBufferSize = size;
    }

    public void resetBuffers() {
        receiveBufferSize = DEFAULT_BUFFER_SIZE;
        transmitBufferSize = DEFAULT_BUFFER_SIZE;
    }
}
