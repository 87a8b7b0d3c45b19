// Stand-in for the platform's description of a business object class.
package com.cordys.cpc.bsf.classinfo;

public class ClassInfo
{
    private final Class<?> objectClass;
    private String[] uidElements = new String[0];

    public ClassInfo(Class<?> objectClass)
    {
        this.objectClass = objectClass;
    }

    public void setUIDElements(String[] uidElements)
    {
        this.uidElements = uidElements;
    }
}
