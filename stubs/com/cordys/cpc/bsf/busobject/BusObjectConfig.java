// Stand-in for the platform's business object configuration: only passed along here.
package com.cordys.cpc.bsf.busobject;

public class BusObjectConfig
{
}
