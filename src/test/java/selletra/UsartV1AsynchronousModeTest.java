/*
 * Tests the EUSART asynchronous mode by driving its viewer as a user would. Helpers walk the Swing
 * component tree to find buttons, combo boxes and named text fields, then click them or type text
 * and press Enter. Each test then reads the selected initializer's register options, the panel,
 * and the host's pins, properties, alerts and generate list. Every test starts on a fresh host
 * with a 16 MHz clock and the pins TX1 and RX1, so EUSART1 can take both pins while EUSART2 finds
 * only the pins a test adds. Modes load with enableMode then additionalActions, except in the
 * reload tests, where reloadConfiguration comes before enableMode.
 */
package selletra;

import com.microchip.mplab.modules.pcg.core.DeviceData;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One test a job of ../shared/JOBS.md, through the mode as the stand-in host joins it, then the
 * rules the jobs rest on.
 */
class UsartV1AsynchronousModeTest {

    // The panel's combo boxes, in the order of the viewer's component tree
    private static final int BAUD = 1, TX_BITS = 2, POLARITY = 3, RX_BITS = 4, RX_BUFFER = 5, TX_BUFFER = 6;

    /**
     * Set anew in every test by startHost, since reset replaces the host object that getManager
     * returns.
     */
    private PCGManager host;
    private Pin tx1;
    private Pin rx1;

    @BeforeEach
    void startHost() {
        // reset comes first so that no clock listener, pin holder, property or alert from an
        // earlier test remains; the pins are added before any mode loads.
        PCGManager.reset();
        host = PCGManager.getManager();
        host.setClockFrequency(16000000L);
        tx1 = host.addPin("TX1");
        rx1 = host.addPin("RX1");
    }

    /**
     * The order the host uses for a new mode: construct, enableMode, then additionalActions.
     */
    private static UsartV1AsynchronousMode load(String moduleName) {
        UsartV1AsynchronousMode mode = new UsartV1AsynchronousMode(DeviceData.eusart(moduleName));
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    /**
     * Walks the tree depth-first, parents before children, and a matching container is both
     * counted and searched. The result keeps the order in which components were added, and the
     * combo indices rest on that order.
     */
    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Returns the first match in that order; when nothing matches, the AssertionError naming the
     * type fails the test.
     */
    private static <T extends Component> T find(UsartV1AsynchronousMode mode, Class<T> type, Predicate<T> test) {
        for (T component : all(mode.getViewer(), type)) {
            if (test.test(component)) {
                return component;
            }
        }
        throw new AssertionError("no such " + type.getSimpleName());
    }

    private static AbstractButton button(UsartV1AsynchronousMode mode, String text) {
        return find(mode, AbstractButton.class, button -> text.equals(button.getText()));
    }

    /**
     * Index 0 is the initializer box in the host's bar, which the initializer bar test reads as
     * combo(mode, 0); the panel's own boxes follow from 1, as the constants above number them.
     */
    private static JComboBox<?> combo(UsartV1AsynchronousMode mode, int index) {
        return all(mode.getViewer(), JComboBox.class).get(index);
    }

    /**
     * Matched by component name, since an editable combo box's editor may also be a JTextField in
     * the tree.
     */
    private static JTextField field(UsartV1AsynchronousMode mode, String name) {
        return find(mode, JTextField.class, field -> name.equals(field.getName()));
    }

    private static JLabel errorLabel(UsartV1AsynchronousMode mode) {
        return find(mode, JLabel.class, label -> label.getText().startsWith("Error:"));
    }

    /** Types text into a field and presses Enter. */
    private static void enter(JTextField field, String text) {
        field.setText(text);
        // postActionEvent runs the field's action listeners as Enter would, so the code under test
        // sees the text only through them.
        field.postActionEvent();
    }

    /** Types text into an editable combo box and presses Enter. */
    private static void type(JComboBox<?> box, String text) {
        // The cast holds where the look and feel's editor component is a JTextField, as with the
        // standard Swing editors.
        enter((JTextField) box.getEditor().getEditorComponent(), text);
    }

    private static Initializer selected(UsartV1AsynchronousMode mode) {
        return mode.getDataModel().getSelectedInitializer();
    }

    /**
     * Option values in the order of the aliases, so one assertEquals checks a whole set of
     * registers.
     */
    private static List<String> options(Initializer init, String... aliases) {
        List<String> options = new ArrayList<>();
        for (String alias : aliases) {
            options.add(init.getOptionByAlias(alias));
        }
        return options;
    }

    @Test
    void enableModeMakesTheDefaultInitializerAndTakesThePins() {
        UsartV1AsynchronousMode mode = load("EUSART1");

        Initializer init = selected(mode);
        // At 16 MHz with BRG16 and BRGH set, the rate divides by 4. SPBRGH 1 and SPBRGL 160 give 1
        // × 256 + 160 = 416, and 16 000 000 / (4 × 417) ≈ 9592 baud, which is the -0.080 % checked
        // next.
        assertEquals(Arrays.asList("asynchronous", "160", "1", "hi_speed", "16bit_generator"),
                options(init, "SYNC", "SPBRGL", "SPBRGH", "BRGH", "BRG16"));
        assertEquals("9600", combo(mode, BAUD).getSelectedItem());
        assertEquals("Error: -0.080 % ", errorLabel(mode).getText());
        // No warning icon for an error this small.
        assertNull(errorLabel(mode).getIcon());
        assertTrue(button(mode, "Enable USART").isSelected());
        // EUSART1 now holds TX1, so the host will not give it to EUSART2.
        assertFalse(host.isPinAvailable("TX1", DeviceData.eusart("EUSART2")));
        assertEquals(Pin.INPUT, rx1.getDirection());
        assertTrue(rx1.isDigital() && !rx1.isWpuEnable() && tx1.isDigital());
        assertTrue(host.getAlerts().isEmpty());
        assertEquals("EUSART1", mode.getConfigurationDescription());
    }

    @Test
    void panelOptionsChangeTheSelectedInitializer() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        String[] aliases = {"SPEN", "TXEN", "CREN", "WUE", "ABDEN", "ADDEN", "SCKP", "TX9", "RX9"};
        List<String> before = options(selected(mode), aliases);
        // Takes the mode off the host's generate list, so the check below shows that the clicks
        // alone put it back.
        mode.codeGenerationSuccessful();

        // Each click flips one box, so every option read before reads the other way afterwards.
        for (String box : new String[] {"Enable USART", "Enable Transmit", "Enable Continous Receive",
                "Enable Wake-up", "Auto-Baud Detection", "Enable Address Detect"}) {
            button(mode, box).doClick();
        }
        assertTrue(host.getGenerateList().contains(mode));
        combo(mode, POLARITY).setSelectedItem("Inverted");
        combo(mode, TX_BITS).setSelectedItem("9");
        combo(mode, RX_BITS).setSelectedItem("9");

        assertEquals(Arrays.asList("enabled", "enabled", "enabled", "disabled", "disabled", "disabled",
                "async_noninverted_sync_fallingedge", "8-bit", "8-bit"), before);
        assertEquals(Arrays.asList("disabled", "disabled", "disabled", "enabled", "enabled", "enabled",
                "async_inverted_sync_risingedge", "9-bit", "9-bit"), options(selected(mode), aliases));
    }

    @Test
    void presetBaudRateSetsTheBaudRegisters() {
        UsartV1AsynchronousMode mode = load("EUSART1");

        // 115200 at 16 MHz: SPBRGL 34 with SPBRGH 0 gives 16 000 000 / (4 × 35) ≈ 114 286 baud,
        // 0.794 % low.
        combo(mode, BAUD).setSelectedItem("115200");

        assertEquals(Arrays.asList("115200", "34", "0", "hi_speed", "16bit_generator"),
                Arrays.asList(selected(mode).getAdditionalSettingOption("baudrateString"),
                        selected(mode).getOptionByAlias("SPBRGL"), selected(mode).getOptionByAlias("SPBRGH"),
                        selected(mode).getOptionByAlias("BRGH"), selected(mode).getOptionByAlias("BRG16")));
        assertEquals("Error: -0.794 % ", errorLabel(mode).getText());
    }

    @Test
    void clockChangeRecomputesEveryInitializer() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        // A second initializer, so the clock change below must reach both initializers, not only
        // the selected one.
        button(mode, "Add").doClick();
        mode.codeGenerationSuccessful();

        // At 20 MHz, 9600 baud takes 2 × 256 + 8 = 520, and 20 000 000 / (4 × 521) ≈ 9597 baud,
        // 0.032 % low.
        host.setClockFrequency(20000000L);

        for (Initializer init : mode.getDataModel().getInitializers()) {
            assertEquals(Arrays.asList("8", "2"), options(init, "SPBRGL", "SPBRGH"));
        }
        assertEquals("Error: -0.032 % ", errorLabel(mode).getText());
        assertTrue(host.getGenerateList().contains(mode));
    }

    @Test
    void interruptDriverRegistersSourcesAndChoosesTemplates() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        ModuleConfigurationModel model = mode.getDataModel();

        // Ticking registers both interrupt sources and enables the buffer boxes; the C template
        // then comes from the interrupt folder.
        button(mode, "Enable EUSART Interrupts").doClick();
        combo(mode, RX_BUFFER).setSelectedItem("32");
        assertTrue(model.usesInterrupt("RCI") && model.usesInterrupt("TXI"));
        assertTrue(combo(mode, RX_BUFFER).isEnabled() && combo(mode, TX_BUFFER).isEnabled());
        assertEquals("/selletra/templates/interrupt/template_c.c", mode.getCTemplate());

        // Unticking drops the interrupts and disables the buffer boxes. The RX buffer goes back to
        // 8 although 32 was chosen, and the templates come from the noninterrupt folder.
        button(mode, "Enable EUSART Interrupts").doClick();
        assertFalse(model.getUseInterrupt());
        assertFalse(combo(mode, RX_BUFFER).isEnabled());
        assertEquals("8", combo(mode, RX_BUFFER).getSelectedItem());
        assertEquals("/selletra/templates/noninterrupt/template_h.h", mode.getHTemplate());
    }

    @Test
    void bufferSizesTakeWholeNumbersAboveZero() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        button(mode, "Enable EUSART Interrupts").doClick();

        // Values typed and confirmed with Enter are kept even when they are not in the list; 0 and
        // a word are then refused and leave the last good values.
        type(combo(mode, RX_BUFFER), "100");
        type(combo(mode, TX_BUFFER), "16");

        type(combo(mode, RX_BUFFER), "0");
        type(combo(mode, TX_BUFFER), "sixteen");
        assertEquals("100", combo(mode, RX_BUFFER).getSelectedItem());
        assertEquals("16", combo(mode, TX_BUFFER).getSelectedItem());
    }

    @Test
    void stdioIsHeldByOneInstanceAtATime() {
        UsartV1AsynchronousMode first = load("EUSART1");
        UsartV1AsynchronousMode second = load("EUSART2");

        // The stdio property holds the owner's module name. The other instance's box is disabled,
        // while the owner's box stays enabled so it can let go.
        button(first, "Redirect STDIO to USART").doClick();
        assertEquals("EUSART1", host.getProperty("stdio"));
        assertFalse(button(second, "Redirect STDIO to USART").isEnabled());
        assertTrue(button(first, "Redirect STDIO to USART").isEnabled());

        button(first, "Redirect STDIO to USART").doClick();
        assertNull(host.getProperty("stdio"));
        assertTrue(button(second, "Redirect STDIO to USART").isEnabled());
    }

    @Test
    void stdioClaimedBeforeEnableAndReleasedByCleanUp() {
        UsartV1AsynchronousMode first = load("EUSART1");
        button(first, "Redirect STDIO to USART").doClick();

        // The second instance loads after the claim, so it must start with its box disabled and
        // unticked.
        UsartV1AsynchronousMode second = load("EUSART2");
        assertFalse(button(second, "Redirect STDIO to USART").isEnabled());
        assertFalse(button(second, "Redirect STDIO to USART").isSelected());

        // Only the owner's cleanUp runs, yet stdio is freed and the second instance's box is
        // enabled again.
        first.cleanUp();
        assertNull(host.getProperty("stdio"));
        assertTrue(button(second, "Redirect STDIO to USART").isEnabled());
    }

    @Test
    void initializerBarAddsSelectsRenamesCommentsAndRemoves() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        ModuleConfigurationModel model = mode.getDataModel();

        // Add creates InitializerNew and selects it, so the baud, name and comment set next apply
        // to it.
        button(mode, "Add").doClick();
        assertEquals("InitializerNew", selected(mode).getName());
        combo(mode, BAUD).setSelectedItem("19200");
        enter(field(mode, "initializerName"), "Fast");
        enter(field(mode, "initializerComment"), "for the host link");
        // The new name shows in the bar's initializer box, combo 0.
        assertEquals("Fast", combo(mode, 0).getSelectedItem());
        assertEquals("for the host link", selected(mode).getComment());

        // Selecting the default puts its own 9600 back into the panel.
        combo(mode, 0).setSelectedIndex(0);
        assertEquals("InitializerDefault", selected(mode).getName());
        assertEquals("9600", combo(mode, BAUD).getSelectedItem());

        // Remove deletes the selected initializer, here the default, and selects the one left.
        button(mode, "Remove").doClick();
        assertEquals(1, model.getInitializers().size());
        assertEquals("Fast", selected(mode).getName());
        assertEquals("19200", combo(mode, BAUD).getSelectedItem());
    }

    @Test
    void pinManagerBindsAndUnbindsThePins() {
        UsartV1AsynchronousMode mode = load("EUSART1");

        // Losing TX raises an alert prefixed with the module name.
        mode.pinDeallocated(tx1);
        assertEquals(Arrays.asList("EUSART1: The TX pin is not allocated to this module"),
                new ArrayList<>(host.getAlerts()));

        // A new Pin object with the same name: the mode sets up whatever pin it is given, and its
        // alert goes away.
        Pin moved = new Pin("TX1");
        mode.pinAllocated(moved);
        assertTrue(host.getAlerts().isEmpty());
        assertTrue(moved.isDigital());
    }

    @Test
    void pinTheHostCannotGiveIsReported() {
        // Only TX2 exists, so EUSART2 gets its TX pin and raises an alert for RX alone.
        host.addPin("TX2");

        UsartV1AsynchronousMode mode = load("EUSART2");
        assertEquals(Arrays.asList("EUSART2: The RX pin is not allocated to this module"),
                new ArrayList<>(host.getAlerts()));

        Pin rx = new Pin("RX2");
        // Once RX2 is allocated, the alert clears and the pin becomes an input.
        mode.pinAllocated(rx);
        assertTrue(host.getAlerts().isEmpty());
        assertEquals(Pin.INPUT, rx.getDirection());
    }

    @Test
    void saveAndReloadBringEverySettingBack() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        button(mode, "Enable EUSART Interrupts").doClick();
        type(combo(mode, TX_BUFFER), "64");
        button(mode, "Redirect STDIO to USART").doClick();
        button(mode, "Add").doClick();
        combo(mode, BAUD).setSelectedItem("57600");
        button(mode, "Enable Wake-up").doClick();
        // Saved after every change. cleanUp then frees stdio, so the reloaded instance can claim
        // it again.
        SaveConfigurationData saved = mode.getSaveConfiguration();
        mode.cleanUp();

        UsartV1AsynchronousMode reloaded = new UsartV1AsynchronousMode(DeviceData.eusart("EUSART1"));
        // reloadConfiguration runs before enableMode, so enableMode works on the saved data.
        reloaded.reloadConfiguration(new ReloadModuleData(saved));
        reloaded.enableMode();

        List<Initializer> inits = reloaded.getDataModel().getInitializers();
        assertEquals(2, inits.size());
        // 57600 at 16 MHz: SPBRGL 68 gives 16 000 000 / (4 × 69) ≈ 57 971 baud.
        assertEquals(Arrays.asList("InitializerNew", "57600", "enabled", "68"), Arrays.asList(inits.get(1).getName(),
                inits.get(1).getAdditionalSettingOption("baudrateString"), inits.get(1).getOptionByAlias("WUE"),
                inits.get(1).getOptionByAlias("SPBRGL")));
        assertTrue(reloaded.getDataModel().usesInterrupt("RCI") && reloaded.getDataModel().usesInterrupt("TXI"));
        assertEquals("64", combo(reloaded, TX_BUFFER).getSelectedItem());
        assertTrue(button(reloaded, "Redirect STDIO to USART").isSelected());
        assertEquals("EUSART1", host.getProperty("stdio"));
    }

    @Test
    void reloadWithSettingsMissingKeepsDefaultsAndForcesAsynchronous() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        selected(mode).setOptionByAlias("SYNC", "synchronous");
        // Built by hand from the initializers alone, so the interrupt, buffer and stdio settings
        // are absent; the one buffer size added, -4, is not above zero.
        SaveConfigurationData saved = new SaveConfigurationData(mode.getDataModel().getInitializers());
        saved.addSetting("inputBuffer", "-4");
        mode.cleanUp();

        UsartV1AsynchronousMode reloaded = new UsartV1AsynchronousMode(DeviceData.eusart("EUSART1"));
        reloaded.reloadConfiguration(new ReloadModuleData(saved));
        reloaded.enableMode();

        // A saved SYNC of synchronous comes back as asynchronous after the reload.
        assertEquals("asynchronous", selected(reloaded).getOptionByAlias("SYNC"));
        assertFalse(reloaded.getDataModel().getUseInterrupt());
        assertEquals(Arrays.asList("8", "8"), Arrays.asList(combo(reloaded, RX_BUFFER).getSelectedItem(),
                combo(reloaded, TX_BUFFER).getSelectedItem()));
        assertFalse(button(reloaded, "Redirect STDIO to USART").isSelected());
        assertTrue(host.getAlerts().isEmpty());
    }

    @Test
    void generatesTheDriverFromTheTemplates(@TempDir File folder) throws Exception {
        UsartV1AsynchronousMode mode = load("EUSART1");
        button(mode, "Enable EUSART Interrupts").doClick();
        type(combo(mode, RX_BUFFER), "16");
        button(mode, "Redirect STDIO to USART").doClick();

        // One mode on the list, so one .c file and one .h file.
        assertEquals(2, host.generate(folder).size());

        String c = new String(Files.readAllBytes(new File(folder, "eusart1.c").toPath()), StandardCharsets.UTF_8);
        String h = new String(Files.readAllBytes(new File(folder, "eusart1.h").toPath()), StandardCharsets.UTF_8);
        // 0xA0 and 0x01 are the default 160 and 1. The RX buffer is the typed 16, the TX buffer
        // keeps 8, and getch and putch come from the STDIO redirect.
        for (String expected : new String[] {"SPBRGL = 0xA0;", "SPBRGH = 0x01;", "BRGH hi_speed;", "BRG16 16bit_generator;",
                "#define EUSART1_RX_BUFFER_SIZE 16", "#define EUSART1_TX_BUFFER_SIZE 8", "void EUSART1_Receive_ISR(void)",
                "void EUSART1_Transmit_ISR(void)", "char getch(void)", "void putch(char txData)"}) {
            assertTrue(c.contains(expected), expected);
        }
        assertTrue(h.contains("void EUSART1_InitializerDefault(void);"));
        // A successful generation takes the mode off the list.
        assertFalse(host.getGenerateList().contains(mode));
    }

    @Test
    void cleanUpRemovesTheModule() {
        UsartV1AsynchronousMode mode = load("EUSART1");
        button(mode, "Enable EUSART Interrupts").doClick();
        button(mode, "Redirect STDIO to USART").doClick();
        UsartV1AsynchronousModeViewer viewer = (UsartV1AsynchronousModeViewer) mode.getViewer();

        // After cleanUp the pins are free for EUSART2, stdio and the interrupts are released, and
        // the viewer is emptied.
        mode.cleanUp();

        assertTrue(host.isPinAvailable("TX1", DeviceData.eusart("EUSART2")));
        assertTrue(host.isPinAvailable("RX1", DeviceData.eusart("EUSART2")));
        assertNull(host.getProperty("stdio"));
        assertFalse(mode.getDataModel().getUseInterrupt());
        assertFalse(host.getGenerateList().contains(mode));
        assertEquals(0, viewer.getComponentCount());
        // No assertion follows: the test fails only if a clock change after cleanUp throws.
        host.setClockFrequency(20000000L);
    }

    /**
     * Each row gives the typed baud, then the expected BRG16, BRGH, SPBRGH, SPBRGL, error in
     * percent and whether the warning icon shows. 50 baud is exact: 78 × 256 + 31 = 19 999, and
     * with BRGH low, 16 000 000 / (16 × 20 000) = 50. 1 500 000 baud takes divisor 2: 16 000 000 /
     * (4 × 3) ≈ 1 333 333, which is 11.111 % low and shows the icon.
     */
    @ParameterizedTest
    @CsvSource({
        "62994, 8bit_generator, lo_speed, 0, 3, 0.784, false",
        "38648, 8bit_generator, hi_speed, 0, 25, 0.482, false",
        "348128, 8bit_generator, hi_speed, 0, 2, 4.250, true",
        "50, 16bit_generator, lo_speed, 78, 31, 0.000, false",
        "1500000, 16bit_generator, hi_speed, 0, 2, -11.111, true",
        "1, 16bit_generator, hi_speed, 255, 255, 0.000, false"})
    void typedBaudRateTakesTheDivisorWithTheLeastError(String baud, String brg16, String brgh, String high, String low,
            String error, boolean warning) {
        UsartV1AsynchronousMode mode = load("EUSART1");

        type(combo(mode, BAUD), baud);

        assertEquals(Arrays.asList(brg16, brgh, high, low), options(selected(mode), "BRG16", "BRGH", "SPBRGH", "SPBRGL"));
        assertEquals("Error: " + error + " % ", errorLabel(mode).getText());
        assertEquals(warning, errorLabel(mode).getIcon() != null);
    }

    @Test
    void baudRateThatIsNoWholeNumberAboveZeroIsReverted() {
        UsartV1AsynchronousMode mode = load("EUSART1");

        for (String bad : new String[] {"0", "9600.5"}) {
            // Zero and a fraction are both refused, and the box returns to 9600.
            type(combo(mode, BAUD), bad);
            assertEquals("9600", combo(mode, BAUD).getSelectedItem());
        }
        // Text typed without Enter is checked as focus leaves the editor.
        JTextField editor = (JTextField) combo(mode, BAUD).getEditor().getEditorComponent();
        editor.setText("abc");
        // verify returns true, so focus may leave, but 9600 has already been put back; the
        // settings below show that the refused text changed nothing.
        assertTrue(editor.getInputVerifier().verify(editor));
        assertEquals("9600", editor.getText());
        assertEquals("9600", selected(mode).getAdditionalSettingOption("baudrateString"));
        assertEquals("160", selected(mode).getOptionByAlias("SPBRGL"));
    }
}
