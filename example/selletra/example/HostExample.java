/*
 * Runs one EUSART1 mode by hand. main reads the clock in Hz and the output folder from its
 * arguments. start then runs on the Swing event thread: it gives the host its clock and the TX1
 * and RX1 pins before the mode is built, so that enableMode can take them. The mode's viewer sits
 * above a Generate button; each press writes the files for every mode on the host's generate list,
 * then prints the host's alerts. Closing the window runs the mode's cleanUp before the frame goes.
 */
package selletra.example;

import com.microchip.mplab.modules.pcg.core.DeviceData;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;

import selletra.UsartV1AsynchronousMode;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the host's part for one EUSART: sets the stand-in host up, loads the mode for EUSART1 and
 * shows its panel with a Generate button. Arguments: the clock in Hz (16 MHz when none is given)
 * and the folder to generate into ("generated" when none is given).
 */
public class HostExample {

    public static void main(String[] args) {
        // A first argument that is not a whole number makes Long.parseLong throw, which ends main
        // before any window opens.
        long clock = args.length > 0 ? Long.parseLong(args[0]) : 16000000L;
        File folder = new File(args.length > 1 ? args[1] : "generated");
        // Swing components are built on the event dispatch thread, hence invokeLater.
        SwingUtilities.invokeLater(() -> start(clock, folder));
    }

    private static void start(long clock, File folder) {
        PCGManager manager = PCGManager.getManager();
        manager.setClockFrequency(clock);
        manager.addPin("TX1");
        manager.addPin("RX1");

        Module module = DeviceData.eusart("EUSART1");
        UsartV1AsynchronousMode mode = new UsartV1AsynchronousMode(module);
        // Same order as the test's load helper: enableMode first, then additionalActions, and only
        // then are the alerts worth printing.
        mode.enableMode();
        mode.additionalActions();
        printAlerts(manager);

        JFrame frame = new JFrame(mode.getConfigurationDescription() + " - " + mode.getModeName());
        JButton generate = new JButton("Generate");
        generate.addActionListener(e -> {
            // An empty list is only reported; generation still runs right after.
            if (manager.getGenerateList().isEmpty()) {
                System.out.println("Nothing to generate: no setting changed since the last generation");
            }
            try {
                for (File file : manager.generate(folder)) {
                    System.out.println("Wrote " + file);
                }
            } catch (IOException ex) {
                System.out.println("Generation failed: " + ex.getMessage());
            }
            printAlerts(manager);
        });
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                mode.cleanUp();
                frame.dispose();
            }
        });
        // By default a JFrame hides itself on close, so DO_NOTHING_ON_CLOSE leaves closing to the
        // listener above, which calls cleanUp before dispose.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.add(mode.getViewer(), BorderLayout.CENTER);
        frame.add(generate, BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);
    }

    private static void printAlerts(PCGManager manager) {
        for (String alert : manager.getAlerts()) {
            System.out.println("Alert: " + alert);
        }
    }
}
