/*
 * Eager singleton holder whose only operation, initUmengParas, has an empty body.
 */
package com.ralnovia.ctr;

public class Door
{
    private static Door single = new Door();
    public static Door getInstance()
    {
        return single;
    }


    private Door()
    {

    }

    public void initUmengParas()
    {

    }
}
