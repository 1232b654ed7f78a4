/*
 * Configures one EUSART peripheral in asynchronous mode for the PCGManager code-generation
 * framework. It keeps a list of register initializers in a USARTDefaultModel, shows them in a
 * viewer, and picks baud-rate generator settings for each one. enableMode makes sure a default
 * initializer exists, builds the viewer, claims the TX/RX pins and the shared stdio property, and
 * registers the listeners; cleanUp undoes those steps. Viewer events and clock changes edit the
 * model and, once a generation has succeeded, put the module back on the generate list through the
 * codeGenerated flag. getSaveConfiguration and reloadConfiguration save and restore initializers,
 * interrupts, buffer sizes and stdio use under the same keys.
 */
package selletra;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.modules.models.USARTDefaultModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

/**
 * viewerChanged, pcgSettingChanged and propertyChange are registered in enableMode and
 * unregistered in cleanUp; moduleChanged does nothing.
 */
public class UsartV1AsynchronousMode extends ModuleMode implements ViewerEventListener,
        ModuleEventListener, PropertyChangeListener
{
    // Booleans for setting up settings and options
    public static final boolean ON = true;
    public static final boolean OFF = false;
    public static final boolean SET = true;
    public static final boolean RESET = false;
    
    // Option Aliases
    public static final String TX9 = "TX9";
    public static final String RX9 = "RX9";
    public static final String SYNC_MODE = "SYNC";

    public static final String USART_MODE = "CSRC";
    public static final String CLOCK_POLARITY = "SCKP";
    public static final String CONTINUOUS_RECEIVE = "CREN";
    public static final String WAKE_UP_ENABLE = "WUE";
    public static final String ADDRESS_DETECT = "ADDEN";
    public static final String AUTOBAUD_DETECT = "ABDEN";

    public static final String SPEN = "SPEN";
    public static final String TXEN = "TXEN";

    public static final String USART_MODULE_MASTER = "master_mode";
    public static final String USART_MODULE_SLAVE = "slave_mode";
    public static final String USART_MODE_SYNCHRONOUS = "synchronous";
    public static final String USART_MODE_ASYNCHRONOUS = "asynchronous";
    public static final String USART_IDLE_HIGH = "high";
    public static final String USART_IDLE_LOW = "low";
    public static final String USART_CLOCK_NON_INVERTED = "async_noninverted_sync_fallingedge";
    public static final String USART_CLOCK_INVERTED = "async_inverted_sync_risingedge";
    public static final String USART_TX_9BITS = "9-bit";
    public static final String USART_TX_8BITS = "8-bit";
    public static final String USART_RX_9BITS = "9-bit";
    public static final String USART_RX_8BITS = "8-bit";
    public static final String USART_INTERRUPT = "interrupt";

    public static final String USART_BRG16_SETTING = "BRG16";
    public static final String USART_BRGH_SETTING = "BRGH";
    public static final String USART_BRGH_LOW = "lo_speed";
    public static final String USART_BRGH_HIGH = "hi_speed";
    public static final String USART_BRG16_16 = "16bit_generator";
    public static final String USART_BRG16_8 = "8bit_generator";
    public static final String BAUD_RATE_SETTING = "baudrateString";
    /**
     * Not final: the constructor sets it to "SPBRGL" when the module data has a setting with that
     * alias, and to "SPBRG" otherwise. Because it is static, the value from the most recently
     * constructed instance is the one every instance uses when it writes the low baud-rate byte.
     */
    public static String BAUD_RATE_LOW;
    public static final String BAUD_RATE_HIGH = "SPBRGH";

    public static final String INTERRUPT_TRANSMIT = "TXI";
    public static final String INTERRUPT_RECEIVE = "RCI";
    
    public static final String INTERRUPT_TRANSMIT_FUNCTION = "Transmit_ISR";
    public static final String INTERRUPT_TRANSMIT_DISPLAY = "Byte Transmitted";
    public static final String INTERRUPT_RECEIVE_FUNCTION = "Receive_ISR";
    public static final String INTERRUPT_RECEIVE_DISPLAY = "Byte Received";

    public static final String DEFAULT_BAUDRATE = "9600";

    public static final String INPUT_BUFFER_SIZE = "inputBuffer";
    public static final String OUTPUT_BUFFER_SIZE = "outputBuffer";
    public static final String USE_STDIO = "stdio";
    
    /* Allocated pins */
    private Pin txPin;
    private Pin rxPin;

    // Error Alert Text Constants
    private static final int ALERT_ID_NO_RX_PIN = 0;
    private static final String ALERT_MESSAGE_NO_RX_PIN = "The RX pin is not allocated to this module";
    private static final int ALERT_ID_NO_TX_PIN = 1;
    private static final String ALERT_MESSAGE_NO_TX_PIN = "The TX pin is not allocated to this module";
    static String modeName;
    private USARTDefaultModel model;
    private UsartV1AsynchronousModeViewer viewer;
    /**
     * True after a successful generation. A later edit (other than selecting another initializer)
     * or a clock change clears it and re-adds the module to the generate list, so each round of
     * changes re-queues generation only once.
     */
    private boolean codeGenerated = false;	
    
    public UsartV1AsynchronousMode(Module module)
    {
        super(module, "EUSART driver (Blocking/Non-Blocking)");
        
        // Set the BAUD_RATE_LOW to match the register name
        BAUD_RATE_LOW = (module.getModuleData().containsSettingByAlias("SPBRGL")) ? "SPBRGL" : "SPBRG";

        // The class [aA-zZ] removes the letters from the module name, so a name like "EUSART1"
        // leaves "1" as the model's second argument.
        model = new USARTDefaultModel("EUSART Asynchronous(NRZ)",getModuleName().replaceAll("[aA-zZ]", ""));
    }
    
    /**
     * Builds an initializer that holds every module register at its default, forces SYNC to
     * asynchronous, sets the baud setting to 9600, then appends and selects it. The selected index
     * is size-1 after the append, so with two existing initializers the new one is index 2.
     * Callers then refresh the view with displayCurrentInitializer.
     */
    private void addNewInitializer(String initializerName)    
    {
        // Initializer object
        Initializer init = new Initializer(initializerName);
        
        // Get the Module Data
        ModuleData moduleData = super.getModuleData();
        
        // Add all the registers with default values
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
         // Add the usart registers with default values
        while(registersIterator.hasNext())
        {
           Register usartRegister = registersIterator.next();
           init.add(usartRegister.getRegisterInterface());
        }
        
        // Set after the registers are added so that it overrides their default;
        // reloadConfiguration forces the same value on restored initializers.
        init.setOptionByAlias(SYNC_MODE,USART_MODE_ASYNCHRONOUS);
        
        init.setAdditionalSetting(BAUD_RATE_SETTING, DEFAULT_BAUDRATE);
        model.addInitializer(init);

        // Select the new Initializer
        int initIndex = model.getInitializers().size() - 1;
        model.setSelectedInitializer(initIndex);
        
    }
    
    /**
     * Matches a newly allocated pin by a substring of its name, checking TX first. With instance
     * number 1, a name containing "TX1" becomes the TX pin and the RX check is skipped, and a name
     * containing "RX1" becomes the RX pin. Each match clears that pin's missing-pin alert; other
     * pins are ignored, and null is returned either way.
     */
    @Override
    public String pinAllocated(Pin pin) {
       	String txPinName = "TX" + model.getInstanceNumber();
        if(pin.getNameInUsingModule().contains(txPinName)){
            setTxPin(pin, txPinName);
            removeAlert(ALERT_ID_NO_TX_PIN);
            return null;
        }
        String rxPinName = "RX" + model.getInstanceNumber();
        if(pin.getNameInUsingModule().contains(rxPinName)){
            setRxPin(pin, rxPinName);
            removeAlert(ALERT_ID_NO_RX_PIN);
        }
        return null;
    }

    /**
     * Only the pins this mode holds are handled. The matching field is cleared and its alert
     * raised, so enableMode and reloadConfiguration, which request only pins whose field is null,
     * will ask for that pin again.
     */
    @Override
    public void pinDeallocated(Pin pin) {
        if(pin.equals(txPin)){
            reportAlert(ALERT_ID_NO_TX_PIN, ALERT_MESSAGE_NO_TX_PIN); 
            txPin = null;
        } else if(pin.equals(rxPin)){
            reportAlert(ALERT_ID_NO_RX_PIN, ALERT_MESSAGE_NO_RX_PIN); 
            rxPin = null;
        }
    }
       
    @Override
    public ModeContainer getViewer() 
    {
        return viewer;
    }
      
    /**
     * The order matters. A default initializer must exist before the viewer is built from the list
     * and displayCurrentInitializer reads the selected one. The viewer must exist before the stdio
     * and interrupt steps configure it. A pin already held, for example after reloadConfiguration,
     * is not requested again; a pin that cannot be obtained raises an alert instead.
     */
    @Override
    public void enableMode() 
    {
        // Add a default initializer if none exist
        if(model.getInitializers().isEmpty())
        {
            addNewInitializer("InitializerDefault");
        }      
       
        // Create the viewer
        viewer = new UsartV1AsynchronousModeViewer(model.getInitializers());
        viewer.addViewerListener(this);
        viewer.setName(getModuleName());
             
        // Display the current initializer on the viewer
        displayCurrentInitializer();
        
        // Add listener for PCGSettingChange events
        PCGManager.getManager().addPCGListener(this);
        if(txPin == null){
        	String txPinName = "TX" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(txPinName,moduleBase)){
                // Send a request for a pin
                Pin pin = PCGManager.getManager().requestPin(txPinName,moduleBase);
                setTxPin(pin, txPinName);         
            }
            else{
                reportAlert(ALERT_ID_NO_TX_PIN, ALERT_MESSAGE_NO_TX_PIN);    
            }
        }
        if(rxPin == null){
        	String rxPinName = "RX" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(rxPinName,moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(rxPinName,moduleBase);
                setRxPin(pin, rxPinName);
            }
            else {
                reportAlert(ALERT_ID_NO_RX_PIN, ALERT_MESSAGE_NO_RX_PIN);
            }
        }
        // A non-null stdio property means an owner's name is already stored, so the checkbox is
        // disabled and stdio is turned off in the model. Otherwise the checkbox is enabled and, if
        // the model uses stdio, this module's name is stored as the owner.
        if(PCGManager.getManager().getProperty(USE_STDIO) != null){
            viewer.enableUseStdio(false);
            model.setUseStdio(false);
            viewer.setUseStdio(false);
        }
        else{
            boolean useStdio = model.getUseStdio();
            viewer.enableUseStdio(true);
            viewer.setUseStdio(useStdio);
            if(useStdio){
                PCGManager.getManager().putProperty(USE_STDIO, getModuleName(), moduleBase);
            }
        }
        // Registered after the claim above. From then on, propertyChange enables the checkbox when
        // the owner is cleared and disables it when another module's name is stored.
        PCGManager.getManager().addPropertyChangeListener(USE_STDIO, this);
        // The saved interrupt choice sets both the buffer fields and the interrupt sources. With
        // interrupts on, the size fields can be edited and the receive and transmit ISRs go onto
        // the interrupt source list.
        boolean state = model.getUseInterrupt();
        viewer.setUsartInterrupt(state);
        viewer.enableBufferFields(state);
        
        viewer.setReceiveBufferSize(model.getReceiveBufferSize());
        viewer.setTransmitBufferSize(model.getTransmitBufferSize());
        
        if(state){
            addToIntSrcList(INTERRUPT_RECEIVE, INTERRUPT_RECEIVE_DISPLAY, INTERRUPT_RECEIVE_FUNCTION);
            addToIntSrcList(INTERRUPT_TRANSMIT, INTERRUPT_TRANSMIT_DISPLAY, INTERRUPT_TRANSMIT_FUNCTION);
        }
    }

    @Override
    public void additionalActions()
    {
        needsFocus();
        addToGenerateList();
    }
    
    /**
     * Listeners are removed first, so removing the stdio property below no longer calls this
     * object's propertyChange after its viewer is gone. The viewer and model are then cleaned up,
     * both pins are released and their fields set to null, and the module leaves the generate list
     * and drops its interrupts.
     */
    @Override
    public void cleanUp()
    {
        PCGManager manager = PCGManager.getManager();
        manager.removePCGListener(this);
        manager.removePropertyChangeListener(USE_STDIO,this);
        
        // Removed only when the model says this module uses stdio; enableMode turns that flag off
        // when another owner is already stored.
        if(model.getUseStdio())
        {
            manager.removeProperty(USE_STDIO);
        }

        // Unregister from the viewer
        if (viewer != null)
        {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if(model != null){
            model.cleanUp();
        }
        
        if(txPin != null){
            manager.releasePin(txPin);
            txPin = null;
        }
        if(rxPin != null){
            manager.releasePin(rxPin);
            rxPin = null;
        }
        
        removeFromGenerateList();
        removeAllInterrupts();
    }
    
    @Override
    
    public SaveConfigurationData getSaveConfiguration()
    {
        // Stores the initializers plus five more settings, with the interrupt and stdio flags as
        // "true"/"false" text. reloadConfiguration reads these same keys back, so they must stay
        // in step.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        
        retVal.addSetting(INTERRUPT_RECEIVE, Boolean.toString(model.usesInterrupt(INTERRUPT_RECEIVE)));
        retVal.addSetting(INTERRUPT_TRANSMIT, Boolean.toString(model.usesInterrupt(INTERRUPT_TRANSMIT)));
        retVal.addSetting(INPUT_BUFFER_SIZE, model.getReceiveBufferSize());
        retVal.addSetting(OUTPUT_BUFFER_SIZE, model.getTransmitBufferSize());
        retVal.addSetting(USE_STDIO, Boolean.toString(model.getUseStdio()));
        
        return retVal;
    }
    
    @Override
    public String getConfigurationDescription()
    {
        return getModuleName();
    }
    
    /**
     * The next edit or clock change finds codeGenerated true, re-adds the module to the generate
     * list and clears the flag.
     */
    @Override
    public void codeGenerationSuccessful()
    {
        codeGenerated = true;
        removeFromGenerateList();
    }
    
    /**
     * Leaves codeGenerated and the generate list as they are.
     */
    @Override
    public void codeGenerationFailed()
    {
    }

    @Override
    public ModuleConfigurationModel getDataModel()
    {
        return model;
    }

    /**
     * The baud-rate search runs first because it writes BRGH, BRG16 and the baud-rate register
     * bytes into the selected initializer and returns the percent error. The error is shown with
     * three decimals, so -0.0799 appears as "-0.080", and the last argument flags it when it lies
     * beyond ±2 percent. A non-null viewer and a selected initializer are needed.
     */
    private void displayCurrentInitializer()
    {
        // Get the selected initializer object
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        Float error = computeBaudRateErrorAsync(initializer);
	
        // Display the useful options in the viewer
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer.getOptionByAlias(SPEN), initializer.getOptionByAlias(TXEN),
                initializer.getOptionByAlias(CLOCK_POLARITY), initializer.getOptionByAlias(CONTINUOUS_RECEIVE), initializer.getOptionByAlias(TX9), 
                initializer.getOptionByAlias(RX9), initializer.getOptionByAlias(WAKE_UP_ENABLE), initializer.getOptionByAlias(AUTOBAUD_DETECT),
                initializer.getOptionByAlias(ADDRESS_DETECT), initializer.getAdditionalSettingOption(BAUD_RATE_SETTING), String.format("%.3f", error),
                error > 2 || error < -2);
        
    }
    /**
     * Turning buffering off resets the model's sizes before the fields are disabled. In both cases
     * the fields are then reloaded from the model, so they show the sizes in effect.
     */
    private void setBuffers(boolean state) {
        if(!state) {
                model.resetBuffers();
                viewer.enableBufferFields(false);
        }
        else {
                viewer.enableBufferFields(true);
        }
        viewer.setTransmitBufferSize(model.getTransmitBufferSize());
        viewer.setReceiveBufferSize(model.getReceiveBufferSize());
    }
        
    /**
     * Events from any other source are ignored. "action" events manage the initializer list.
     * "setting" events change interrupts, stdio, buffer sizes, the baud rate, or any other option
     * by alias. The shared tail re-queues generation after a successful one for every change
     * except selecting an initializer, which edits nothing.
     */
    @Override
    public void viewerChanged(ViewerEvent ve)
    {
        Object source = ve.getSource();
        if(source.equals(viewer))
        {
            String property = ve.getProperty();
            String type = ve.getType();
            if (type.equals("action")) 
            {
                if(property.equals("addInitializer"))
                {
                    // A unique name based on "InitializerNew" avoids clashes. Before any
                    // successful generation the module is queued here; after one, the tail below
                    // queues it and clears codeGenerated, so the new initializer reaches
                    // generation either way.
                    addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew",model.getInitializers()));
                    if(! codeGenerated)
                    {
                        // Code generation would need to be rerun in order to see initializers compiled
                        addToGenerateList();
                    }
                    displayCurrentInitializer();
                }
                else if (property.equals("removeInit"))
                {
                    // The display then reads whichever initializer the model reports as selected
                    // after the removal.
                    model.removeSelectedInitializer();
                    displayCurrentInitializer();
                }
                else if (property.equals("initializerChanged"))
                {
                    int selected = (Integer) ve.getValue();
                    model.setSelectedInitializer(selected);
                    displayCurrentInitializer();
                }
                else if (property.equals("initializerNameChanged"))
                {
                    model.setSelectedInitializerName(ve.getValue().toString());
                }
                else if (property.equals("initializerComment"))
                {
                    model.setSelectedInitializerComment(ve.getValue().toString());
                }
            }
            else if (type.equals("setting"))
            {
                String setting = ve.getProperty();
                // "enabled" adds both ISRs and enables the buffers. Any other value calls
                // removeAllInterrupts and resets the buffer sizes through setBuffers(false).
                if(setting.equals("interrupt"))
                {
                    if(ve.getValue().equals("enabled"))
                    {
                        addToIntSrcList(INTERRUPT_RECEIVE, INTERRUPT_RECEIVE_DISPLAY, INTERRUPT_RECEIVE_FUNCTION);
                        addToIntSrcList(INTERRUPT_TRANSMIT, INTERRUPT_TRANSMIT_DISPLAY, INTERRUPT_TRANSMIT_FUNCTION);
                        setBuffers(true);
                    }
                    else
                    {
                        removeAllInterrupts();
                        setBuffers(false);
                    }
                } 
                else if(setting.equals("stdio"))
                {
                    // The value must be a Boolean. Turning stdio on stores this module's name as
                    // the owner; turning it off stores null, which propertyChange in other
                    // instances treats as free.
                    model.setUseStdio((Boolean)ve.getValue());
                    PCGManager.getManager().putProperty(USE_STDIO, ((Boolean)ve.getValue()) ? getModuleName() : null, moduleBase);
                }
                else if(setting.equals(INPUT_BUFFER_SIZE))
                {
                    // A positive integer replaces the receive size. Zero, negative numbers or text
                    // such as "abc" are ignored, and the field is rewritten from the model either
                    // way, so an invalid entry reverts.
                    String newBufferSize = (String)ve.getValue();
                    try
                    {
                        int size = Integer.parseInt(newBufferSize);
                        if(size > 0)
                        {
                            model.setReceiveBufferSize(size);
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        // Do nothing and just return to initial value
                    }
                    viewer.setReceiveBufferSize(model.getReceiveBufferSize());
                }
                else if(setting.equals(OUTPUT_BUFFER_SIZE))
                {
                    // The same rule as for the receive size, applied to the transmit buffer.
                    String newBufferSize = (String)ve.getValue();
                    try
                    {
                        int size = Integer.parseInt(newBufferSize);
                        if(size > 0)
                        {
                            model.setTransmitBufferSize(size);
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        // Do nothing and just return to initial value
                    }
                    viewer.setTransmitBufferSize(model.getTransmitBufferSize());
                }
                else if(property.equals(BAUD_RATE_SETTING))
                {
                    // The baud rate is an additional setting of the selected initializer, not a
                    // register option. Redisplaying reruns the search, so the register bytes
                    // follow the new rate. The return skips the shared tail, whose re-queue step
                    // this branch has already done.
                    Initializer selectedInitializer = model.getSelectedInitializer();
                    selectedInitializer.setAdditionalSetting(BAUD_RATE_SETTING, (String)ve.getValue());
                    displayCurrentInitializer();
                    if(!property.equals("initializerChanged"))
                    {
                        if (codeGenerated)
                        {
                            addToGenerateList();
                            codeGenerated = false;
                        }
                    }
                   return;
                }
                else
                {
                    // Any other setting name is treated as an option alias on the selected
                    // initializer, with the value passed as text.
                    model.updateSelectedInitializerByAlias(setting,ve.getValue().toString());
                }
            }
            if(!property.equals("initializerChanged"))
            {
                if (codeGenerated)
                {
                    addToGenerateList();
                    codeGenerated = false;
                }
            }
        }
    }

    /**
     * Only "clockChanged" is handled. Every initializer's baud-rate registers are recomputed
     * because each divisor choice depends on the clock frequency. The returned errors are
     * discarded, and displayCurrentInitializer recomputes and shows the selected one.
     */
    private void pcgManagerActionPerformed(PCGEvent ae)
    {
    	if(ae.getEventType().equals("clockChanged"))
        {
            List<Initializer> initializers = model.getInitializers();
            for(int i=0;i<initializers.size();i++)
            {
                computeBaudRateErrorAsync(initializers.get(i));
            }
            displayCurrentInitializer();
            // Only a module that has been generated is re-queued here and asks for focus.
            if(codeGenerated)
            {
                codeGenerated = false;
		addToGenerateList();
                needsFocus();
            }
        }
    }
   
    /**
     * Each saved initializer is rebuilt like addNewInitializer does: all registers at their
     * defaults, then the saved options and additional settings, including the baud rate, laid over
     * them by name. SYNC is then forced to asynchronous. The selection is not changed. A missing
     * value, or one that is not "true", leaves stdio off and that interrupt unused.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        while(initializers.hasNext()){
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            ModuleData moduleData = super.getModuleData();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
             // Add the registers with default values
            while(registersIterator.hasNext()){
               Register tmpRegister = registersIterator.next();
               init.add(tmpRegister.getRegisterInterface());
            }
            Iterator<String> settings = next.getSettings();
            String settingName;
            while(settings.hasNext()){
                settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            Iterator<String> additionalSettings = next.getAdditionalSettings();
            String addSett;
            while(additionalSettings.hasNext()){
                addSett = additionalSettings.next();
                init.setAdditionalSetting(addSett, next.getAdditionalSetting(addSett));
            }
            init.setOptionByAlias(SYNC_MODE, USART_MODE_ASYNCHRONOUS);
            model.addInitializer(init);
        }
        String temp = data.getOtherSettingOption(USE_STDIO);
        boolean state = false;
        if(temp != null && Boolean.parseBoolean(temp))
            state = true;
        model.setUseStdio(state);
        
        temp = data.getOtherSettingOption(INTERRUPT_RECEIVE);
        if(temp != null && Boolean.parseBoolean(temp))
            model.addUsedInterrupt(getModuleData().getInterrupt(INTERRUPT_RECEIVE));
        
        temp = data.getOtherSettingOption(INTERRUPT_TRANSMIT);
        if(temp != null && Boolean.parseBoolean(temp))
            model.addUsedInterrupt(getModuleData().getInterrupt(INTERRUPT_TRANSMIT));
        
        // Integer.parseInt also throws NumberFormatException for null, so a missing size, "0" or
        // "x" keeps the model's current value.
        temp = data.getOtherSettingOption(INPUT_BUFFER_SIZE);
        try
        {
            int size = Integer.parseInt(temp);
            if(size > 0)
                model.setReceiveBufferSize(size);
        }
        catch(NumberFormatException e)
        {
            // Do nothing and just keep existing value
        }
        
        temp = data.getOtherSettingOption(OUTPUT_BUFFER_SIZE);
        try
        {
            int size = Integer.parseInt(temp);
            if(size > 0)
                model.setTransmitBufferSize(size);
        }
        catch(NumberFormatException e)
        {
            // Do nothing and just keep existing value
        }
         
        // Pins already held are kept. Unlike enableMode, an unavailable pin raises no alert here,
        // and the method always returns null.
        if(txPin == null){
        	String txPinName = "TX" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(txPinName,moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(txPinName,moduleBase);
                setTxPin(pin, txPinName);
            }
        }
        if(rxPin == null){
        	String rxPinName = "RX" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(rxPinName,moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(rxPinName,moduleBase);
                setRxPin(pin, rxPinName);
            }
        }
        return null;
    }
    
    // ModuleEventListener
    
    @Override
   public void moduleChanged(ModuleEvent me) 
   {
    }

    /**
     * Configures RX as a digital input with starting value false and weak pull-up off, named after
     * the requested name such as "RX1".
     */
    private void setRxPin(Pin pin, String rxPinName) {        
        rxPin = pin;
        rxPin.setCustomName(rxPinName);
        rxPin.setDirection(Pin.INPUT);
        rxPin.setDigital(true);
        rxPin.setStartingValue(false);
        rxPin.setWpuEnable(false);
    }
    /**
     * TX gets the same name, digital and starting-value setup as RX, but its direction and pull-up
     * are not set here.
     */
    private void setTxPin(Pin pin, String txPinName) {
        txPin = pin;
        txPin.setCustomName(txPinName);
        txPin.setDigital(true);
        txPin.setStartingValue(false);
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        Object source = evt.getSource();
        if(source instanceof PCGManager){
            pcgManagerActionPerformed(evt);
        }
    }

    /**
     * Tries divisors d of 64, 16 (8-bit), 16 (16-bit) and 4. Each register value is n = f/(baud*d)
     * - 0.5 truncated, the achieved rate is f/(d*(n+1)), and the error is its signed percent gap
     * from the requested baud. A value outside 1..255 (8-bit) or 1..65535 (16-bit) marks that
     * choice unusable with error 100. The best choice's BRGH/BRG16 options and register bytes are
     * written into the initializer.
     */
    private Float computeBaudRateErrorAsync(Initializer initializer) {
        // A missing baud setting falls back to 9600; non-numeric text makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        String baud = initializer.getAdditionalSettingOption(BAUD_RATE_SETTING);
        if(baud == null)
        {
            baud = DEFAULT_BAUDRATE;
        }
        long baudRate = Long.parseLong(baud);
        
        float error = 0;
        
        float frequency = PCGManager.getManager().getClockFrequency();
        /* Resolve Baud Rate Errors, first check for correct 16 bit options */
       long spbrghl = -1;
       // Example at f = 16 MHz and 9600 baud: 16e6/614400 = 26.04, and subtracting 0.5 then
       // truncating gives 25. The rate is 16e6/(64*26) = 9615.4, an error of +0.160%.
       long spbrghl64 = (long) ((frequency / (baudRate * 64) - 0.5));
        float error64;
        if(spbrghl64 > 0 && spbrghl64 <= 0xFF)
        {
            float actualBaudRate = frequency / (64 * (spbrghl64 + 1));
            error64 = (((actualBaudRate - baudRate) * 100) / baudRate);
        }
        else
        {
            error64 = 100; // Means that the divide-by-64 option does not work
        }
        // The 8-bit and 16-bit divide-by-16 values use the same formula and differ only in their
        // allowed range; in the example both give 103 and +0.160%.
        long spbrghl168bit = (long) ((frequency / (baudRate * 16) - 0.5));
        float error168Bit;
        if(spbrghl168bit > 0 && spbrghl168bit <= 0xFF)
        {
            float actualBaudRate = frequency / (16 * (spbrghl168bit + 1));
            error168Bit = (((actualBaudRate - baudRate) * 100) / baudRate);
        }
        else
        {
            error168Bit = 100; // Means that 8 bit option does not work
        }
        long spbrghl16 = (long) ((frequency / (baudRate * 16) - 0.5));
        float error16;
        if(spbrghl16 > 0 && spbrghl16 <= 0xFFFF)
        {
            float actualBaudRate = frequency / (16 * (spbrghl16 + 1));
            error16 = (((actualBaudRate - baudRate) * 100) / baudRate);
        }
        else
        {
            error16 = 100; // Means that 16 bit option does not work
        }
        // In the example, 16e6/38400 = 416.67, and subtracting 0.5 then truncating gives 416. The
        // rate is 16e6/(4*417) = 9592.3, an error of -0.080%.
        long spbrghl4 = (long) ((frequency / (baudRate * 4) - 0.5));
        float error4;
        if(spbrghl4 > 0 && spbrghl4 <= 0xFFFF)
        {
            float actualBaudRate = frequency / (4 * (spbrghl4 + 1));
            error4 = (((actualBaudRate - baudRate) * 100) / baudRate);
        }
        else
        {
            error4 = 100; // Means that the divide-by-4 option does not work
        }
        
        // If every choice is unusable, no BRGH/BRG16 option is written, the error stays 0, and
        // spbrghl keeps -1 for the writes below. A zero baud rate ends here too, because dividing
        // by zero makes each quotient infinite.
        if((error64 == 100) && (error16 == 100) && (error4 == 100) && (error168Bit == 100))
        {
            baudRate = -1;
        }
        else
        {
            // Absolute errors are compared. Divide-by-64 (low, 8-bit) wins ties against both
            // divide-by-16 choices, and 8-bit divide-by-16 (high, 8-bit) wins ties against 16-bit
            // divide-by-16 (low, 16-bit). In the example all three give 0.160, so divide-by-64
            // with n = 25 is picked.
            if(Math.abs(error64) <= Math.abs(error168Bit))
            {
                if(Math.abs(error64) <= Math.abs(error16))
                {
                    initializer.setOptionByAlias(USART_BRG16_SETTING, USART_BRG16_8);
                    initializer.setOptionByAlias(USART_BRGH_SETTING, USART_BRGH_LOW);
                    spbrghl = spbrghl64;
                    error = error64;
                }
                else
                {
                    initializer.setOptionByAlias(USART_BRGH_SETTING, USART_BRGH_LOW);
                    initializer.setOptionByAlias(USART_BRG16_SETTING, USART_BRG16_16);
                    spbrghl = spbrghl16;
                    error = error16;
                } 
            }
            else
            {
                if(Math.abs(error168Bit) <= Math.abs(error16))
                {
                    initializer.setOptionByAlias(USART_BRGH_SETTING, USART_BRGH_HIGH);
                    initializer.setOptionByAlias(USART_BRG16_SETTING, USART_BRG16_8);
                    spbrghl = spbrghl168bit;
                    error = error168Bit;
                }
                else
                {
                    initializer.setOptionByAlias(USART_BRGH_SETTING, USART_BRGH_LOW);
                    initializer.setOptionByAlias(USART_BRG16_SETTING, USART_BRG16_16);
                    spbrghl = spbrghl16;
                    error = error16;
                }
            }
            // Correct for negative errors
            error = Math.abs(error);
            // Finally check the divide-by-4 option
            if(error >= Math.abs(error4))
            {
                // Divide-by-4 replaces the pick when its absolute error is no larger, so it wins
                // ties, and its error is returned with its sign while the others are returned as
                // absolute values. In the example 0.160 >= 0.080, so n = 416 and -0.080 is
                // returned.
                initializer.setOptionByAlias(USART_BRGH_SETTING, USART_BRGH_HIGH);
                initializer.setOptionByAlias(USART_BRG16_SETTING, USART_BRG16_16);
                spbrghl = spbrghl4;
                error = error4;
            }
        }
       
        // Set actual baudrate in SPBRGH and SPBRGL in setting
        // Add comment
        initializer.setAdditionalCommentForSettingByAlias(BAUD_RATE_LOW, "Baud Rate = " +baud);
        initializer.setAdditionalCommentForSettingByAlias(BAUD_RATE_HIGH, "Baud Rate = " +baud);
        // The value is split into bytes: 416 gives 416 & 0xFF = 160 for the low register named by
        // BAUD_RATE_LOW, and (416 >> 8) & 0xFF = 1 for SPBRGH.
        initializer.setOptionByAlias(BAUD_RATE_LOW, Long.toString(spbrghl & 0xFF));
        initializer.setOptionByAlias(BAUD_RATE_HIGH, Long.toString((spbrghl >> 8) & 0xFF));
        
        return error;
    }
     /**
      * The template follows the model's interrupt setting, as getHTemplate does, so the source and
      * header come from the same interrupt or noninterrupt directory.
      */
     @Override
    public String getCTemplate() 
    {
        if(model.getUseInterrupt())
            return "/selletra/templates/interrupt/template_c.c";
        else
             return "/selletra/templates/noninterrupt/template_c.c";
    }
    @Override
    public String getHTemplate() 
    {
        if(model.getUseInterrupt())
            return "/selletra/templates/interrupt/template_h.h";
        else
            return "/selletra/templates/noninterrupt/template_h.h";
    }

    /**
     * A null owner means stdio is free, so the checkbox is enabled; another module's name disables
     * it; this module's own name leaves it unchanged. The viewer exists while this listener is
     * registered, from enableMode until cleanUp.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getNewValue()==null){
            viewer.enableUseStdio(true);
        }
        else if(!evt.getNewValue().equals(getModuleName())){
            viewer.enableUseStdio(false);
        }
    }
}
