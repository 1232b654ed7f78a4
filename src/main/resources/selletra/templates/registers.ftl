<#-- Writes every register of the initializer "init", commented with its settings' options -->
<#list init.registers as reg>
    // <#list reg.settings as setting>${setting.alias} ${setting.option};<#if setting.comment??> ${setting.comment};</#if><#sep> </#list>
    ${reg.name} = ${reg.hexValue};
</#list>
