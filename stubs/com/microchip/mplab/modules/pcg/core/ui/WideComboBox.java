// Stand-in for the code-configurator host: its combo box, here a plain Swing combo box.
package com.microchip.mplab.modules.pcg.core.ui;

import javax.swing.JComboBox;

public class WideComboBox extends JComboBox<Object> {
}
