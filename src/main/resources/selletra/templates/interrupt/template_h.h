<#-- The blocking driver's header with the two interrupt service routines added -->
<#assign interruptDriven = true>
<#include "../noninterrupt/template_h.h">
