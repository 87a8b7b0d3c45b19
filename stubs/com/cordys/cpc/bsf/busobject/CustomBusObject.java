// Stand-in for the platform's base class of business objects.
package com.cordys.cpc.bsf.busobject;

import com.cordys.cpc.bsf.classinfo.ClassInfo;

public abstract class CustomBusObject
{
    protected final BusObjectConfig config;

    public CustomBusObject(BusObjectConfig config)
    {
        this.config = config;
    }

    protected static ClassInfo newClassInfo(Class<?> objectClass)
    {
        return new ClassInfo(objectClass);
    }
}
