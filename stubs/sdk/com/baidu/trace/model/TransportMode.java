/* Stand-in for the Baidu trace SDK's TransportMode (not served by Maven Central). */
package com.baidu.trace.model;

public enum TransportMode { driving }
