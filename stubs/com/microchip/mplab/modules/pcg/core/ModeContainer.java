// Stand-in for the code-configurator host: the panel the host shows for a mode. The host's
// initializer bar stands above the mode's own panel, getIt().
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModeContainer extends JPanel {

    /**
     * While set, fireViewerEvent sends nothing.
     */
    protected boolean stopFire = false;

    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = Collections.emptyList();
    private final JPanel bar = new JPanel();
    private final JPanel it = new JPanel();
    private final JComboBox<String> initializerBox = new JComboBox<>();
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(16);

    public ModeContainer() {
        JButton addButton = new JButton("Add");
        JButton removeButton = new JButton("Remove");
        initializerBox.setName("initializers");
        nameField.setName("initializerName");
        commentField.setName("initializerComment");
        initializerBox.addActionListener(e -> {
            if (initializerBox.getSelectedIndex() >= 0) {
                fireViewerEvent("action", "initializerChanged", initializerBox.getSelectedIndex());
            }
        });
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            setSelectedInitializer(initializerBox.getSelectedIndex());
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
        bar.add(new JLabel("Initializer:"));
        bar.add(initializerBox);
        bar.add(addButton);
        bar.add(removeButton);
        bar.add(new JLabel("Name:"));
        bar.add(nameField);
        bar.add(new JLabel("Comment:"));
        bar.add(commentField);
    }

    /**
     * The mode's own panel.
     */
    public JPanel getIt() {
        return it;
    }

    /**
     * Lays the initializer bar out above the mode's own panel.
     */
    public void relayout() {
        removeAll();
        setLayout(new BorderLayout());
        add(bar, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        revalidate();
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
        setSelectedInitializer(0);
    }

    /**
     * Shows the initializers' names, and the name and comment of the one selected, without
     * sending an event.
     */
    public void setSelectedInitializer(int index) {
        boolean wasStopped = stopFire;
        stopFire = true;
        DefaultComboBoxModel<String> names = new DefaultComboBoxModel<>();
        for (Initializer initializer : initializers) {
            names.addElement(initializer.getName());
        }
        initializerBox.setModel(names);
        if (index >= 0 && index < initializers.size()) {
            initializerBox.setSelectedIndex(index);
            nameField.setText(initializers.get(index).getName());
            commentField.setText(initializers.get(index).getComment());
        }
        stopFire = wasStopped;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    public void fireViewerEvent(String type, String property, Object value) {
        if (stopFire) {
            return;
        }
        ViewerEvent event = new ViewerEvent(this, type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners)) {
            listener.viewerChanged(event);
        }
    }

    protected void cleanUp() {
        listeners.clear();
        initializers = Collections.emptyList();
    }
}
