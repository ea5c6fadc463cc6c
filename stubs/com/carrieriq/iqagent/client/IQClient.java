/*
 * Replacement for the CarrierIQ agent client library's IQClient, which is not on this host.
 * submitMetric hands the metric to the agent stand-in (stubs.carrieriq.IQAgent).
 */
package com.carrieriq.iqagent.client;

import stubs.carrieriq.IQAgent;

public class IQClient {
    public void submitMetric(Object metric) {
        IQAgent.getDefault().submit(metric);
    }
}
