// Stand-in for the code-configurator host: receives the events of a mode's panel.
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener {

    void viewerChanged(ViewerEvent ve);
}
