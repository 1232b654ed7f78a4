<#-- STDIO over the driver's Read and Write -->
<#if model.useStdio>

char getch(void)
{
    return ${moduleName}_Read();
}

void putch(char txData)
{
    ${moduleName}_Write(txData);
}
</#if>
