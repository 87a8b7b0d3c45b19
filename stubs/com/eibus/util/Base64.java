// Stand-in for the platform's Base64, handed on to java.util.Base64.
package com.eibus.util;

public class Base64
{
    public static byte[] decodeBytes(String data)
    {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
