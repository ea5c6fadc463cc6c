/*
 * Replacement for the CarrierIQ HW08 metric (ARM registers at a kernel panic): the fields that
 * panicParsing fills.
 */
package com.carrieriq.iqagent.client.metrics.hw;

public class HW08 {
    public int dwR0;
    public int dwR1;
    public int dwR2;
    public int dwR3;
    public int dwR4;
    public int dwR5;
    public int dwR6;
    public int dwR7;
    public int dwR8;
    public int dwR9;
    public int dwR10;
    public int dwR11;
    public int dwR12;
    public int dwR13;
    public int dwR14;
    public int dwR15;
    public int dwR8Fiq;
    public int dwR9Fiq;
    public int dwR10Fiq;
    public int dwR11Fiq;
    public int dwR12Fiq;
    public int dwR13Fiq;
    public int dwR14Fiq;
    public int dwSpsrFiq;
    public int dwR13Svc;
    public int dwR14Svc;
    public int dwSpsrSvc;
    public int dwR13Abt;
    public int dwR14Abt;
    public int dwSpsrAbt;
    public int dwR13Irq;
    public int dwR14Irq;
    public int dwSpsrIrq;
    public int dwR13Und;
    public int dwR14Und;
    public int dwSpsrUnd;
    public int dwCpsr;
}
