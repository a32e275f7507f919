/*
 * Implements StatsDClient with every method body empty, so code can keep calling a client that
 * counts, gauges and times nothing. Stop likewise has nothing to release.
 */
package com.timgroup.statsd;

public final class NoOpStatsDClient implements StatsDClient {
    
    
    @Override public void incrementCounter(String aspect) { }
    @Override public void increment(final String aspect) { }
    @Override public void recordGaugeValue(String aspect, int value) { }
    @Override public void recordExecutionTime(String aspect, int ms) { }
    @Override public void decrementCounter(String aspect) { }
    @Override public void decrement(String aspect) { }
    @Override public void count(String aspect, int delta) { }
    @Override public void gauge(String aspect, int value) { }
    @Override public void time(String aspect, int value) { }
    
    @Override public void stop() { }
    
}
