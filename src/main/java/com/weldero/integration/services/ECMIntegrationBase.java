/*
 * Caches the framework class metadata for ECMIntegration on first request, with no
 * unique-identifier elements, and forwards the container configuration to the CustomBusObject
 * superclass constructor so ECMIntegration can be instantiated.
 */
package com.weldero.integration.services;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.ClassInfo;

public abstract class ECMIntegrationBase extends CustomBusObject
{
    private static ClassInfo s_classInfo = null;

    public static ClassInfo _getClassInfo()
    {
        if (s_classInfo==null)
        {
            s_classInfo = newClassInfo(ECMIntegration.class);
            s_classInfo.setUIDElements(new String[]{});
        }
        return s_classInfo;
    }

    public ECMIntegrationBase(BusObjectConfig config)
    {
        super(config);
    }
}
