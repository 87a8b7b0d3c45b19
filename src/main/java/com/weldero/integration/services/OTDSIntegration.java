package com.weldero.integration.services;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;

public class OTDSIntegration extends OTDSIntegrationBase
{
    // This constructor will be used if a new object is created.
    public OTDSIntegration()
    {
        // A null config reaches the base class when no container supplies one.
        this(null);
    }

    // This constructor will be used by the container to instantiate the object.
    public OTDSIntegration(BusObjectConfig config)
    {
        super(config);
    }
}
