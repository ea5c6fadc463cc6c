/*
 * Replacement for the CarrierIQ HW09 metric (task and stack at a kernel panic): the fields that
 * panicParsing fills.
 */
package com.carrieriq.iqagent.client.metrics.hw;

public class HW09 {
    public int dwTaskControlBlockAddr;
    public int dwStackPtrAddr;
    public int dwStackLimitAddr;
    public int dwCurrSignals;
    public int dwWaitSignals;
    public byte[] ucTaskName;
    public int dwInclStackDataAddr;
    public byte[] ucInclStackData;
}
