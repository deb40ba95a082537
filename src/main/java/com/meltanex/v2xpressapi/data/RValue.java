package com.meltanex.v2xpressapi.data;

/** Generic return value wrapper recording data or exception if occurred **/
public class RValue<T>
{
    public T value;
    /**
     * Both fields default to null until assigned.
     */
    public Exception e;
}
