package com.zallarix.androiddns;

/**
 * Options of the DNS client. The push service sets none.
 */
public class ZallarixDNSOptions {
}
