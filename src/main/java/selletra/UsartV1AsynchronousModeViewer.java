/*
 * Swing panel for editing a USART's asynchronous-mode settings: check boxes and combo boxes tied
 * to keys such as SPEN, TXEN, CREN, TX9, RX9, WUE, ABDEN, ADDEN and SCKP, plus baud rate,
 * interrupt, STDIO and software buffer sizes. Values flow two ways:
 * displayCurrentInitializerSettings and the set methods push values into the controls, and each
 * control's listener turns a user change into a fireViewerEvent("setting", key, value) call. Check
 * boxes report through action listeners, which Swing fires on user clicks but not on setSelected.
 * Combo boxes report through item listeners, which also fire when code changes the selection.
 * oldbaudRate is the shared fallback that both baud-rate checks restore when the entry is not a
 * positive whole number.
 */
package selletra;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * fireViewerEvent, stopFire, relayout, setInitializers, setSelectedInitializer, cleanUp and getIt
 * are used here but defined in ModeContainer.
 */
public class UsartV1AsynchronousModeViewer extends ModeContainer {

    /**
     * Baud rate last passed to displayCurrentInitializerSettings. Both baud checks restore it on
     * rejected input, and it stays null until that method first runs.
     */
    String oldbaudRate;
    /**
     * Transmit buffer size last passed to setTransmitBufferSize; it is written only there.
     */
    String transmitSize;
    /**
     * Receive buffer size last passed to setReceiveBufferSize; it is written only there.
     */
    String receiveSize;

    /**
     * Builds the controls before anything else, because every later step in this constructor
     * dereferences fields that initComponents creates.
     */
    public UsartV1AsynchronousModeViewer(List<Initializer> initList) {
        initComponents();
        super.relayout();
        super.setInitializers(initList);
        
        // If the key is missing the lookup yields null, and AWT treats a null background as
        // "inherit from the parent".
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        setBackground(color);
        // The settings panel is its own opaque JPanel, so it needs the color set separately or it
        // keeps the default panel color.
        settings.setBackground(color);
        ((JComponent) baudRateInput.getEditor().getEditorComponent()).setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                // Assumes the combo's editor component is a JTextField; any other editor type
                // would throw ClassCastException here.
                JTextField tf = (JTextField) jc;
                String newBaudRate = tf.getText();
                try {
                    // Parses as a long so large rates fit. For example, "115200" passes, "0" and
                    // "-5" fall to the else branch, and "abc", "96.5", an empty field or a value
                    // past Long.MAX_VALUE throw NumberFormatException.
                    long baudRate = Long.parseLong(newBaudRate);
                    if (baudRate > 0) {
                        // Sends the raw text rather than the parsed number, so "09600" goes out as
                        // "09600" even though it parses to 9600.
                        fireViewerEvent("setting", "baudrateString", newBaudRate);
                    } else
                        tf.setText(oldbaudRate);

                } catch (NumberFormatException e) {
                    // Rejected text is replaced with the last displayed rate; oldbaudRate itself
                    // is not changed here.
                    tf.setText(oldbaudRate);
                }
                // Always returns true so focus is never trapped in the field; bad input is
                // corrected rather than blocked.
                return true;
            }
        });
    }

    /**
     * Pushes one initializer's stored values into the controls. Each string is compared with
     * equals on the parameter itself, so a null argument throws NullPointerException. Any value
     * other than the exact match falls to the "off" state.
     */
    public void displayCurrentInitializerSettings(int selectedInitializerIndex, String spen, String txen, String clockPolarity, String cren, String tx9, String rx9, String wue, String abden, String adden, String baudrate, String error, boolean errorState) {
        // Selects the initializer first, so later events apply to the initializer now on display.
        super.setSelectedInitializer(selectedInitializerIndex);
        // Only the exact text "enabled" checks the box. "Enabled" or "on" leave it unchecked.
        // setSelected fires no action event, so nothing is sent back.
        if (spen.equals("enabled")) {
            usartEnable.setSelected(true);
        } else {
            usartEnable.setSelected(false);
        }

        if (txen.equals("enabled")) {
            txEnable.setSelected(true);
        } else {
            txEnable.setSelected(false);
        }

        // Only the exact inverted key shows "Inverted"; any other value, including
        // "async_noninverted_sync_fallingedge", shows "Non-Inverted". If the selection actually
        // changes, the item listener runs and sends SCKP back.
        if (clockPolarity.equals("async_inverted_sync_risingedge")) {
            clockPolarityBox.setSelectedItem("Inverted");
        } else {
            clockPolarityBox.setSelectedItem("Non-Inverted");
        }

        if (cren.equals("enabled")) {
            crenEnable.setSelected(true);
        } else {
            crenEnable.setSelected(false);
        }

        // "9-bit" shows "9"; anything else shows "8". A change in selection makes the item
        // listener send TX9.
        if (tx9.equals("9-bit")) {
            transmissionBitsBox.setSelectedItem("9");
        } else {
            transmissionBitsBox.setSelectedItem("8");
        }

        // Same mapping as transmit bits, but for RX9 on the reception box.
        if (rx9.equals("9-bit")) {
            receptionBitsBox.setSelectedItem("9");
        } else {
            receptionBitsBox.setSelectedItem("8");
        }

        if (wue.equals("enabled")) {
            wakeUpEnable.setSelected(true);
        } else {
            wakeUpEnable.setSelected(false);
        }

        if (abden.equals("enabled")) {
            abDetectEnable.setSelected(true);
        } else {
            abDetectEnable.setSelected(false);
        }

        if (adden.equals("enabled")) {
            addressDetectEnable.setSelected(true);
        } else {
            addressDetectEnable.setSelected(false);
        }

        // The editable combo accepts a rate outside its list. If the selection changes, the item
        // listener validates it against the previous oldbaudRate, because the next line has not
        // yet run.
        baudRateInput.setSelectedItem(baudrate);
        oldbaudRate = baudrate;

        // For example, error "0.16" shows as "Error: 0.16 % ".
        errorField.setText("Error: " + error + " % ");

        // A true errorState adds the warning icon; false removes any icon left from an earlier
        // call.
        if (errorState) {
            errorField.setIcon(PCGIconProvider.WARNING_ICON);
        } else {
            errorField.setIcon(null);
        }
    }

    /**
     * Runs the inherited cleanup first, then drops the child components so the panel holds no
     * controls afterward.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        super.removeAll();
        removeAll();
    }

    /**
     * Checks or unchecks the interrupt check box based on the param.
     * Does not cause a viewer event to fire
     * used to reflect settings change made from Initializer
     *
     * @param state
     */
    void setUsartInterrupt(boolean state) {
        // stopFire is raised only for the setSelected call and lowered right after, so later user
        // clicks are unaffected.
        stopFire = true;
        interruptEnabled.setSelected(state);
        stopFire = false;
    }

    /**
     * Enables or disables the STDIO checkbox
     *
     * @param state
     */
    void enableUseStdio(boolean state) {
        // Changes only whether the box accepts clicks; its checked state stays as it is.
        useStdio.setEnabled(state);
    }

    /**
     * Checks or unchecks the use STDIO check box based on the param.
     * Does not cause a viewer event to fire
     * used to reflect settings change made from Initializer
     *
     * @param state
     */
    void setUseStdio(boolean state) {
        stopFire = true;
        useStdio.setSelected(state);
        stopFire = false;
    }

    /**
     * Selects the receive buffer size in the appropriate combo box
     *
     * @param size
     */
    void setReceiveBufferSize(String size) {
        // Keeps the requested size even if it is not one of the listed choices; the editable combo
        // still shows it.
        receiveSize = size;
        // If this changes the selection, the item listener fires an inputBuffer event with the new
        // size.
        rxBufferSize.setSelectedItem(receiveSize);
    }

    /**
     * Selects the transmit buffer size in the appropriate combo box
     *
     * @param size
     */
    void setTransmitBufferSize(String size) {
        transmitSize = size;
        // If this changes the selection, the item listener fires an outputBuffer event.
        txBufferSize.setSelectedItem(transmitSize);
    }

    /**
     * Enables or disables the receive and transmit buffer size fields
     *
     * @param state
     */
    public void enableBufferFields(boolean state) {
        // Toggles both sizes together; the two methods below toggle one side each.
        rxBufferSize.setEnabled(state);
        txBufferSize.setEnabled(state);
    }

    /**
     * Enables or disables the receive buffer size field
     *
     * @param state
     */
    public void enableRxBufferField(boolean state) {
        rxBufferSize.setEnabled(state);
    }

    /**
     * Enables or disables the transmit buffer size field
     *
     * @param state
     */
    public void enableTxBufferField(boolean state) {
        txBufferSize.setEnabled(state);
    }

    // This method is called from within the constructor to initialize the form.
    // WARNING: Do NOT modify this code. The content of this method is always
    // regenerated by the Form Editor.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All controls are created before any of them is configured, because the layout calls
        // below refer to every field.
        settings = new JPanel();
        transmissionBitsLabel = new JLabel();
        clockLabel = new JLabel();
        baudRateLabel = new JLabel();
        errorField = new JLabel();
        usartEnable = new JCheckBox();
        txEnable = new JCheckBox();
        abDetectEnable = new JCheckBox();
        addressDetectEnable = new JCheckBox();
        baudRateInput = new WideComboBox();
        crenEnable = new JCheckBox();
        receptionBitsLabel = new JLabel();
        wakeUpEnable = new JCheckBox();
        clockPolarityBox = new JComboBox<>();
        transmissionBitsBox = new JComboBox<>();
        receptionBitsBox = new JComboBox<>();
        interruptEnabled = new JCheckBox();
        useStdio = new JCheckBox();
        rxBufferSizeLabel = new JLabel();
        txBufferSizeLabel = new JLabel();
        rxBytesLabel = new JLabel();
        txBytesLabel = new JLabel();
        rxBufferSize = new JComboBox<>();
        txBufferSize = new JComboBox<>();

        setAutoscrolls(true);
        // A null maximum size lets Swing compute it from the layout instead of using a fixed cap.
        setMaximumSize(null);

        // The matte border has a zero-width top edge, so only the left, bottom and right sides are
        // drawn.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.BLACK));
        // Caps the settings panel at 370 by 376 pixels.
        settings.setMaximumSize(new Dimension(370, 376));

        transmissionBitsLabel.setText("Transmission Bits:");

        clockLabel.setText("Clock Polarity:");

        baudRateLabel.setText("Baud Rate:");

        errorField.setText("Error:");

        usartEnable.setText("Enable USART");
        usartEnable.setBorder(null);
        // LEADING places the text before the box in a left-to-right layout.
        usartEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        // An action listener fires only on user clicks, not on setSelected, so display updates do
        // not send SPEN back.
        usartEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                usartEnableActionPerformed(evt);
            }
        });

        txEnable.setText("Enable Transmit");
        txEnable.setBorder(null);
        txEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        txEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txEnableActionPerformed(evt);
            }
        });

        abDetectEnable.setText("Auto-Baud Detection");
        abDetectEnable.setBorder(null);
        abDetectEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        abDetectEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abDetectEnableActionPerformed(evt);
            }
        });

        addressDetectEnable.setText("Enable Address Detect");
        addressDetectEnable.setBorder(null);
        addressDetectEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        addressDetectEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addressDetectEnableActionPerformed(evt);
            }
        });

        // Editable, so users can type any rate; the verifier and the item listener both check the
        // input.
        baudRateInput.setEditable(true);
        // Values in the list are strings, which is why the item listener can cast the selected
        // item to String.
        baudRateInput.setModel(new DefaultComboBoxModel<>(new String[] { "300", "1200", "2400", "9600", "10417", "19200", "57600", "115200" }));
        // Sizes the combo's width to fit a six-digit value such as 115200.
        baudRateInput.setPrototypeDisplayValue(115200);
        // The item listener fires for both DESELECTED and SELECTED; the handler acts only on
        // SELECTED.
        baudRateInput.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                baudRateInputItemStateChanged(evt);
            }
        });

        crenEnable.setText("Enable Continous Receive");
        crenEnable.setBorder(null);
        crenEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        crenEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                crenEnableActionPerformed(evt);
            }
        });

        receptionBitsLabel.setText("Reception Bits:");

        wakeUpEnable.setText("Enable Wake-up");
        wakeUpEnable.setBorder(null);
        wakeUpEnable.setHorizontalTextPosition(SwingConstants.LEADING);
        wakeUpEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                wakeUpEnableActionPerformed(evt);
            }
        });

        // Display labels only. The handler maps them to SCKP keys, and
        // displayCurrentInitializerSettings maps them back.
        clockPolarityBox.setModel(new DefaultComboBoxModel<>(new String[] { "Non-Inverted", "Inverted" }));
        clockPolarityBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                clockPolarityBoxItemStateChanged(evt);
            }
        });

        // "8" and "9" are the only choices, so the handler's contains("8") test cleanly tells them
        // apart.
        transmissionBitsBox.setModel(new DefaultComboBoxModel<>(new String[] { "8", "9" }));
        transmissionBitsBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                transmissionBitsBoxItemStateChanged(evt);
            }
        });

        receptionBitsBox.setModel(new DefaultComboBoxModel<>(new String[] { "8", "9" }));
        receptionBitsBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                receptionBitsBoxItemStateChanged(evt);
            }
        });

        // Lays out the settings panel as two columns: check boxes on the left, and labeled combos
        // plus cren on the right.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // The 54-pixel gap separates the columns. Baud rate and transmission bits share a label
        // column, while reception bits and clock polarity use a separate label-plus-18-pixel
        // group.
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(addressDetectEnable)
                            .addComponent(abDetectEnable)
                            .addComponent(txEnable)
                            .addComponent(usartEnable)))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(wakeUpEnable)))
                .addGap(54, 54, 54)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(crenEnable)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(clockLabel)
                                    .addComponent(transmissionBitsLabel)
                                    .addComponent(baudRateLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(settingsLayout.createSequentialGroup()
                                        .addComponent(baudRateInput, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(errorField))
                                    .addComponent(transmissionBitsBox, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addComponent(receptionBitsLabel)
                                .addGap(18, 18, 18)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(clockPolarityBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(receptionBitsBox, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))))
                        .addContainerGap(74, Short.MAX_VALUE))))
        );
        // Each row pairs a left check box with a right setting on a shared baseline: SPEN with
        // baud rate and error, TXEN with transmission bits, reception bits with wake-up, clock
        // polarity with auto-baud, and address detect with continuous receive.
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usartEnable)
                    .addComponent(baudRateLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(baudRateInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(errorField))
                .addGap(7, 7, 7)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(txEnable)
                    .addComponent(transmissionBitsLabel)
                    .addComponent(transmissionBitsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(receptionBitsLabel)
                    .addComponent(receptionBitsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(wakeUpEnable))
                .addGap(5, 5, 5)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clockLabel)
                    .addComponent(abDetectEnable)
                    .addComponent(clockPolarityBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addressDetectEnable)
                    .addComponent(crenEnable))
                .addGap(10, 10, 10))
        );

        // This label says EUSART although the other controls say USART.
        interruptEnabled.setText("Enable EUSART Interrupts");
        interruptEnabled.setBorder(null);
        // LEFT keeps this box's text on the left whatever the component orientation.
        interruptEnabled.setHorizontalTextPosition(SwingConstants.LEFT);
        interruptEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnabledActionPerformed(evt);
            }
        });

        useStdio.setText("Redirect STDIO to USART");
        useStdio.setToolTipText("Include STDIO library in the USART driver");
        useStdio.setBorder(null);
        // Not focusable, so clicking it does not pull focus away from the baud editor and run its
        // verifier.
        useStdio.setFocusable(false);
        useStdio.setHorizontalTextPosition(SwingConstants.LEADING);
        useStdio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                useStdioActionPerformed(evt);
            }
        });

        rxBufferSizeLabel.setText("Software Receive Buffer Size:");

        txBufferSizeLabel.setText("Software Transmit Buffer Size:");

        rxBytesLabel.setText("Bytes");

        txBytesLabel.setText("Bytes");

        // Editable, so sizes outside 8 to 64 can be typed; no parsing or range check is done on
        // them here.
        rxBufferSize.setEditable(true);
        rxBufferSize.setModel(new DefaultComboBoxModel<>(new String[] { "8", "16", "32", "64" }));
        // Null sizes hand sizing back to the look-and-feel, and the layout then fixes the width.
        rxBufferSize.setMinimumSize(null);
        rxBufferSize.setPreferredSize(null);
        rxBufferSize.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                rxBufferSizeItemStateChanged(evt);
            }
        });

        // Same choices and editability as the receive box.
        txBufferSize.setEditable(true);
        txBufferSize.setModel(new DefaultComboBoxModel<>(new String[] { "8", "16", "32", "64" }));
        txBufferSize.setMaximumSize(null);
        txBufferSize.setMinimumSize(null);
        txBufferSize.setPreferredSize(null);
        txBufferSize.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                txBufferSizeItemStateChanged(evt);
            }
        });

        // The layout is installed on the container returned by getIt(), not on this object
        // directly.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        // txBufferSize has min and preferred 0 and max unbounded inside a non-resizable parallel
        // group, so it stretches to the group's width, which rxBufferSize fixes at 50. Both boxes
        // end up 50 pixels wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(interruptEnabled)
                        .addGap(39, 39, 39)
                        .addComponent(useStdio))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(rxBufferSizeLabel)
                            .addComponent(txBufferSizeLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(rxBufferSize, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txBufferSize, 0, 0, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(rxBytesLabel)
                            .addComponent(txBytesLabel))))
                .addContainerGap(146, Short.MAX_VALUE))
        );
        // The transmit row is placed above the receive row, the opposite of the label order in the
        // horizontal group.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(interruptEnabled)
                    .addComponent(useStdio))
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(txBufferSizeLabel)
                    .addComponent(txBufferSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txBytesLabel))
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(rxBufferSizeLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(rxBufferSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(rxBytesLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void interruptEnabledActionPerformed(ActionEvent evt) {//GEN-FIRST:event_interruptEnabledActionPerformed

        // Sends the string "enabled" or "disabled", matching the format of the register-style
        // keys.
        fireViewerEvent("setting", "interrupt", interruptEnabled.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_interruptEnabledActionPerformed

    private void useStdioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_useStdioActionPerformed

        // Sends a Boolean rather than the "enabled"/"disabled" strings the other check boxes use.
        fireViewerEvent("setting", "stdio", useStdio.isSelected());
    }//GEN-LAST:event_useStdioActionPerformed

    private void rxBufferSizeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rxBufferSizeItemStateChanged
        
        // Acting only on SELECTED avoids a second event for the deselected old item.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // Sends the selected item as is, which may be any typed string, for example "100".
            fireViewerEvent("setting", "inputBuffer", rxBufferSize.getSelectedItem());
        }
    }//GEN-LAST:event_rxBufferSizeItemStateChanged

    private void txBufferSizeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_txBufferSizeItemStateChanged
       
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // Same as the receive handler but for outputBuffer; typed values are passed on
            // unchecked.
            fireViewerEvent("setting", "outputBuffer", txBufferSize.getSelectedItem());
        }
    }//GEN-LAST:event_txBufferSizeItemStateChanged

    private void crenEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_crenEnableActionPerformed
        
        // Continuous receive is reported under CREN.
        fireViewerEvent("setting", "CREN", crenEnable.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_crenEnableActionPerformed

    /**
     * Validates a newly selected or typed baud rate with the same rule as the input verifier: only
     * a positive value that fits in a long is sent.
     */
    private void baudRateInputItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_baudRateInputItemStateChanged

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // The cast holds because the list items are strings and an editable combo's typed
            // entry is a string.
            String newBaudRate = (String) baudRateInput.getSelectedItem();
            try {
                long baudRate = Long.parseLong(newBaudRate);
                if (baudRate > 0) {
                    // For example, choosing "19200" sends "19200" unchanged.
                    fireViewerEvent("setting", "baudrateString", newBaudRate);
                } else
                    baudRateInput.setSelectedItem(oldbaudRate);

            } catch (NumberFormatException e) {
                // Restoring the old rate is itself a selection change, so this handler runs again
                // with that value and, if it is valid, sends it.
                baudRateInput.setSelectedItem(oldbaudRate);
            }
        }
    }//GEN-LAST:event_baudRateInputItemStateChanged

    private void wakeUpEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_wakeUpEnableActionPerformed
        
        // Wake-up is reported under WUE.
        fireViewerEvent("setting", "WUE", wakeUpEnable.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_wakeUpEnableActionPerformed

    private void addressDetectEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addressDetectEnableActionPerformed
        
        // Address detect is reported under ADDEN.
        fireViewerEvent("setting", "ADDEN", addressDetectEnable.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_addressDetectEnableActionPerformed

    private void abDetectEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_abDetectEnableActionPerformed
        
        // Auto-baud detection is reported under ABDEN.
        fireViewerEvent("setting", "ABDEN", abDetectEnable.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_abDetectEnableActionPerformed

    private void txEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txEnableActionPerformed
        
        // Transmit enable is reported under TXEN.
        fireViewerEvent("setting", "TXEN", txEnable.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_txEnableActionPerformed

    private void usartEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_usartEnableActionPerformed
        
        // USART enable is reported under SPEN.
        fireViewerEvent("setting", "SPEN", usartEnable.isSelected() ? "enabled" : "disabled");
    }//GEN-LAST:event_usartEnableActionPerformed

    /**
     * Turns the shown polarity label back into the SCKP key that displayCurrentInitializerSettings
     * reads.
     */
    private void clockPolarityBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_clockPolarityBoxItemStateChanged
        
        if (evt.getStateChange() == ItemEvent.SELECTED) 
        {
            Object state;
            
            // "Inverted" does not contain "Non-Inverted", so the test tells the two labels apart.
            // Selecting "Inverted" yields async_inverted_sync_risingedge.
            if(clockPolarityBox.getSelectedItem().toString().contains("Non-Inverted"))
                state = "async_noninverted_sync_fallingedge";
            else
                state = "async_inverted_sync_risingedge";
            
            fireViewerEvent("setting", "SCKP", state);
        }
    }//GEN-LAST:event_clockPolarityBoxItemStateChanged

    /**
     * Maps "8" to "8-bit" and anything else to "9-bit" for TX9.
     */
    private void transmissionBitsBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_transmissionBitsBoxItemStateChanged
        
        if (evt.getStateChange() == ItemEvent.SELECTED) 
        {
            Object state;
            
            // Only "8" contains "8" among the listed choices, so "9" falls to the 9-bit branch.
            if(transmissionBitsBox.getSelectedItem().toString().contains("8"))
                state = "8-bit";
            else
                state = "9-bit";
            
            fireViewerEvent("setting", "TX9", state);
        }
    }//GEN-LAST:event_transmissionBitsBoxItemStateChanged

    /**
     * Mirror of the transmission handler, sending RX9 instead.
     */
    private void receptionBitsBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_receptionBitsBoxItemStateChanged
        
        if (evt.getStateChange() == ItemEvent.SELECTED) 
        {
            Object state;
            
            // Same contains("8") test as transmission bits; "9" yields "9-bit".
            if(receptionBitsBox.getSelectedItem().toString().contains("8"))
                state = "8-bit";
            else
                state = "9-bit";
            
            fireViewerEvent("setting", "RX9", state);
        }
    }//GEN-LAST:event_receptionBitsBoxItemStateChanged
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox abDetectEnable;
    private JCheckBox addressDetectEnable;
    /**
     * The only combo of this custom type; its editor carries the verifier installed in the
     * constructor.
     */
    private WideComboBox baudRateInput;
    private JLabel clockLabel;
    /**
     * Declared raw although created as JComboBox<>, so getSelectedItem returns Object, and the
     * handlers call toString on it.
     */
    private JComboBox clockPolarityBox;
    private JCheckBox crenEnable;
    /**
     * A label, not an input. It shows the baud error text and an optional warning icon.
     */
    private JLabel errorField;
    private JCheckBox interruptEnabled;
    private JLabel transmissionBitsLabel;
    private JLabel receptionBitsLabel;
    private JLabel baudRateLabel;
    private JLabel rxBufferSizeLabel;
    private JLabel txBufferSizeLabel;
    private JLabel rxBytesLabel;
    private JLabel txBytesLabel;
    private JComboBox receptionBitsBox;
    private JComboBox rxBufferSize;
    /**
     * Inner bordered panel that holds the register check boxes and combos; the remaining controls
     * sit below it in the outer layout.
     */
    private JPanel settings;
    private JComboBox transmissionBitsBox;
    private JComboBox txBufferSize;
    private JCheckBox txEnable;
    private JCheckBox usartEnable;
    private JCheckBox useStdio;
    private JCheckBox wakeUpEnable;
    // End of variables declaration//GEN-END:variables
}
